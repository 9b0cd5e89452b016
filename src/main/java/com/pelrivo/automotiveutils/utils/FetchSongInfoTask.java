/*
 * Looks up now-playing details (title, artist and cover) for the current channel in the background
 * and delivers them to the FetchResultsListener as Metadata. fetchSongInfo builds a query map from
 * the channel and the already known title and artist, and asks KonsoleAutoInterface for the URL.
 * It downloads that URL with OkHttp, then lets the interface parse the body or reads title, artist
 * and cover keys from the JSON itself. onPostExecute wraps the resulting map into Metadata on the
 * UI thread. Any failure produces null, and then no callback fires at all.
 */
package com.pelrivo.automotiveutils.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.pelrivo.automotiveutils.interfaces.FetchResultsListener;
import com.pelrivo.automotiveutils.interfaces.KonsoleAutoInterface;
import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.models.Metadata;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSongInfoTask extends AsyncTask<String, Void, Map<String, String>> {

    private final Context context;
    private final ChannelModel channel;
    /**
     * Raw Pair whose first element is the title and second the artist, cast to String where read.
     * They serve as fallbacks when the response lacks those values.
     */
    private final Pair titleAndArtist;
    private final KonsoleAutoInterface konsoleInterface;
    private final FetchResultsListener listener;

    private final OkHttpClient httpClient;

    public FetchSongInfoTask(Context androidContext, KonsoleAutoInterface konsoleAutoInterface, Pair<String, String> titleAndArtist, ChannelModel channel) {
        this.context = androidContext;
        this.konsoleInterface = konsoleAutoInterface;
        // The context must implement FetchResultsListener, or construction throws
        // ClassCastException.
        this.listener = ((FetchResultsListener) androidContext);
        this.channel = new ChannelModel(channel);
        this.titleAndArtist = titleAndArtist;
        // Connect, read and write all time out after 3 seconds; a timeout ends as an IOException
        // and a null result.
        httpClient = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(3000, TimeUnit.MILLISECONDS).writeTimeout(3000, TimeUnit.MILLISECONDS).build();
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        return fetchSongInfo(context, konsoleInterface);
    }

    @Override
    protected void onPostExecute(Map<String, String> songInfo) {
        super.onPostExecute(songInfo);
        // A null or empty map means nothing was found, so the listener is not called.
        if (songInfo != null && !songInfo.isEmpty()) {

            // The map keys "title", "artist" and "cover" are written by fetchSongInfo; cover may
            // be null. The album comes from the channel's albumDesc, not from the response.
            Metadata metadata = new Metadata.Builder().setTitle(songInfo.get("title")).setArtist(songInfo.get("artist")).setCover(songInfo.get("cover")).setAlbum(channel.albumDesc).setChannel(channel).build();

            listener.onStreamMetadataFetched(metadata);
        }
    }

    private Map<String, String> fetchSongInfo(Context context, KonsoleAutoInterface konsoleAutoInterface) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put(Constants.PARAMS_KEY_CHANNEL_ID, channel.channelId);
        queryParams.put(Constants.PARAMS_KEY_CHANNEL_KEY, channel.channelKey);
        queryParams.put(Constants.PARAMS_KEY_TITLE, (String) titleAndArtist.first);
        queryParams.put(Constants.PARAMS_KEY_ARTIST, (String) titleAndArtist.second);
        // name() gives the enum constant's name, so channel.streamType must be non-null.
        queryParams.put(Constants.PARAMS_KEY_STREAM_TYPE, channel.streamType.name());
        String songInfoUrl = konsoleAutoInterface.getSongInfoURLWithQueryParams(context, queryParams);

        // An empty URL means the integration has no song-info endpoint, so there is nothing to
        // fetch.
        if (StringUtils.isEmpty(songInfoUrl)) {
            return null;
        }

        Request request = new Request.Builder()
                .url(songInfoUrl)
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                // A null body falls through to the final return of null.
                if (body != null) {
                    String responseStr = body.string();
                    if (StringUtils.isEmpty(responseStr)) {
                        return null;
                    }
                    Map<String, String> songInfo = new HashMap<>();
                    // When interception is on, a non-empty custom map is returned unchanged. A
                    // null or empty one falls back to generic JSON parsing of the same body.
                    if (konsoleAutoInterface.interceptStreamMetadataResponse()) {
                        Map<String, String> metadataMap = konsoleAutoInterface.customMetadata(responseStr, new ChannelModel(channel));
                        if (metadataMap != null && !metadataMap.isEmpty()) {
                            songInfo.putAll(metadataMap);
                            return songInfo;
                        }
                    }
                    JSONObject jsonResponse = new JSONObject(responseStr);

                    String title = null;
                    String titleKey = konsoleAutoInterface.getMetadataTitleKey();
                    // Lookup order is the configured key, then "title", then "t", and only String
                    // values count. For example, {"t":"Song"} with no configured key gives "Song",
                    // while a number stored under "title" is skipped and "t" is tried next.
                    if (StringUtils.isNotEmpty(titleKey) && jsonResponse.has(titleKey) && (jsonResponse.get(titleKey) instanceof String)) {
                        title = jsonResponse.getString(titleKey);
                    } else if (jsonResponse.has("title") && (jsonResponse.get("title") instanceof String)) {
                        title = jsonResponse.getString("title");
                    } else if (jsonResponse.has("t") && (jsonResponse.get("t") instanceof String)) {
                        title = jsonResponse.getString("t");
                    }
                    // An empty or missing title falls back to the one passed in; the artist below
                    // falls back the same way.
                    songInfo.put("title", StringUtils.isEmpty(title) ? (String) titleAndArtist.first : title);

                    String artist = null;
                    String artistKey = konsoleAutoInterface.getMetadataArtistKey();
                    if (StringUtils.isNotEmpty(artistKey) && jsonResponse.has(artistKey) && (jsonResponse.get(artistKey) instanceof String)) {
                        artist = jsonResponse.getString(artistKey);
                    } else if (jsonResponse.has("artist") && (jsonResponse.get("artist") instanceof String)) {
                        artist = jsonResponse.getString("artist");
                    } else if (jsonResponse.has("a") && (jsonResponse.get("a") instanceof String)) {
                        artist = jsonResponse.getString("a");
                    }
                    songInfo.put("artist", StringUtils.isEmpty(artist) ? (String) titleAndArtist.second : artist);

                    String cover = null;
                    String coverKey = konsoleAutoInterface.getMetadataCoverKey();
                    if (StringUtils.isNotEmpty(coverKey) && jsonResponse.has(coverKey) && (jsonResponse.get(coverKey) instanceof String)) {
                        cover = jsonResponse.getString(coverKey);
                    } else if (jsonResponse.has("cover") && (jsonResponse.get("cover") instanceof String)) {
                        cover = jsonResponse.getString("cover");
                    } else if (jsonResponse.has("c") && (jsonResponse.get("c") instanceof String)) {
                        cover = jsonResponse.getString("c");
                    }
                    // Cover has no fallback and may be stored as null.
                    songInfo.put("cover", cover);
                    return songInfo;
                }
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
}
