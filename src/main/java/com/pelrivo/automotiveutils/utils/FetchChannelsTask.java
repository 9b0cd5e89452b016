/*
 * Loads a list of channels off the main thread and hands them to a media browser result as media
 * items. doInBackground either takes a list straight from the KonsoleAutoInterface, when it
 * supplies no URL, or downloads JSON with OkHttp and maps it to ChannelModel objects.
 * onPostExecute then runs on the UI thread, converts the list to MediaItems, notifies the
 * FetchResultsListener and sends the result. The optional parent channel decides whether top-level
 * channels or sub-channels are requested and which listener callback fires. As an AsyncTask, each
 * instance can be executed only once.
 */
package com.pelrivo.automotiveutils.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrivo.automotiveutils.interfaces.FetchResultsListener;
import com.pelrivo.automotiveutils.interfaces.KonsoleAutoInterface;
import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.models.StreamChannel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchChannelsTask extends AsyncTask<String, Void, List<ChannelModel>> {

    private final Context context;
    private final KonsoleAutoInterface konsoleInterface;
    private final FetchResultsListener listener;
    /**
     * Pending browse result; onPostExecute answers it with either the built items or null.
     */
    private final MediaBrowserServiceCompat.Result result;

    private final OkHttpClient httpClient;

    /**
     * Parent channel whose sub-channels are wanted; null means top-level channels. It only selects
     * the local-source method and the listener callback, because the HTTP path requests the same
     * URL either way.
     */
    private final ChannelModel channel;

    /**
     * Top-level form: delegates with a null parent channel.
     */
    public FetchChannelsTask(Context androidContext, KonsoleAutoInterface konsoleAutoInterface, MediaBrowserServiceCompat.Result result) {
        this(androidContext, konsoleAutoInterface, result, null);
    }

    public FetchChannelsTask(Context androidContext, KonsoleAutoInterface konsoleAutoInterface, MediaBrowserServiceCompat.Result result, ChannelModel channel) {
        this.context = androidContext;
        this.konsoleInterface = konsoleAutoInterface;
        this.result = result;
        // The context must implement FetchResultsListener; otherwise this cast throws
        // ClassCastException when the task is constructed.
        this.listener = ((FetchResultsListener) androidContext);
        this.channel = channel;
        // Connect and read time out after 3 seconds and writes after 5. A timeout surfaces as an
        // IOException in fetchChannels and ends as a null list.
        httpClient = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(3000, TimeUnit.MILLISECONDS).writeTimeout(5000, TimeUnit.MILLISECONDS).build();
    }

    @Override
    protected List<ChannelModel> doInBackground(String... params) {
        // params are ignored; every input comes from the constructor.
        return fetchChannels(context, konsoleInterface);

    }

    @Override
    protected void onPostExecute(List<ChannelModel> channels) {
        super.onPostExecute(channels);

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // A null list and an empty list both count as a failed load.
        if (channels != null && channels.size() > 0) {

            mediaItems.addAll(buildMediaItems(context, konsoleInterface, channels));

            
            // A top-level fetch reports the whole list, while a sub-channel fetch reports it keyed
            // by the parent's channelId.
            if (channel == null) {
                listener.onChannelsFetched(channels);
            } else {
                listener.onSubChannelsFetched(channel.channelId, channels);
            }

            result.sendResult(mediaItems);

        } else {
            // The browser still gets an answer, null, on failure. The error callback fires only
            // for top-level fetches, so the listener hears nothing when a sub-channel load fails.
            result.sendResult(null);
            if (channel == null) {
                listener.onChannelsFetchError();
            }

        }
    }

    /**
     * Returns null for an empty body, a non-2xx status, an IO or JSON error, or an empty "data"
     * array. A JSON object without "data" instead yields an empty list, which onPostExecute also
     * treats as failure.
     */
    private List<ChannelModel> fetchChannels(Context context, KonsoleAutoInterface konsoleInterface) {
        String channelsUrl = konsoleInterface.getUrlForStreamChannels(context);

        // A null or empty URL means the interface provides the channels itself and no network call
        // is made.
        if (StringUtils.isEmpty(channelsUrl)) {
            if (channel == null) {
                return konsoleInterface.getChannels(context);
            } else {
                return konsoleInterface.getSubChannels(context, channel);
            }
        }

        Request request = new Request.Builder()
                .url(channelsUrl)
                .build();

        try {
            // execute() blocks, which is acceptable because this runs on the AsyncTask background
            // thread.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseStr = response.body().string();
                if (StringUtils.isEmpty(responseStr)) {
                    return null;
                }
                List<ChannelModel> result = new ArrayList<>();

                // The interface's own parser gets the raw body, and its list is used unchanged.
                if (konsoleInterface.needCustomSerializationForChannels()) {
                    result.addAll(konsoleInterface.getChannelsFromResponse(responseStr));
                } else {
                    JSONObject jsonResponse = new JSONObject(responseStr);
                    if (jsonResponse.has("data")) {
                        JSONArray channelsJson = jsonResponse.getJSONArray("data");
                        if (channelsJson.length() > 0) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic
                            // List<StreamChannel> type so Gson knows which element class to
                            // create.
                            Type listType = new TypeToken<List<StreamChannel>>() {
                            }.getType();
                            List<StreamChannel> streamChannels = gson.fromJson(channelsJson.toString(), listType);
                            for (StreamChannel streamChannel : streamChannels) {
                                ChannelModel channelModel = new ChannelModel();
                                // k1 becomes both channelKey and channelId, so the media id equals
                                // the key. The remaining fields are read from each entry's nested
                                // d object, which must therefore be present.
                                channelModel.channelKey = streamChannel.k1;
                                channelModel.channelId = channelModel.channelKey;
                                channelModel.name = streamChannel.d.name;
                                channelModel.shortDesc = streamChannel.d.kurz;
                                channelModel.streamUrl = streamChannel.d.mp3hq;
                                channelModel.coverUrl = streamChannel.d.picplayer;
                                // Downloaded channels are always playable leaves, never folders.
                                channelModel.isBrowsable = false;
                                result.add(channelModel);
                            }
                        } else {
                            return null;
                        }
                    }
                }
                return result;
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each ChannelModel, in input order, to a MediaItem whose media id is channelId. Title
     * and subtitle are set only when non-empty, and each item gets an icon and either the
     * browsable or the playable flag.
     */
    private List<MediaBrowserCompat.MediaItem> buildMediaItems(Context context, KonsoleAutoInterface konsoleInterface, List<ChannelModel> channelModels) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for (ChannelModel channelModel : channelModels) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder().setMediaId(channelModel.channelId);

            if (StringUtils.isNotEmpty(channelModel.name)) {
                builder.setTitle(channelModel.name);
            }

            if (StringUtils.isNotEmpty(channelModel.shortDesc)) {
                builder.setSubtitle(channelModel.shortDesc);
            }

            // A non-empty cover value that does not start with "http" is looked up as a drawable
            // name in the app package. For example, "logo_rock" resolves to the drawable of that
            // name. getIdentifier returns 0 when no such drawable exists, and the item is then
            // left without an icon.
            if (StringUtils.isNotEmpty(channelModel.coverUrl) && !channelModel.coverUrl.startsWith("http")) {
                Context appContext = this.context.getApplicationContext();
                if (appContext != null && appContext.getResources() != null) {
                    Resources res = appContext.getResources();
                    int resourceId = res.getIdentifier(channelModel.coverUrl, "drawable", appContext.getPackageName());
                    if (resourceId != 0) {
                        Bitmap b = BitmapFactory.decodeResource(res, resourceId);
                        builder.setIconBitmap(b);
                    }
                }

            } else {
                // For an empty cover or an http URL the interface supplies the icon. Uri.EMPTY
                // signals it has no URI, and a bitmap is requested from it instead.
                Uri channelArtUri = konsoleInterface.getIconUriForChannel(context, channelModel);
                if (channelArtUri.equals(Uri.EMPTY)) {
                    builder.setIconBitmap(konsoleInterface.getBitmapForChannel(context, channelModel));
                } else {
                    builder.setIconUri(channelArtUri);
                }
            }
            int playableFlag;

            // Browsable items become folders and carry content-style hints for the children shown
            // inside them.
            if (channelModel.isBrowsable) {
                playableFlag = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;

                Bundle extras = new Bundle();
                // A style of 0 means unset. Browsable children then get hint 1 (list) and playable
                // children get hint 2 (grid); any other value is applied to both.
                if (channelModel.subChannelsContentStyle == 0) {
                    extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
                    extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);
                } else {
                    extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", channelModel.subChannelsContentStyle);
                    extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", channelModel.subChannelsContentStyle);
                }

                builder.setExtras(extras);
            } else {
                playableFlag = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
            }
            MediaDescriptionCompat mediaDescription = builder.build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(mediaDescription, playableFlag));
        }
        return mediaItems;
    }
}
