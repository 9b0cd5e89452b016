/*
 * Wraps the bound ExoPlayerService player in one process-wide singleton that web, notification and
 * activity code call to start, pause, stop, seek and queue media. startStream turns a
 * PlayerPlayData into service MediaInfos, with an optional playlist. The ServiceConnection in
 * mConnection supplies the KonsolePlayer that almost every other call forwards to, so most methods
 * do nothing or return -1, 0, false or null until binding completes. Service callbacks are passed
 * on to the JavaScript dispatcher, the media notification and several trackers, which read the
 * shared currentMetaData and currentTrackingData that startStream and the update methods replace.
 * A Handler-driven runnable polls a metadata URL for title, artist and cover and pushes the result
 * into the notification.
 */
package de.pelrivo.webapp.library.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;

import com.cloudant.sync.documentstore.Attachment;
import com.pelrivo.media.library.service.ExoPlayerService;
import com.pelrivo.media.library.service.abstraction.KonsolePlayer;

import de.pelrivo.chromecast.KonsoleCast;
import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.activity.MainActivity;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.interfaces.advertising.AdswizzInterface;
import de.pelrivo.webapp.library.interfaces.advertising.data.AdswizzZoneIdsData;
import de.pelrivo.webapp.library.interfaces.advertising.data.PlaybackData;
import de.pelrivo.webapp.library.interfaces.tracking.ATInternetModuleInterface;
import de.pelrivo.webapp.library.interfaces.tracking.INFOnlineModuleInterface;
import de.pelrivo.webapp.library.interfaces.tracking.OnePlusXTracker;
import de.pelrivo.webapp.library.interfaces.tracking.QuantumCastStreamEvent;
import de.pelrivo.webapp.library.interfaces.tracking.data.MatomoMediaEvent;
import de.pelrivo.webapp.library.player.notification.MediaNotification;
import de.pelrivo.webapp.library.player.notification.receiver.MediaActionReceiver;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.PlaylistMediaItem;
import de.pelrivo.webapp.library.utils.ResourceHelper;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;
import de.pelrivo.webapp.library.web.jscalls.PlayerState;
import de.pelrivo.webapp.library.web.webbridge.commands.SubCommandInterface;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four service listener interfaces so one instance receives state changes, analytics
 * events, ICY metadata and timeline positions. mConnection registers it for the state, analytics
 * and timeline callbacks. startStream adds it as the ICY metadata listener, and only for the audio
 * stream type.
 */
public class Player implements
    ExoPlayerService.ExoPlayerListener,
    ExoPlayerService.PlayerAnalyticsListener,
    ExoPlayerService.IcyMetaDataListener,
    ExoPlayerService.PlayerTimelineListener {

    /**
     * Immutable ad settings for one playback request. startStream uses withServerSideAds with
     * serverSideBannerZoneId for the companion zone and URL decoration. It uses
     * hasClientSideInsertion with the pre-stream zone ids and adServer to request ad spots before
     * playback.
     */
    public static class AdswizzConfig {
        public final boolean hasClientSideInsertion;
        public final boolean withServerSideAds;
        public final String adServer;
        public final String preStreamZoneId;
        public final String preStreamBannerZoneId;
        public final String serverSideBannerZoneId;

        /**
         * Defaults to no ad insertion of either kind and empty ids, so startStream plays directly
         * and clears any server-side companion configuration when the ad SDK is enabled.
         */
        public AdswizzConfig() {
            this(false, false, "", "", "", "");
        }

        public AdswizzConfig(
            boolean hasClientSideInsertion,
            boolean withServerSideAds,
            String adServer,
            String preStreamZoneId,
            String preStreamBannerZoneId,
            String serverSideBannerZoneId) {
            this.hasClientSideInsertion = hasClientSideInsertion;
            this.withServerSideAds = withServerSideAds;
            this.adServer = adServer;
            this.preStreamZoneId = preStreamZoneId;
            this.preStreamBannerZoneId = preStreamBannerZoneId;
            this.serverSideBannerZoneId = serverSideBannerZoneId;
        }

        @NonNull
        @Override
        public String toString() {
            return "AdswizzConfig{" +
                "hasClientSideInsertion=" + hasClientSideInsertion +
                ", withServerSideAds=" + withServerSideAds +
                ", adServer='" + adServer + '\'' +
                ", preStreamZoneId='" + preStreamZoneId + '\'' +
                ", preStreamBannerZoneId='" + preStreamBannerZoneId + '\'' +
                ", serverSideBannerZoneId='" + serverSideBannerZoneId + '\'' +
                '}';
        }
    }

    /**
     * Mutable display and polling state of the current item. The metadata runnable overwrites
     * metaTitle, metaArtist and metaCover in place, and an empty metaUrl makes that runnable
     * return without fetching or rescheduling.
     */
    public static class MetaData {
        public String metaTitle;
        public String metaArtist;
        public String metaCover;
        // used when a metadata response carries no cover
        public String metaCoverFallback;
        public String metaUrl;
        public Bundle playBundle;
        public boolean isVideo;
        public boolean hasPlaylist;
        /**
         * Hash of the item's url from Utils.convertUrlToMD5. It is the id of saved progress
         * entries, and resumeStream uses it to restart state updates. It stays null until one of
         * the update methods sets it.
         */
        public String urlHash = null;

        /**
         * Leaves every field null or false, including metaCoverFallback and metaUrl, so the
         * metadata runnable returns at once for such an instance.
         */
        public MetaData() {}

        /**
         * Copies metaCover into metaCoverFallback so a later metadata response without a cover can
         * restore the original cover; hasPlaylist is always false with this constructor.
         */
        public MetaData(String metaTitle, String metaArtist, String metaCover, String metaUrl, boolean isVideo, Bundle playBundle) {
            this.metaTitle = metaTitle;
            this.metaArtist = metaArtist;
            this.metaCover = metaCover;
            this.metaCoverFallback = metaCover;
            this.metaUrl = metaUrl;
            this.isVideo = isVideo;
            this.playBundle = playBundle;
            this.hasPlaylist = false;
        }

        /**
         * Same as the six-argument constructor, but takes hasPlaylist from the caller;
         * updatePlayerMetadataAndNotification and updateCurrentPlayerMetadataFromPlayBundle use
         * this form.
         */
        public MetaData(String metaTitle, String metaArtist, String metaCover, String metaUrl, boolean isVideo, Bundle playBundle, boolean hasPlaylist) {
            this.metaTitle = metaTitle;
            this.metaArtist = metaArtist;
            this.metaCover = metaCover;
            this.metaCoverFallback = metaCover;
            this.metaUrl = metaUrl;
            this.isVideo = isVideo;
            this.playBundle = playBundle;
            this.hasPlaylist = hasPlaylist;
        }
    }

    /**
     * Tracking parameters parsed from a JSON object string. Unknown keys are ignored, and a parse
     * error leaves the fields read so far set and the rest null.
     */
    public static class MatomoTrackingData{
        public String action;
        public String category;
        public String name;
        public Float value;

        /**
         * Null or empty input leaves all fields null. Each recognised key is read through
         * String.valueOf, so a JSON number 5 under "name" becomes "5". A "value" that
         * convertToFloat rejects becomes 0.0 instead of aborting the parse of the remaining keys.
         */
        public MatomoTrackingData(String parameterJson) {
            try {
                if (StringUtils.isNotEmpty(parameterJson)) {
                    JSONObject json = new JSONObject(parameterJson);
                    Iterator<String> iter = json.keys();

                    for (Iterator<String> it = iter; it.hasNext(); ) {
                        String paramKey = iter.next();

                        switch (paramKey) {
                            case "action":
                                this.action = String.valueOf(json.get(paramKey));
                                break;
                            case "category":
                                this.category = String.valueOf(json.get(paramKey));
                                break;
                            case "name":
                                this.name = String.valueOf(json.get(paramKey));
                                break;
                            case "value":
                                try {
                                    this.value = SubCommandInterface.convertToFloat(json.get(paramKey));
                                } catch (Exception ex) {
                                    this.value = Float.valueOf(0.0f);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public String getAction() {
            return this.action;
        }

        public String getCategory() {
            return this.category;
        }

        public String getName() {
            return this.name;
        }

        public Float getValue() {
            return this.value;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(Float value) {
            this.value = value;
        }

        /**
         * Builds the event map from non-empty fields only; value goes in whenever it is not null,
         * so a 0.0 from a failed conversion is still sent. Example: action "play", empty name,
         * category "audio" and null value give {action=play, category=audio}.
         */
        public Map<String, Object> getMatomoTrackingParameter() {
            Map<String, Object> result = new HashMap<>();
            if (StringUtils.isNotEmpty(this.getAction())) {
                result.put("action", this.getAction());
            }
            if (StringUtils.isNotEmpty(this.getName())) {
                result.put("name", this.getName());
            }
            if (StringUtils.isNotEmpty(this.getCategory())) {
                result.put("category", this.getCategory());
            }
            if ((this.getValue() != null)) {
                result.put("value", this.getValue());
            }
            return result;
        }

        /**
         * Requires both action and name; category and value are optional for validity.
         */
        public boolean hasValidData() {
            return StringUtils.isNotEmpty(this.action) && StringUtils.isNotEmpty(this.name);
        }
    }

    /**
     * Holds identifier, title and artist plus extra fields parsed from additionalParams.
     * getPayloadMap turns them into the tracker payload, and isLive decides whether title and
     * artist are sent.
     */
    public static class QuantyooTrackingData {
        public String identifier;
        public String title;
        public String artist;
        public boolean isLive;

        /**
         * Raw JSON string kept as given. The constructor and setAdditionalParams fill the
         * extracted fields below from it.
         */
        public String additionalParams;

        // values extracted from additionalParams
        public String event;
        public String genre;
        public String type;
        public String media_series_episode;
        public String media_series_name;
        public String url;

        /**
         * Keys are matched exactly, with hyphens, for example "media-series-name"; other keys are
         * skipped. A parse error keeps whatever fields were read before it.
         */
        public QuantyooTrackingData(
            String identifier,
            String title,
            String artist,
            String additionalParams,
            boolean isLive
        ) {
            this.identifier = identifier;
            this.title = title;
            this.artist = artist;
            this.isLive = isLive;
            this.additionalParams = additionalParams;

            try {
                if (StringUtils.isNotEmpty(additionalParams)) {
                    JSONObject json = new JSONObject(additionalParams);
                    Iterator<String> iter = json.keys();

                    for (Iterator<String> it = iter; it.hasNext(); ) {
                        String paramKey = iter.next();

                        switch (paramKey) {
                            case "event":
                                this.event = String.valueOf(json.get(paramKey));
                                break;
                            case "genre":
                                this.genre = String.valueOf(json.get(paramKey));
                                break;
                            case "type":
                                this.type = String.valueOf(json.get(paramKey));
                                break;
                            case "media-series-episode":
                                this.media_series_episode = String.valueOf(json.get(paramKey));
                                break;
                            case "media-series-name":
                                this.media_series_name = String.valueOf(json.get(paramKey));
                                break;
                            case "url":
                                this.url = String.valueOf(json.get(paramKey));
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setLive(boolean live) {
            this.isLive = live;
        }

        /**
         * Re-parses the new string into the extracted fields without clearing them first, so a key
         * absent from the new JSON keeps its previous value. An empty or null string changes only
         * additionalParams.
         */
        public void setAdditionalParams(String additionalParams) {
            this.additionalParams = additionalParams;

            try {
                if (StringUtils.isNotEmpty(additionalParams)) {
                    JSONObject json = new JSONObject(additionalParams);
                    Iterator<String> iter = json.keys();

                    for (Iterator<String> it = iter; it.hasNext(); ) {
                        String paramKey = iter.next();

                        switch (paramKey) {
                            case "event":
                                this.event = String.valueOf(json.get(paramKey));
                                break;
                            case "genre":
                                this.genre = String.valueOf(json.get(paramKey));
                                break;
                            case "type":
                                this.type = String.valueOf(json.get(paramKey));
                                break;
                            case "media-series-episode":
                                this.media_series_episode = String.valueOf(json.get(paramKey));
                                break;
                            case "media-series-name":
                                this.media_series_name = String.valueOf(json.get(paramKey));
                                break;
                            case "url":
                                this.url = String.valueOf(json.get(paramKey));
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * identifier is always put, even when null, and the optional fields only when non-empty.
         * Title and artist are added only for non-live items. Example: live data with type "radio"
         * yields {identifier, type}; the same data with isLive false also carries title and
         * artist.
         */
        public static Map<String, Object> getPayloadMap(QuantyooTrackingData quantyooTrackingData) {
            Map<String, Object> payloadMap = new HashMap<>();
            payloadMap.put("identifier", quantyooTrackingData.identifier);

            if (StringUtils.isNotEmpty(quantyooTrackingData.type)) {
                payloadMap.put("type", quantyooTrackingData.type);
            }
            if (StringUtils.isNotEmpty(quantyooTrackingData.genre)) {
                payloadMap.put("genre", quantyooTrackingData.genre);
            }
            if (StringUtils.isNotEmpty(quantyooTrackingData.media_series_episode)) {
                payloadMap.put("media-series-episode", quantyooTrackingData.media_series_episode);
            }
            if (StringUtils.isNotEmpty(quantyooTrackingData.media_series_name)) {
                payloadMap.put("media-series-name", quantyooTrackingData.media_series_name);
            }
            if (StringUtils.isNotEmpty(quantyooTrackingData.url)) {
                payloadMap.put("url", quantyooTrackingData.url);
            }

            if (!quantyooTrackingData.isLive) {
                payloadMap.put("title", quantyooTrackingData.title);
                payloadMap.put("artist", quantyooTrackingData.artist);
            }

            return payloadMap;
        }
    }

    /**
     * Identifies either a stream (streamKey) or a podcast episode (podcastId plus episodeId) for
     * bonus events. Only podcastLength is mutable, so onBonusEventPlaybackStart can fill it in
     * seconds once the duration is known.
     */
    public static class BonusSystemData {
        public final String streamKey;
        public final String podcastId;
        public final String episodeId;
        public int podcastLength;

        /**
         * Fluent builder; each setter returns the same builder, so calls chain as in
         * updatePlayerMetadataAndNotification.
         */
        public static class Builder {
            private String streamKey;
            private String podcastId;
            private String episodeId;
            private int podcastLength;

            /**
             * Starts with null keys and podcastLength -1, which means no length known;
             * TrackingData and resetBonusSystemData use this empty form.
             */
            public Builder() {
                this.streamKey = null;
                this.podcastId = null;
                this.episodeId = null;
                this.podcastLength = -1;
            }

            public Builder(String streamKey, String podcastId, String episodeId, int podcastLength) {
                this.streamKey = streamKey;
                this.podcastId = podcastId;
                this.episodeId = episodeId;
                this.podcastLength = podcastLength;
            }

            public Builder setStreamKey(String streamKey) {
                this.streamKey = streamKey;
                return this;
            }

            public Builder setPodcastId(String podcastId) {
                this.podcastId = podcastId;
                return this;
            }

            public Builder setEpisodeId(String episodeId) {
                this.episodeId = episodeId;
                return this;
            }

            public Builder setPodcastLength(int length) {
                this.podcastLength = length;
                return this;
            }

            public BonusSystemData build() {
                return new BonusSystemData(streamKey, podcastId, episodeId, podcastLength);
            }
        }

        private BonusSystemData(String streamKey, String podcastId, String episodeId, int podcastLength) {
            this.streamKey = streamKey;
            this.podcastId = podcastId;
            this.episodeId = episodeId;
            this.podcastLength = podcastLength;
        }

        public boolean isStream() {
            return StringUtils.isNotEmpty(streamKey);
        }

        public boolean isPodcast() {
            return StringUtils.isNotEmpty(episodeId) && StringUtils.isNotEmpty(podcastId);
        }

        /**
         * True when either isStream or isPodcast holds. Example: an empty streamKey with both
         * podcast ids set still qualifies, as a podcast.
         */
        public boolean hasBonusEventData() {
            return (StringUtils.isNotEmpty(streamKey))
                || (StringUtils.isNotEmpty(episodeId) && StringUtils.isNotEmpty(podcastId));
        }

        /**
         * Seeds the builder from the current values, so a caller can change one field and build a
         * new instance without altering this one.
         */
        public Builder newBuilder() {
            return new Builder(streamKey, podcastId, episodeId, podcastLength);
        }

        public BonusSystemData copy() {
            return new BonusSystemData(streamKey, podcastId, episodeId, podcastLength);
        }

        public void setPodcastLength(int podcastLength) {
            this.podcastLength = podcastLength;
        }

        @NonNull
        @Override
        public String toString() {
            return "BonusSystemData{" +
                "streamKey='" + streamKey + '\'' +
                ", podcastId='" + podcastId + '\'' +
                ", episodeId='" + episodeId + '\'' +
                ", podcastLength='" + podcastLength + '\'' +
                '}';
        }
    }

    /**
     * Flat holder for stream, podcast and on-demand fields parsed from params. Strings default to
     * empty and numbers to -1, so absent keys differ from zero. fireQuantumStreamEvent rewrites
     * position, duration and currentUrl of this same instance before each event.
     */
    public static class QuantumTrackingData implements Serializable {
        // stream data
        public String channelKey = "";
        public String channelName = "";
        public String channelDesc = "";
        public String channelCover = "";
        // podcast data
        public String podcastName = "";
        public String currentUrl = "";
        public int podcastEpisodeNumber = -1;
        public String podcastEpisodeTitle = "";
        public String podcastEpisodeArtist = "";
        public String podcastEpisodeSubtitle = "";
        public int podcastEpisodeDuration = -1;
        public int podcastEpisodePos = -1;
        public String podcastEpisodeCover = "";
        // aod data
        public String aodTitle = "";
        public String aodSubTitle = "";
        public int aodPos = -1;
        public int aodDuration = -1;
        public String aodCover = "";

        public String streamType = "";

        /**
         * Raw JSON of the parameters; fireQuantumStreamEvent sends nothing while it is null.
         */
        public String params;

        public QuantumTrackingData(String params) {
            this.params = params;
            extractTrackingData();
        }

        public String getChannelKey() {
            return this.channelKey;
        }

        /**
         * Nothing is parsed for null or empty params. JSON keys differ from field names:
         * "streamName" fills channelName, "desc" fills channelDesc and "podcastCoverUrl" fills
         * podcastEpisodeCover. An exception, for example from convertToInteger, ends the loop and
         * leaves keys not yet reached at their defaults.
         */
        private void extractTrackingData() {
            if (!StringUtils.isEmpty(params)) {
                try {
                    JSONObject paramsObj = new JSONObject(params);

                    Iterator<String> iter = paramsObj.keys();
                    for (Iterator<String> it = iter; it.hasNext(); ) {
                        String paramKey = iter.next();
                        switch (paramKey) {
                            case "channelKey":
                                this.channelKey = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "streamName":
                                this.channelName = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "desc":
                                this.channelDesc = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "cover":
                                this.channelCover = String.valueOf(paramsObj.get(paramKey));
                                break;
                            // podcast data
                            case "podcastName":
                                this.podcastName = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "podcastEpisodeNumber":
                                this.podcastEpisodeNumber = SubCommandInterface.convertToInteger(paramsObj.get(paramKey));
                                break;
                            case "podcastCoverUrl":
                                this.podcastEpisodeCover = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "podcastTitle":
                                this.podcastEpisodeTitle = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "podcastArtist":
                                this.podcastEpisodeArtist = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "podcastSubtitle":
                                this.podcastEpisodeSubtitle = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "podcastDuration":
                                this.podcastEpisodeDuration = SubCommandInterface.convertToInteger(paramsObj.get(paramKey));
                                break;
                            case "podcastPos":
                                this.podcastEpisodePos = SubCommandInterface.convertToInteger(paramsObj.get(paramKey));
                                break;
                            // aod data
                            case "aodTitle":
                                this.aodTitle = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "aodCover":
                                this.aodCover = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "aodSubtitle":
                                this.aodSubTitle = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "aodDuration":
                                this.aodDuration = SubCommandInterface.convertToInteger(paramsObj.get(paramKey));
                                break;
                            case "aodPos":
                                this.aodPos = SubCommandInterface.convertToInteger(paramsObj.get(paramKey));
                                break;
                            case "streamType":
                                this.streamType = String.valueOf(paramsObj.get(paramKey));
                                break;
                            case "currentUrl":
                                this.currentUrl = String.valueOf(paramsObj.get(paramKey));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Stream or podcast identifiers parsed from a JSON string. Every field stays an empty string
     * when the input is empty or not valid JSON, and optString fills missing keys with empty
     * strings.
     */
    public static class OnePlusTrackingData {
        public String streamName = "";
        public String streamId = "";
        public String streamIabName = "";
        public String streamIabId = "";
        public String url = "";

        // for podcasts
        public String podcastName = "";
        public String podcastId = "";
        public String episodeName = "";
        public String episodeId = "";

        public OnePlusTrackingData(String params) {
            if (!StringUtils.isEmpty(params)) {
                JSONObject trackingParams = null;
                try {
                    trackingParams = new JSONObject(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (trackingParams != null) {
                    this.streamName = trackingParams.optString("streamName", "");
                    this.streamId = trackingParams.optString("streamId", "");
                    this.streamIabName = trackingParams.optString("streamIabName", "");
                    this.streamIabId = trackingParams.optString("streamIabId", "");
                    this.url = trackingParams.optString("url", "");
                    this.podcastName = trackingParams.optString("podcastName", "");
                    this.podcastId = trackingParams.optString("podcastId", "");
                    this.episodeId = trackingParams.optString("episodeId", "");
                    this.episodeName = trackingParams.optString("episodeName", "");
                }
            }
        }

        /**
         * Valid only with a url and either complete stream ids or complete episode ids.
         * startStream itself checks only isStream before decorating the stream URL.
         */
        public boolean hasValidTrackingData() {
            return StringUtils.isNotEmpty(url) && (isStream() || isPodcast());
        }

        public boolean isStream() {
            return StringUtils.isNotEmpty(streamName) && StringUtils.isNotEmpty(streamId);
        }

        public boolean isPodcast() {
            return StringUtils.isNotEmpty(episodeName) && StringUtils.isNotEmpty(episodeId);
        }

        /**
         * Stream data wins when both stream and podcast ids are complete; with neither complete,
         * the stream interval applies. Example: podcast-only data gives 2 × 60,000 = 120,000 ms.
         */
        public long getRepeatInterval() {
            if (this.isStream()) {
                return DateUtils.MILLIS_PER_MINUTE * 10; // 10 minute
            } else if (this.isPodcast()) {
                return DateUtils.MILLIS_PER_MINUTE * 2; // 2 minute
            } else {
                return DateUtils.MILLIS_PER_MINUTE * 10; // 10 minute
            }
        }

        /**
         * Converts the interval back to whole minutes, giving 10 or 2.
         */
        public int getRepeatIntervalInMins() {
            return (int) (getRepeatInterval() / DateUtils.MILLIS_PER_MINUTE);
        }
    }

    /**
     * Holds the publisher id read from the "pubId" key; it stays empty when the input is missing
     * or not valid JSON.
     */
    public static class RbbOffboardingData {
        public String publisherId = "";

        public RbbOffboardingData(String params) {
            if (!StringUtils.isEmpty(params)) {
                JSONObject trackingParams = null;
                try {
                    trackingParams = new JSONObject(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (trackingParams != null) {
                    this.publisherId = trackingParams.optString("pubId", "");
                }
            }
        }

        /**
         * Ignores empty or null input, so a blank id from a later source cannot erase one parsed
         * from JSON. updatePlayerMetadataAndNotification relies on this when it applies the value
         * from getStreamPublisherId.
         */
        public void setPublisherId(@NonNull String pubId) {
            if (StringUtils.isEmpty(pubId)) {
                return;
            }
            this.publisherId = pubId;
        }

        public boolean hasPublisherId() {
            return StringUtils.isNotEmpty(publisherId);
        }
    }

    /**
     * Bundles every tracker's data for the current item. The player keeps one instance in
     * currentTrackingData, and the tracking callbacks read it when each event fires.
     */
    public static class TrackingData {
        public QuantyooTrackingData quantyooTrackingData;
        public MatomoTrackingData matomoTrackingData;
        public QuantumTrackingData quantumTrackingData;
        public RbbOffboardingData rbbOffboardingData;
        public OnePlusTrackingData onePlusTrackingData;
        public MatomoMediaEvent matomoMediaEvent;
        public BonusSystemData bonusSystemData;

        /**
         * Plain titles and category set by the metadata update methods, where trackingTitle falls
         * back to the item url.
         */
        private String firebaseTitle;
        private String atinternetTitle;
        private String ivwCategory;

        /**
         * Starts with empty instances of each holder instead of nulls, so code such as
         * onStreamStart can call quantyooTrackingData.setLive without a null check.
         */
        public TrackingData() {
            this.quantyooTrackingData = new QuantyooTrackingData(null, null, null, null, false);
            this.matomoTrackingData = new MatomoTrackingData(null);
            this.matomoMediaEvent = new MatomoMediaEvent.Builder().build();
            this.bonusSystemData = new BonusSystemData.Builder().build();
            this.quantumTrackingData = new QuantumTrackingData(null);
            this.onePlusTrackingData = new OnePlusTrackingData("");
            this.rbbOffboardingData = new RbbOffboardingData("");
        }

        public String getFirebaseTitle() {
            return firebaseTitle;
        }

        public void setFirebaseTitle(String title) {
            this.firebaseTitle = title;
        }

        public String getAtinternetTitle() {
            return atinternetTitle;
        }

        public void setAtinternetTitle(String title) {
            this.atinternetTitle = title;
        }

        public String getIvwCategory() {
            return ivwCategory;
        }

        public void setIvwCategory(String category) {
            this.ivwCategory = category;
        }

        public QuantyooTrackingData getQuantyooTrackingData() {
            return quantyooTrackingData;
        }

        public void setQuantyooTrackingData(QuantyooTrackingData quantyooTrackingData) {
            this.quantyooTrackingData = quantyooTrackingData;
        }

        public void setRbbOffboardingData(RbbOffboardingData rbbOffboardingData) {
            this.rbbOffboardingData = rbbOffboardingData;
        }

        public void setMatomoTrackingData(MatomoTrackingData matomoTrackingData) {
            this.matomoTrackingData = matomoTrackingData;
        }

        public MatomoTrackingData getMatomoTrackingData() {
            return matomoTrackingData;
        }

        public void setMatomoMediaEvent(MatomoMediaEvent matomoMediaEvent) {
            this.matomoMediaEvent = matomoMediaEvent;
        }

        public MatomoMediaEvent getMatomoMediaEvent() {
            return matomoMediaEvent;
        }

        public void setQuantumTrackingData(QuantumTrackingData quantumTrackingData) {
            this.quantumTrackingData = quantumTrackingData;
        }

        public void setOnePlusTrackingData(OnePlusTrackingData onePlusTrackingData) {
            this.onePlusTrackingData = onePlusTrackingData;
        }

        public OnePlusTrackingData getOnePlusTrackingData() {
            return this.onePlusTrackingData;
        }

        public void setBonusSystemData(BonusSystemData data) {
            this.bonusSystemData = data;
        }

        public BonusSystemData getBonusSystemData() {
            return bonusSystemData;
        }

        /**
         * Replaces the bonus data instead of clearing it, so a BonusSystemData already handed to
         * the bonus system keeps its values.
         */
        public void resetBonusSystemData() {
            this.bonusSystemData = new BonusSystemData.Builder().build();
        }
    }

    /**
     * Immutable argument set for playStream; its fields are package-private and read only by
     * startStream. A positive startPosDTTS takes precedence over startPos, and a non-positive
     * playbackSpeed or maxBitrate leaves the service defaults in place.
     */
    public static class PlayerPlayData {

        final Context context;
        final String streamURL;
        final String subtitleUrl;
        final String tag;
        final boolean playVideo;
        final MetaData metaData;
        final TrackingData trackingData;
        @NonNull
        final AdswizzConfig adswizzConfig;
        final long startPos;
        final long startPosDTTS;
        final float playbackSpeed;
        final int maxBitrate;
        final List<PlaylistMediaItem> mediaItemList;
        final boolean startPlayNow;

        public PlayerPlayData(
            Context context,
            String streamURL,
            String subtitleUrl,
            String tag,
            boolean playVideo,
            MetaData metaData,
            TrackingData trackingData,
            @NonNull AdswizzConfig adswizzConfig,
            long startPos,
            long startPosDTTS,
            float playbackSpeed,
            int maxBitrate,
            List<PlaylistMediaItem> mediaItemList,
            boolean startPlayNow) {
            this.context = context;
            this.streamURL = streamURL;
            this.subtitleUrl = subtitleUrl;
            this.tag = tag;
            this.playVideo = playVideo;
            this.metaData = metaData;
            this.trackingData = trackingData;
            this.adswizzConfig = adswizzConfig;
            this.startPos = startPos;
            this.startPosDTTS = startPosDTTS;
            this.playbackSpeed = playbackSpeed;
            this.maxBitrate = maxBitrate;
            this.mediaItemList = mediaItemList;
            this.startPlayNow = startPlayNow;
        }
    }


    private static final String TAG = Player.class.getSimpleName();
    /**
     * This string literal also serves as the monitor for konsolePlayer assignment and the bound
     * flags in mConnection, doUnbindService and isServiceBound. As a compile-time constant it is
     * one interned object, so all three lock the same monitor.
     */
    private static final String SYNC_TAG = "SERVICE_BIND_TAG";

    private static final String SERVICE_BIND_TAG = "-SERVICE_BIND";

    /**
     * Context from the last bindService or setup call, whatever its type. Several tracking
     * callbacks dereference it directly, and reset sets it to null.
     */
    private Context parentActivity;
    @SuppressLint("UnsafeOptInUsageError")
    private PlayerControlView playerControlView;
    private PlayerView playerView;
    /**
     * Active player taken from the service binder. It is null before onServiceConnected and after
     * unbinding or disconnection, and most guards below test for that. resetToDefaultPlayer,
     * updateAdPlayerToService and updatePlayer swap it for the service's currently active player.
     */
    private KonsolePlayer konsolePlayer = null;
    private boolean playingVideo;
    /**
     * One of the STREAM_TYPE constants, set by setup. It decides notification handling, ICY
     * listening, metadata polling and foreground service starts; playingVideo does not.
     */
    private int streamType;
    /**
     * Shared client for metadata polling, with a 5 s connect timeout and a 3 s read timeout, which
     * bound how long a poll waits before its failure path reschedules.
     */
    private final OkHttpClient okHttpClient;

    private static Player instance;
    /**
     * True between doBindService and onServiceConnected, so doUnbindService can still unbind a
     * connection that has not completed.
     */
    private boolean pendingServiceBind;
    /**
     * May be null until a stream or metadata update sets it, and updateMetaData also accepts null.
     */
    private MetaData currentMetaData;
    /**
     * Every assignment in this class, starting with the constructor, stores a non-null
     * TrackingData.
     */
    private TrackingData currentTrackingData;
    /**
     * Created by the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance. That Looper runs the metadata runnable and every delayed post
     * below.
     */
    private Handler metadataHandler;

    /**
     * Unknown keeps isPlayerSetupDone false. Audio enables ICY metadata, metadata polling and
     * foreground service starts. Fullscreen video hides and resets the notification when a stream
     * starts.
     */
    public static final int STREAM_TYPE_UNKNOWN = 0;
    public static final int STREAM_TYPE_AUDIO = 1;
    public static final int STREAM_TYPE_FULLSCREEN_VIDEO = 2;
    /**
     * Last token read from the player, kept so getMediaSessionToken can still return it after
     * unbinding.
     */
    private MediaSessionCompat.Token mediaSessionToken;
    /**
     * URL actually handed to the service, after any tracking or ad decoration;
     * fireQuantumStreamEvent sends nothing while it is empty.
     */
    private String currentStreamURL = "";

    /**
     * Last known player position, used for the timestamp of metadata requests
     */
    private long lastPlayerPositionInUnixTimeMs = -1;
    /**
     * Set by a forward seek while the service is not bound. The next timeline position callback
     * then triggers an immediate metadata fetch and clears it, and startStream resets it.
     */
    private boolean fetchMetadataOnTimelineChange = false;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot create two. The first
     * caller's thread fixes the Looper of metadataHandler.
     */
    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private Player() {
        streamType = STREAM_TYPE_UNKNOWN;
        pendingServiceBind = false;
        currentMetaData = null;
        currentTrackingData = null;
        metadataHandler = new Handler();
        okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(3000, TimeUnit.MILLISECONDS)
            .build();
        currentTrackingData = new TrackingData();
    }

    private final EventLogger eventLogger = new EventLogger("EVENT_LOGGER");

    @Override
    public void onAudioTrackCreated(AudioTrack audioTrack) {
    }

    @Override
    public void onIcyHeadersReceived(
        int max_bitrate,
        String genre,
        String name,
        String url,
        boolean is_public
    ) {
    }

    @Override
    public void onMetaDataUpdate(String title, String url) {
    }

    /**
     * Separate connection to the same service that only tracks whether an activity keeps it bound;
     * it never touches konsolePlayer or the listeners.
     */
    private final ServiceConnection mActivityServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            isActivityServiceBound = true;
            isPendingActivityServiceBind = false;
        }

        public void onServiceDisconnected(ComponentName className) {
            isActivityServiceBound = false;
        }
    };

    private boolean isActivityServiceBound = false;
    private boolean isPendingActivityServiceBind = false;

    /**
     * Returns early once connected. Otherwise it binds with BIND_AUTO_CREATE, which creates the
     * service if needed, and marks the bind pending so unbindActivityService can release it before
     * the connection callback arrives.
     */
    public void bindActivityService(Context context) {
        if (isActivityServiceBound) {
            return;
        }

        context.bindService(new Intent(context, ExoPlayerService.class), mActivityServiceConnection, Context.BIND_AUTO_CREATE);
        isPendingActivityServiceBind = true;
    }

    /**
     * Unbinds only when connected or pending, because unbindService on a connection that is not
     * bound throws IllegalArgumentException.
     */
    public void unbindActivityService(Context context) {
        if (!isActivityServiceBound && !isPendingActivityServiceBind) {
            return;
        }

        context.unbindService(mActivityServiceConnection);
        isActivityServiceBound = false;
        isPendingActivityServiceBind = false;
    }

    public boolean isActivityServiceBound() {
        return isActivityServiceBound;
    }

    /**
     * Guarded by SYNC_TAG. onServiceConnected sets it, and only doUnbindService clears it;
     * onServiceDisconnected does not.
     */
    private boolean mIsBound = false;

    /**
     * Takes the player from the binder and registers this instance as state, analytics and
     * timeline listener inside the lock. It then syncs the web layer and notification with
     * whatever the service already holds.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (SYNC_TAG) {
                konsolePlayer = ((ExoPlayerService.LocalBinder) service).getPlayer();
                konsolePlayer.registerListener(Player.this);
                konsolePlayer.setAnalyticsListener(Player.this);
                konsolePlayer.setPlayerTimelineListener(Player.this);
                mIsBound = true;
                pendingServiceBind = false;
            }

            // The web layer learns first that the player is connected, then which item is current,
            // with next and previous availability read from the now-bound player.
            if (JavaScriptDispatcher.getInstance() != null) {
                JavaScriptDispatcher.getInstance().dispatchPlayerConnectedFunction();
            }

            // The service may already hold an item from earlier use; its play bundle, or null when
            // there is none, drives the message and the metadata below.
            ExoPlayerService.MediaInfos mediaInfos = konsolePlayer.getCurrentPlaylistItem();
            Bundle pendingPlayBundle = mediaInfos != null ? mediaInfos.getPlayBundle() : null;

            if (JavaScriptDispatcher.getInstance() != null) {
                JavaScriptDispatcher.getInstance().dispatchCurrentPlayerItemChangedMessage(pendingPlayBundle, Player.this.hasNext(), Player.this.hasPrevious());
            }

            // State, position and sleep-timer pushes go only to a MainActivity parent, because
            // those senders are MainActivity methods; the cast player state update goes only there
            // too.
            if (Player.this.parentActivity instanceof MainActivity) {
                sendPlayerStateToWebView();
                KonsoleCast.getInstance().playerStateChangeUpdate();
                ((MainActivity) Player.this.parentActivity).sendPlayerPositionToWebView();
                ((MainActivity) Player.this.parentActivity).sendPlayerSleepTimerToWebView();
            }

            // Cached so getMediaSessionToken can return it later, even while unbound.
            mediaSessionToken = konsolePlayer.getMediaSessionToken();

            // sync when player was not playing
            if (!Player.this.isPlaying()) {
                // A playing player keeps its current metadata. Otherwise metadata is rebuilt from
                // the pending bundle, with hasPlaylist true only for more than one queued item; a
                // null bundle yields an empty MetaData.
                Player.this.updateCurrentPlayerMetadataFromPlayBundle(
                    Player.this.parentActivity.getApplicationContext(),
                    pendingPlayBundle,
                    Player.this.isPlayingVideo(),
                    (konsolePlayer.getPlaylistItemsCount() > 1)
                );
            }
        }

        // Drops only the player reference; mIsBound stays true until doUnbindService runs, so
        // isServiceBound can report true while konsolePlayer is null.
        public void onServiceDisconnected(ComponentName className) {
            konsolePlayer = null;
        }
    };

    /**
     * Records the context as parent before binding, because doBindService builds its Intent from
     * parentActivity. Returns false when already bound.
     */
    public boolean bindService(Context context) {
        this.parentActivity = context;
        return doBindService(context);
    }

    /**
     * Returns without unbinding when a MainActivity calls while another context is the parent.
     */
    public void unBindService(Context context) {
        // a MainActivity only unbinds while it is the current parent
        if (context instanceof MainActivity && !(this.parentActivity instanceof MainActivity)) {
            return;
        }
        doUnbindService(context);
    }

    /**
     * Must run before startStream needs the views. playerView is attached to every MediaInfos, and
     * the stream type decides audio-only behaviour.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public void setup(Activity activity, PlayerView playerView, PlayerControlView playerControlView, int streamType) {
        this.parentActivity = activity;
        this.playerView = playerView;
        this.playerControlView = playerControlView;
        this.streamType = streamType;
    }

    /**
     * Returns to the state in which isPlayerSetupDone is false; the bound player, metadata and
     * tracking data are kept.
     */
    public void reset() {
        this.parentActivity = null;
        this.playerView = null;
        this.playerControlView = null;
        this.streamType = STREAM_TYPE_UNKNOWN;
    }

    /**
     * True only while video is actually playing; isVideo reports the flag whether or not playback
     * runs.
     */
    public boolean isPlayingVideo() {
        return (isPlaying() && playingVideo);
    }

    public boolean isVideo() {
        return playingVideo;
    }

    public String getCurrentMetadataUrlHash() {
        return currentMetaData.urlHash;
    }

    /*
     * ExoPlayerService.ExoPlayerListener callbacks
     */
    @Override
    public void onStreamStart() {
        // Sets the live flag from the player, so later Quantyoo events use the player's live state
        // instead of the value from the bundle.
        if (currentTrackingData != null) {
            currentTrackingData.quantyooTrackingData.setLive(isLiveStream());
        }
        // Reports PLAYING to the web layer with the previous state, timing, the current item's tag
        // and next/previous availability.
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.PLAYING, getPlayerPreviousState(), getDuration(), getCurrentPosition(), getBufferedDuration(), getBufferedPosition(), this.konsolePlayer.getCurrentMediaInfos().getTag(), hasNext(), hasPrevious());
        }
        if (this.parentActivity instanceof MainActivity) {
            ((MainActivity) this.parentActivity).sendPlayerPositionToWebView();
        }
        // Shows the notification on every start; pause, stop and completion only update it.
        MediaNotification.getInstance().show();
        // Ad measurement receives the current item's URL only when ads apply to this item and
        // media infos exist.
        if (isAdswizzEnabled() && getCurrentMediaInfos() != null) {
            String streamURL = getCurrentMediaInfos().getUrl();
            Application.getInstance().getAdswizz().onPlayerStarted(getCurrentMediaInfos().getUrl());
        }

        // The tracking modules are optional interfaces of the Application subclass, and each is
        // initialised lazily on first use.
        if (Application.getInstance() instanceof ATInternetModuleInterface) {
            if (currentTrackingData != null) {
                if (!((ATInternetModuleInterface) Application.getInstance()).isATInternetInitialized()) {
                    ((ATInternetModuleInterface) Application.getInstance()).initATInternetModule();
                }

                // Video start is tracked only with a non-empty title, audio start always. Non-live
                // items pass their duration cast to int and live ones 0.
                if (this.playingVideo) {
                    if (StringUtils.isNotEmpty(currentTrackingData.getAtinternetTitle())) {
                        ((ATInternetModuleInterface) Application.getInstance()).atinternetStartTrackVideo(
                            currentTrackingData.getAtinternetTitle(),
                            !isLiveStream() ? (int) getDuration() : 0
                        );
                    }
                } else {
                    ((ATInternetModuleInterface) Application.getInstance()).atinternetStartTrackAudio(
                        currentTrackingData.getAtinternetTitle(),
                        !isLiveStream() ? (int) getDuration() : 0
                    );
                }
            }
        }
        // Passes getIvwCategory() with an empty second argument for both video and audio starts.
        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (currentTrackingData != null) {
                if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                    ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(parentActivity);
                }

                if (this.playingVideo) {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStartTrackVideo(
                        currentTrackingData.getIvwCategory(),
                        ""
                    );
                } else {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStartTrackAudio(
                        currentTrackingData.getIvwCategory(),
                        ""
                    );
                }
            }
        }
    }

    @Override
    public void onStreamPause() {
        // Reports PAUSED to the web layer. The notification is updated rather than shown, the ad
        // layer is told playback stopped, and both tracker modules end their audio or video
        // session.
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.PAUSED, getPlayerPreviousState(), getDuration(), getCurrentPosition(), getBufferedDuration(), getBufferedPosition(), this.konsolePlayer.getCurrentMediaInfos().getTag(), hasNext(), hasPrevious());
        }

        MediaNotification.getInstance().update();
        if (isAdswizzEnabled()) {
            // An unbound player or missing media infos gives an empty URL here.
            String streamURL = getCurrentMediaInfos() != null ? getCurrentMediaInfos().getUrl() : "";
            Application.getInstance().getAdswizz().onPlayerStopped(streamURL);
        }

        if (Application.getInstance() instanceof ATInternetModuleInterface) {
            if (!((ATInternetModuleInterface) Application.getInstance()).isATInternetInitialized()) {
                ((ATInternetModuleInterface) Application.getInstance()).initATInternetModule();
            }

            if (this.playingVideo) {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackVideo();
            } else {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackAudio();
            }
        }
        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (currentTrackingData != null) {
                if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                    ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(parentActivity);
                }

                if (this.playingVideo) {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackVideo();
                } else {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackAudio();
                }
            }
        }
    }

    @Override
    public void onStreamStop() {
        // Same reporting as a pause, except that the web layer receives STOPPED.
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.STOPPED, getPlayerPreviousState(), getDuration(), getCurrentPosition(), getBufferedDuration(), getBufferedPosition(), this.konsolePlayer.getCurrentMediaInfos().getTag(), hasNext(), hasPrevious());
        }
        MediaNotification.getInstance().update();

        if (isAdswizzEnabled()) {
            String streamURL = getCurrentMediaInfos() != null ? getCurrentMediaInfos().getUrl() : "";
            Application.getInstance().getAdswizz().onPlayerStopped(streamURL);
        }

        if (Application.getInstance() instanceof ATInternetModuleInterface) {
            if (!((ATInternetModuleInterface) Application.getInstance()).isATInternetInitialized()) {
                ((ATInternetModuleInterface) Application.getInstance()).initATInternetModule();
            }

            if (this.playingVideo) {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackVideo();
            } else {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackAudio();
            }
        }
        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (currentTrackingData != null) {
                if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                    ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(parentActivity);
                }

                if (this.playingVideo) {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackVideo();
                } else {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackAudio();
                }
            }
        }
    }

    @Override
    public void onStreamBuffering() {
        if (JavaScriptDispatcher.getInstance() != null) {
            // Buffering is reported only to the web layer; notification and trackers are
            // untouched.
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.BUFFERING, getPlayerPreviousState(), getDuration(), getCurrentPosition(), getBufferedDuration(), getBufferedPosition(), this.konsolePlayer.getCurrentMediaInfos().getTag(), hasNext(), hasPrevious());
        }
    }

    @Override
    public void onStreamError(Exception e) {
        // Only the exception message reaches the web layer; trackers learn of errors separately
        // through onPlayerErrorEvent.
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerErrorFunction(e.getMessage());
        }
        MediaNotification.getInstance().update();
    }

    @Override
    public void onStreamComplete() {
        String tag = "";
        // Unlike the other state callbacks, this one tolerates missing media infos and then
        // reports an empty tag.
        if (this.konsolePlayer.getCurrentMediaInfos() != null) {
            tag = this.konsolePlayer.getCurrentMediaInfos().getTag();
        }
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.FINISHED, getPlayerPreviousState(), getDuration(), getCurrentPosition(), getBufferedDuration(), getBufferedPosition(), tag, hasNext(), hasPrevious());
            // The finished call gets the fixed reason "none" and the same tag as the state change.
            JavaScriptDispatcher.getInstance().dispatchPlayerFinishedFunction("none", tag);
        }
        MediaNotification.getInstance().update();

        // Progress saving stops when an item completes; parentActivity is dereferenced here, so
        // completion needs a parent context.
        PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(this.parentActivity.getApplicationContext());

        if (isAdswizzEnabled()) {
            String streamURL = getCurrentMediaInfos() != null ? getCurrentMediaInfos().getUrl() : "";
            Application.getInstance().getAdswizz().onPlayerStopped(streamURL);
        }
        if (Application.getInstance() instanceof ATInternetModuleInterface) {
            if (!((ATInternetModuleInterface) Application.getInstance()).isATInternetInitialized()) {
                ((ATInternetModuleInterface) Application.getInstance()).initATInternetModule();
            }

            if (this.playingVideo) {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackVideo();
            } else {
                ((ATInternetModuleInterface) Application.getInstance()).atinternetStopTrackAudio();
            }
        }

        if (Application.getInstance() instanceof INFOnlineModuleInterface) {
            if (currentTrackingData != null) {
                if (!((INFOnlineModuleInterface) Application.getInstance()).isINFOnlineInitialized()) {
                    ((INFOnlineModuleInterface) Application.getInstance()).initINFOnlineModule(parentActivity);
                }
                if (this.playingVideo) {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackVideo();
                } else {
                    ((INFOnlineModuleInterface) Application.getInstance()).infonlineStopTrackAudio();
                }
            }
        }
    }

    @Override
    public void onIcyMetaDataReceived(String title, String url, HashMap<String, String> info) {
        // Each entry of info goes to the ad layer's metadata hook whatever the ad settings; only
        // the title reaches the web layer.
        for (String key : info.keySet()) {
            Application.getInstance().getAdswizz().adswizzOnMetadata(key, info.get(key));
        }
        if (JavaScriptDispatcher.getInstance() != null) {
            JavaScriptDispatcher.getInstance().dispatchPlayerMetaFunction(title);
        }
    }

    @Override
    public void onPlayItemTransition(MediaItem item, ExoPlayerService.MediaInfos pendingMediaInfos) {
        String itemTag = item.mediaId;
    }

    @Override
    public void onMediaItemTransition(MediaItem item, ExoPlayerService.MediaInfos currentlyPlayingMediaInfos) {
        String itemTag = item.mediaId;

        // With ads active, each item transition reports a stop for the URL of the media infos
        // passed in.
        if (isAdswizzEnabled()) {
            String streamURL = currentlyPlayingMediaInfos.getUrl();
            Application.getInstance().getAdswizz().onPlayerStopped(streamURL);
        }
    }

    /**
     * Pushes a snapshot of the bound player's state and timing to the web layer; does nothing
     * while unbound.
     */
    private void sendPlayerStateToWebView() {
        if (this.konsolePlayer != null) {
            PlayerState playerState = PlayerState.UNKNOWN;
            int ePlayerState = this.konsolePlayer.getPlaybackState();

            // Codes at or below 0 leave UNKNOWN, and 1 maps to IDLE. Otherwise buffering beats
            // playing, and a ready but paused or ended player stays UNKNOWN, unlike in
            // getPlayerPreviousState. Example: code 3, not buffering and not playing gives
            // UNKNOWN.
            if (ePlayerState > 0) {
                final boolean playing = this.konsolePlayer.isPlaying();
                if (ePlayerState == 1) {
                    playerState = PlayerState.IDLE;
                } else if (this.konsolePlayer.isBuffering()) {
                    playerState = PlayerState.BUFFERING;
                } else if (playing) {
                    playerState = PlayerState.PLAYING;
                }
            }
            long duration = this.konsolePlayer.getDuration();
            long position = this.konsolePlayer.getCurrentPosition();
            long bufferedPosition = this.konsolePlayer.getBufferedPosition();
            long bufferedDuration = this.konsolePlayer.getBufferedDuration();
            String tag = "";
            if (this.konsolePlayer.getCurrentMediaInfos() != null) {
                tag = this.konsolePlayer.getCurrentMediaInfos().getTag();
            }

            if (JavaScriptDispatcher.getInstance() != null) {
                JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(playerState, getPlayerPreviousState(), duration, position, bufferedDuration, bufferedPosition, tag, hasNext(), hasPrevious());
            }
        }
    }

    /**
     * Reports BUFFERING with zero timing and no next/previous before the service has real values.
     * It works while unbound and then sends an empty tag.
     */
    public void sendFakeBufferingPlayerStateToWeb() {
        if (JavaScriptDispatcher.getInstance() != null) {
            String tag = (this.konsolePlayer != null && this.konsolePlayer.getCurrentMediaInfos() != null)
                ? this.konsolePlayer.getCurrentMediaInfos().getTag() : "";
            JavaScriptDispatcher.getInstance().dispatchPlayerStateChangeFunction(PlayerState.BUFFERING, getPlayerPreviousState(), 0L, 0L, 0L, 0L, tag, false, false);
        }
    }

    /**
     * Looks the name up as an attachment of the image store. Returns null when there is no
     * attachment, when reading throws IOException, or when BitmapFactory cannot decode the data.
     */
    private Bitmap getBitmapFromDocumentStore(SyncDocumentStore store, String attachmentname) {
        Attachment imageAttachment = store.getAttachmentFromDoc(attachmentname);
        Bitmap bitmapImage = null;
        if (imageAttachment == null) {
            return bitmapImage;
        }
        try {
            InputStream inputStream = imageAttachment.getInputStream();
            bitmapImage = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapImage;
    }

    /**
     * An unbound player, or a code outside 1 to 4, stays UNKNOWN. Only the ready code uses the
     * pair's second value: true gives PLAYING, false gives PAUSED.
     */
    private PlayerState getPlayerPreviousState() {
        PlayerState playerState = PlayerState.UNKNOWN;

        if (this.konsolePlayer != null) {

            Pair<Integer, Boolean> previousPlaybackState = this.konsolePlayer.getPreviousPlaybackState();

            // playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            if (previousPlaybackState.first == 1) {
                playerState = PlayerState.IDLE;
            } else if (previousPlaybackState.first == 2) {
                playerState = PlayerState.BUFFERING;
            } else if (previousPlaybackState.first == 4) {
                playerState = PlayerState.FINISHED;
            } else if (previousPlaybackState.first == 3) {
                if (previousPlaybackState.second) {
                    playerState = PlayerState.PLAYING;
                } else {
                    playerState = PlayerState.PAUSED;
                }
            }
        }
        return playerState;
    }

    /**
     * After the binder switches back to its default player, the reference is re-read so later
     * calls reach that instance; nothing happens without a bound service.
     */
    private void resetToDefaultPlayer() {
        if (this.konsolePlayer != null && this.konsolePlayer.getService() != null) {
            ExoPlayerService.LocalBinder serviceBinder = this.konsolePlayer.getService().getServiceBinder();
            serviceBinder.resetToDefaultPlayer();
            this.konsolePlayer = serviceBinder.getPlayer();
        }
    }

    /**
     * Installs an ad player as the service's active player and re-reads the reference. A null ad
     * player or a missing service leaves everything unchanged.
     */
    private void updateAdPlayerToService(KonsolePlayer adPlayer) {
        if (adPlayer == null) {
            return;
        }
        if (this.konsolePlayer != null && this.konsolePlayer.getService() != null) {
            ExoPlayerService.LocalBinder serviceBinder = this.konsolePlayer.getService().getServiceBinder();
            serviceBinder.setPlayer(adPlayer);
            this.konsolePlayer = serviceBinder.getPlayer();
        }
    }

    /**
     * Turns one play request into service MediaInfos and either starts playback or hands it to
     * client-side ad insertion. Returns at once without a bound player. Metadata and tracking are
     * replaced before the URL check, so an empty URL still clears the previous item's data but
     * plays nothing.
     */
    private void startStream(PlayerPlayData playData) {
        if (this.konsolePlayer == null) {
            return;
        }

        // A new stream must not reuse the previous stream's timeline position or a pending fetch
        // request.
        this.lastPlayerPositionInUnixTimeMs = -1;
        this.fetchMetadataOnTimelineChange = false;

        final Context context = playData.context;
        String streamURL = playData.streamURL;
        final String subtitleUrl = playData.subtitleUrl;
        final String tag = playData.tag;
        final boolean playVideo = playData.playVideo;
        final MetaData metaData = playData.metaData;
        final TrackingData trackingData = playData.trackingData;
        final AdswizzConfig adswizzConfig = playData.adswizzConfig;
        final long startPosition = playData.startPos;
        final long startPosDTTS = playData.startPosDTTS;
        final float playbackSpeed = playData.playbackSpeed;
        final int maxBitrate = playData.maxBitrate;
        List<PlaylistMediaItem> mediaItemList = playData.mediaItemList;
        boolean startPlayNow = playData.startPlayNow;

        Utils.verifyThread();

        playingVideo = playVideo;
        // Null arguments become empty holders, so the code below and the tracking callbacks never
        // see null here.
        currentMetaData = (metaData == null) ? new MetaData() : metaData;
        currentTrackingData = (trackingData == null) ? new TrackingData() : trackingData;

        if (StringUtils.isEmpty(streamURL)) {
            return;
        }

        // Only complete stream tracking data decorates the URL; podcast data leaves it unchanged.
        OnePlusXTracker onePlusXTracker = Application.getInstance().getOnePlusXTracker();
        if (onePlusXTracker.isEnabled()) {
            if (currentTrackingData.onePlusTrackingData.isStream()) {
                streamURL = onePlusXTracker.decorateUrlWithTrackingParams(context, streamURL, currentTrackingData.onePlusTrackingData.streamId);
            }
        }

        // The companion banner zone is set only with server-side ads and a non-empty zone id; any
        // other request clears a companion configured by an earlier stream.
        if (Application.getInstance().getAdswizzSDK().isAdswizzEnabled()) {
            final String companionZoneId = adswizzConfig.serverSideBannerZoneId;
            if (companionZoneId != null && !companionZoneId.isEmpty() && adswizzConfig.withServerSideAds) {
                View companionContainer = null;
                if (this.parentActivity instanceof MainActivity) {
                    companionContainer = ((MainActivity) this.parentActivity).getAdswizzContainer();
                }
                Application.getInstance().getAdswizzSDK().setServerSideCompanionZone(companionZoneId, companionContainer);
            } else {
                Application.getInstance().getAdswizzSDK().clearServerSideCompanionConfig();
            }
        }

        // startsWith "http" accepts both http and https, so other schemes skip server-side
        // decoration. That branch prepares the default player for ads. The other branch switches
        // the service back to its default player and re-reads konsolePlayer.
        if (adswizzConfig.withServerSideAds && StringUtils.startsWith(streamURL, "http")) {
            streamURL = Application.getInstance().getAdswizz().decorateURL(streamURL);
            KonsolePlayer player = this.konsolePlayer.getService().getDefaultPlayer();
            Application.getInstance().getAdswizzSDK().prepareServerSidePlayer(player);
        } else {
            this.konsolePlayer.resetToDefaultPlayer();
            updatePlayer();
        }

        // Stored after decoration, so stream events report the URL actually played.
        currentStreamURL = streamURL;

        final ExoPlayerService.MediaInfos.Builder builder = new ExoPlayerService.MediaInfos.Builder(streamURL,  subtitleUrl);

        // setup stream infos
        String title = context.getString(R.string.app_name);

        // The shared notification is bound to this context first; its title and text fall back to
        // the app name when the metadata has none.
        MediaNotification mediaNotification = MediaNotification.getInstance().with(context);

        mediaNotification.setContentTitle(StringUtils.isNotEmpty(currentMetaData.metaTitle) ? currentMetaData.metaTitle : title);
        mediaNotification.setContentText(StringUtils.isNotEmpty(currentMetaData.metaArtist) ? currentMetaData.metaArtist : title);

        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getNotificationLargeIcon());

        // Built from the notification values just set, so the session metadata shows the same
        // title and text, with defaultBitmap as fallback artwork.
        ExoPlayerService.MediaMetadata mediaMetadata = new ExoPlayerService.MediaMetadata(
            MediaNotification.getInstance().getContentTitle(),
            MediaNotification.getInstance().getContentText(),
            currentMetaData.metaCover,
            MediaNotification.getInstance().getLargeIcon(),
            defaultBitmap,
            true
        );

        // An empty cover sets the icon URL to null explicitly instead of leaving the earlier value
        // in the shared notification instance.
        if (StringUtils.isNotEmpty(currentMetaData.metaCover)) {
            mediaNotification.setLargeIconURL(currentMetaData.metaCover);
        } else {
            mediaNotification.setLargeIconURL(null);
        }

        android.app.Notification customNotification = mediaNotification.buildNotification(true, false, false);

        builder.customNotification(customNotification);

        // setup media notification builder per mediaInfos-holder
        builder.setMediaNotificationBuilder(mediaNotification.getNotificationBuilder());

        // add seekbar to player if needed
        if (currentMetaData.playBundle != null && currentMetaData.playBundle.containsKey("isSeekable")) {
            // With the key present its value decides, defaulting to true; without the key the item
            // is seekable.
            builder.needsSeek(currentMetaData.playBundle.getBoolean("isSeekable", true));
        } else {
            builder.needsSeek(true);
        }

        // A positive startPosDTTS wins and startPos is then ignored. Example: startPosDTTS 0 with
        // startPos 30000 starts 30000 into the item, while zero for both starts from the
        // beginning.
        if (startPosDTTS > 0) {
            builder.setPlayPositionUnixTimestamp(startPosDTTS);
        } else if (startPosition > 0) {
            builder.startPosition((int) startPosition);
        }

        // A non-positive speed or bitrate keeps whatever the service uses by default.
        if (playbackSpeed > 0) {
            builder.playbackSpeed(playbackSpeed);
        }

        if (maxBitrate > 0) {
            builder.setMaxBitrate(maxBitrate);
        }

        // The video view is attached to the main item in every case, the control view only for
        // video requests.
        builder.videoPlayerView(this.playerView);
        if (playData.playVideo) {
            builder.setPlayerControlView(this.playerControlView);
        }

        // A custom user agent is applied only with a parent context and a non-empty value from the
        // resource helper.
        if ((this.parentActivity != null) && StringUtils.isNotEmpty(Application.getResourceHelper().getCustomUserAgent(this.parentActivity))) {
            builder.setUserAgent(Application.getResourceHelper().getCustomUserAgent(this.parentActivity));
        }

        // Only the audio stream type gets ICY callbacks, which feed the ad layer and the web
        // title.
        if (this.streamType == Player.STREAM_TYPE_AUDIO) {
            builder.setIcyMetaDataListener(this);
        }

        builder.tag(tag);
        builder.setPlayBundle(currentMetaData.playBundle);
        builder.setMediaActionReceiver(MediaActionReceiver.class);
        builder.setMediaMetadata(mediaMetadata);

        // Read once here and reused for every playlist item below.
        boolean hidePrevNextButtons = false;
        if (currentMetaData.playBundle != null && currentMetaData.playBundle.containsKey("hidePrevNextButtons")) {
            hidePrevNextButtons = currentMetaData.playBundle.getBoolean("hidePrevNextButtons", false);
            builder.setHidePrevNextButtons(hidePrevNextButtons);
        }

        // The app-wide config value is applied to the main item and to every playlist item.
        boolean showNotificationPauseForLiveStreams = Application.getInstance().getAppConfig().showNotificationPauseForLiveStreams();
        builder.setNotificationPauseForLiveStreams(showNotificationPauseForLiveStreams);

        ExoPlayerService.MediaInfos mediaInfos = builder.build();

        List<ExoPlayerService.MediaInfos> playlist = null;

        // get stream-list from arguments
        if (mediaItemList != null && mediaItemList.size() > 0) {

            // With two PlaylistMediaItems the playlist holds three entries: the main item at index
            // 0, then the items in list order.
            playlist = new ArrayList<>();
            // first element from playlist is the first mediaInfos-object
            playlist.add(mediaInfos);

            // Covers whose name starts with "/" are read as attachments from this local image
            // store.
            final File storePath = Utils.getCloudantStoreFile(context);
            SyncDocumentStore imageStore = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storePath);
            // populate mediaInfos objects to playlist
            for (PlaylistMediaItem mediaItem : mediaItemList) {
                // An empty subtitle URL becomes null for the builder.
                String itemSubtitleUrl = StringUtils.isNotEmpty(mediaItem.subtitleUrl) ? mediaItem.subtitleUrl : null;
                ExoPlayerService.MediaInfos.Builder itemBuilder = new ExoPlayerService.MediaInfos.Builder(mediaItem.url, itemSubtitleUrl);

                // add seekbar to player if needed
                if (mediaItem.playBundle != null && mediaItem.playBundle.containsKey("isSeekable")) {
                    itemBuilder.needsSeek(mediaItem.playBundle.getBoolean("isSeekable", true));
                } else {
                    itemBuilder.needsSeek(true);
                }

                itemBuilder.videoPlayerView(this.playerView);
                if (!playData.playVideo) {
                    itemBuilder.setPlayerControlView(this.playerControlView);
                }
                // Per-item start position and bitrate apply only when positive.
                if (mediaItem.pos > 0) {
                    itemBuilder.startPosition((int) mediaItem.pos);
                }

                if (mediaItem.maxBitrate > 0) {
                    itemBuilder.setMaxBitrate(mediaItem.maxBitrate);
                }

                // Hidden buttons on the main item hide them on every queued item; without the flag
                // the items keep the builder default.
                if (hidePrevNextButtons) {
                    itemBuilder.setHidePrevNextButtons(true);
                }

                if ((this.parentActivity != null) && StringUtils.isNotEmpty(Application.getResourceHelper().getCustomUserAgent(this.parentActivity))) {
                    itemBuilder.setUserAgent(Application.getResourceHelper().getCustomUserAgent(this.parentActivity));
                }

                itemBuilder.tag(mediaItem.tag);
                itemBuilder.setPlayBundle(mediaItem.playBundle);

                itemBuilder.setMediaActionReceiver(MediaActionReceiver.class);

                itemBuilder.setNotificationPauseForLiveStreams(showNotificationPauseForLiveStreams);

                // ------- SET MEDIA METADATA FOR NOTIFICATION --------
                if (mediaItem.playBundle != null) {
                    // Title and artist fall back to the app name. A cover starting with "/" is
                    // loaded from the store. Any other non-empty cover keeps the default bitmap,
                    // is passed on as the image string and still counts as a cover. Items without
                    // a bundle get no MediaMetadata.
                    String nextItemTitle = mediaItem.playBundle.getString("metaTitle", context.getString(R.string.app_name));
                    String nextItemArtist = mediaItem.playBundle.getString("metaArtist", context.getString(R.string.app_name));
                    String nextItemImage = mediaItem.playBundle.getString("metaCover", null);
                    boolean hasCover = nextItemImage != null && !nextItemImage.isEmpty();
                    Bitmap bitmap = defaultBitmap;
                    if (StringUtils.isEmpty(nextItemImage)) {
                        hasCover = false;
                    } else if (StringUtils.startsWith(nextItemImage, "/")) {
                        Bitmap bitmapFromDocumentStore = getBitmapFromDocumentStore(imageStore, nextItemImage);
                        if (bitmapFromDocumentStore != null) {
                            bitmap = bitmapFromDocumentStore;
                            hasCover = true;
                        }
                    }

                    mediaMetadata = new ExoPlayerService.MediaMetadata(
                        nextItemTitle,
                        nextItemArtist,
                        nextItemImage,
                        bitmap,
                        defaultBitmap,
                        hasCover
                    );
                    itemBuilder.setMediaMetadata(mediaMetadata);
                }

                playlist.add(itemBuilder.build());
            }

        }

        // determine if playlist has elements
        if (currentMetaData.playBundle != null) {
            // Read again, defaulting to false. A non-null playlist always holds the main item, so
            // hasPlaylist is true exactly when extra items were passed and the buttons are not
            // hidden.
            hidePrevNextButtons = currentMetaData.playBundle.getBoolean("hidePrevNextButtons");
        }
        if (playlist != null && playlist.size() >= 1 && !hidePrevNextButtons) {
            currentMetaData.hasPlaylist = true;
        } else {
            currentMetaData.hasPlaylist = false;
        }

        // A freshly built notification and the current builder are attached to the already built
        // MediaInfos before it goes to the service.
        mediaInfos.setCustomNotification(mediaNotification.buildNotification(true, false, false));

        mediaInfos.setMediaNotificationBuilder(mediaNotification.getNotificationBuilder());

        // A null playlist means a single item.
        konsolePlayer.setCurrentMediaInfos(mediaInfos, playlist);

        if (Application.getInstance().getAdswizzSDK().isAdswizzEnabled()) {
            // Client-side insertion gives the ad SDK the default player and the full playback data
            // instead of calling play, and metadata polling is cancelled.
            if (adswizzConfig.hasClientSideInsertion) {
                AdswizzZoneIdsData zoneIdsData = new AdswizzZoneIdsData.Builder()
                    .addZoneId(adswizzConfig.preStreamZoneId)
                    .setBannerZoneId(adswizzConfig.preStreamBannerZoneId)
                    .setAdServer(adswizzConfig.adServer)
                    .build();

                KonsolePlayer player = this.konsolePlayer.getService().getDefaultPlayer();
                final PlaybackData playbackData = new PlaybackData(mediaInfos, playlist, adswizzConfig);
                Application.getInstance().getAdswizzSDK().requestClientSideAdSpots(zoneIdsData, player, playbackData);
                metadataHandler.removeCallbacks(metadataRunnable);
            } else {
                // Without client-side ads, playback starts now, and an audio stream schedules its
                // first metadata poll 500 ms later.
                konsolePlayer.play(startPlayNow);
                if (isAudioStream()) {
                    metadataHandler.removeCallbacks(metadataRunnable);
                    metadataHandler.postDelayed(metadataRunnable, 500);
                } else {
                    metadataHandler.removeCallbacks(metadataRunnable);
                }
            }
        } else {
            konsolePlayer.play(startPlayNow);
            if (isAudioStream()) {
                metadataHandler.removeCallbacks(metadataRunnable);
                metadataHandler.postDelayed(metadataRunnable, 500);
            } else {
                metadataHandler.removeCallbacks(metadataRunnable);
            }
        }

        // Audio refreshes the notification, and fullscreen video hides and resets it; other types
        // leave it alone.
        if (isAudioStream()) {
            mediaNotification.update();
        } else if (isFullScreenVideo()) {
            mediaNotification.hide();
            mediaNotification.reset();
        }

        // The service is promoted to the foreground only for audio that starts immediately.
        if (isAudioStream() && startPlayNow) {
            ContextCompat.startForegroundService(context, new Intent(context, ExoPlayerService.class));
        }
    }

    public boolean isLiveStream() {
        return (this.konsolePlayer != null && this.konsolePlayer.isLiveStream());
    }

    /**
     * True when the current bundle has withAdswizz or client-side ad response data exists. It
     * needs current metadata with a bundle: without one it returns false even when an ad response
     * exists.
     */
    public boolean isAdswizzEnabled() {
        if (this.currentMetaData != null && this.currentMetaData.playBundle != null) {
            return this.currentMetaData.playBundle.getBoolean("withAdswizz", false)
                || Application.getInstance().getAdswizz().hasClientSideAdResponseData();
        }
        return false;
    }

    public void stopMetaDataHandler() {
        this.metadataHandler.removeCallbacks(metadataRunnable);
    }

    /**
     * Schedules the next metadata poll one second out.
     */
    public void startMetaDataHandler() {
        startMetaDataHandler(1000);
    }

    /**
     * Any pending run is removed first, so at most one poll waits on the handler.
     */
    public void startMetaDataHandler(long timeout) {
        if (this.metadataHandler == null) {
            return;
        }
        this.metadataHandler.removeCallbacks(metadataRunnable);
        this.metadataHandler.postDelayed(metadataRunnable, timeout);
    }

    /**
     * One poll cycle: fetch metaUrl asynchronously, write title, artist and cover into
     * currentMetaData, then update the notification on the handler's thread. It reschedules itself
     * 15 s after each request. A failure, a non-200 reply or bad JSON replaces that with a 10 s
     * retry.
     */
    private final Runnable metadataRunnable = new Runnable() {
        @Override
        public void run() {
            // Without metadata or metaUrl the runnable ends without rescheduling, which stops
            // polling for items that have no metadata source.
            MetaData metaData = currentMetaData;
            if (metaData == null) {
                return;
            }
            String metaUrl = metaData.metaUrl;
            if (StringUtils.isEmpty(metaUrl)) {
                return;
            }

            // A <timestamp> placeholder becomes a time in whole seconds: the player position when
            // bound, otherwise the last timeline position, otherwise the wall clock. Example:
            // 90,500 ms becomes "90".
            if (StringUtils.contains(metaUrl, "<timestamp>")) {
                long timeStampInUnixTimeMs = isServiceBound() ?
                    Player.getInstance().getCurrentPositionInUnixTimeMs() :
                    lastPlayerPositionInUnixTimeMs;
                if (timeStampInUnixTimeMs <= 0) {
                    timeStampInUnixTimeMs = System.currentTimeMillis();
                }
                metaUrl = StringUtils.replace(metaUrl, "<timestamp>", Long.toString(timeStampInUnixTimeMs / 1000));
            }

            Request request = new Request.Builder()
                .url(metaUrl)
                .build();

            // enqueue returns at once; the callbacks run later on an OkHttp thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    call.cancel();

                    metadataHandler.removeCallbacks(metadataRunnable);
                    metadataHandler.postDelayed(metadataRunnable, 10000);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-200 code or a missing body retries in 10 s instead of waiting for the
                    // 15 s cycle.
                    if ((response.code() != 200) || (response.body() == null)) {
                        metadataHandler.removeCallbacks(metadataRunnable);
                        metadataHandler.postDelayed(metadataRunnable, 10000);
                        return;
                    }

                    String jsonData = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);

                        // The JSON key names come from the resource helper. An absent title or
                        // artist key sets that field to null, so a response without an artist
                        // clears the artist.
                        ResourceHelper resourceHelper = Application.getResourceHelper();
                        String metaTitleKey = resourceHelper.getMetadataTitleKey();
                        String metaArtistKey = resourceHelper.getMetadataArtistKey();
                        String metaCoverKey = resourceHelper.getMetadataCoverKey();

                        final String metaTitle = jsonObject.has(metaTitleKey) ? jsonObject.getString(metaTitleKey) : null;
                        final String metaArtist = jsonObject.has(metaArtistKey) ? jsonObject.getString(metaArtistKey) : null;
                        final String metaCover = jsonObject.has(metaCoverKey) ? jsonObject.getString(metaCoverKey) : null;

                        currentMetaData.metaTitle = metaTitle;
                        currentMetaData.metaArtist = metaArtist;
                        // An empty or missing cover falls back to metaCoverFallback. That field is
                        // filled by both MetaData constructors that take a cover; the no-argument
                        // one leaves it null.
                        if (StringUtils.isNotEmpty(metaCover)) {
                            currentMetaData.metaCover = metaCover;
                        } else {
                            // case where there is no metadata in current response
                            currentMetaData.metaCover = currentMetaData.metaCoverFallback;
                        }

                        // Notification work is posted to the handler's thread instead of running
                        // on the network thread.
                        metadataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateNotificationWithCurrentMetadata();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors also retry in 10 s.
                        metadataHandler.removeCallbacks(metadataRunnable);
                        metadataHandler.postDelayed(metadataRunnable, 10000);
                        return;
                    }
                }
            });
            // Runs right after enqueue, before any callback, so the callbacks' 10 s reschedule
            // replaces this 15 s one only on failure.
            metadataHandler.removeCallbacks(metadataRunnable);
            metadataHandler.postDelayed(metadataRunnable, 15000);


        }
    };

    /**
     * Runs on the handler's thread via the post in the metadata callback.
     */
    public void updateNotificationWithCurrentMetadata() {
        if (!MediaNotification.getInstance().isVisible()) {
            // stop polling metadata while the notification is hidden
            metadataHandler.removeCallbacks(metadataRunnable);
            return;
        }
        MediaNotification.getInstance().updateMetaData(currentMetaData, false, false);
    }

    public MetaData getMetaData() {
        return currentMetaData;
    }


    /**
     * Returns false when unbound or when the player rejects the speed.
     */
    public boolean setPlaybackSpeed(float speed) {
        return (this.konsolePlayer != null && this.konsolePlayer.setPlaybackSpeed(speed));
    }

    /**
     * Returns 1, normal speed, when unbound or when no playback parameters are available.
     */
    public float getPlaybackSpeed() {
        if (this.konsolePlayer != null && this.konsolePlayer.getPlaybackParameters() != null) {
            return this.konsolePlayer.getPlaybackParameters().speed;
        } else {
            return 1f;
        }
    }

    public void setMaxBitrate(int maxBitrate) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.setMaxBitrate(maxBitrate);
        }
    }

    /**
     * Replaces the reference; with null, the metadata runnable and isAdswizzEnabled treat the item
     * as having no metadata.
     */
    public void updateMetaData(MetaData metaData) {
        this.currentMetaData = metaData;
    }

    /*
     * Utility methods
     */
    private void doUnbindService(Context context) {
        // Uses the same lock as onServiceConnected. It unbinds whether the connection completed or
        // is still pending, detaches this instance as listener and drops the player reference; a
        // second call does nothing.
        synchronized (SYNC_TAG) {
            if (mIsBound || pendingServiceBind) {
                context.unbindService(mConnection);
                mIsBound = false;
                pendingServiceBind = false;

                if (this.konsolePlayer != null) {
                    this.konsolePlayer.unregisterListener(this);
                    this.konsolePlayer.removeAnalyticsListener();
                }
                this.konsolePlayer = null;
            }
        }
    }

    /**
     * Already bound returns false without binding; otherwise the bind stays pending until
     * onServiceConnected.
     */
    private boolean doBindService(Context context) {
        if (isServiceBound()) {
            return false;
        }

        context.bindService(new Intent(this.parentActivity, ExoPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
        pendingServiceBind = true;

        return true;
    }

    public boolean isServiceBound() {
        synchronized (SYNC_TAG) {
            return this.mIsBound;
        }
    }

    public boolean isStreamTypeAudio() {
        return (this.streamType == STREAM_TYPE_AUDIO);
    }

    public boolean isAudioStream() {
        return (this.streamType == STREAM_TYPE_AUDIO);
    }

    public boolean isFullScreenVideo() {
        return (this.streamType == STREAM_TYPE_FULLSCREEN_VIDEO);
    }

    /**
     * Re-reads the service's currently active player, as startStream does after
     * resetToDefaultPlayer.
     */
    public void updatePlayer() {
        if (this.konsolePlayer != null) {
            this.konsolePlayer = this.konsolePlayer.getService().getKonsolePlayer();
        }
    }

    /**
     * Null while unbound.
     */
    public KonsolePlayer getPlayer() {
        return this.konsolePlayer;
    }

    /*
     * SERVICE METHODS
     */

    public void updatePlayerMetadataAndNotification(
        Context context,
        Bundle playerArguments,
        boolean empty,
        boolean live,
        boolean cover,
        boolean prevNext,
        boolean playpauseButton,
        boolean updateStoredState,
        String tag,
        boolean needsHardUpdate
    ) {
        // Applies a new item's play bundle: rebuilds currentMetaData, refreshes the notification,
        // restarts polling, updates each tracking holder, saves progress state and informs the web
        // layer. updateStoredState true skips both the notification update and the progress save.
        final String url = playerArguments.getString("url", null);
        final String newTitle = playerArguments.getString("metaTitle", null);
        final String newArtist = playerArguments.getString("metaArtist", null);
        final String newCover = playerArguments.getString("metaCover", null);
        final String newMetaUrl = playerArguments.getString("metaUrl", null);
        final String quantyooParameter = playerArguments.getString("quantyooParameter", "");
        final String matomoParameter = playerArguments.getString("matomoParameter", "");
        final String bonusSystemParameter = playerArguments.getString("bonusSystemParameter", "");
        final String quantumCastParameter = playerArguments.getString("quantumCastParameter", "");
        final String onePlusXParameter = playerArguments.getString("onePlusXParameter", "");
        final String rbbOffboardingParameter = playerArguments.getString("rbbOffboarding", "");
        final boolean isVideo = playerArguments.getBoolean("isVideo", false);
        // trackingTitle falls back to the url, and trackingIVWCategory defaults to null.
        final String trackingTitle = playerArguments.getString("trackingTitle", url);
        final String trackingIVWCategory = playerArguments.getString("trackingIVWCategory");
        final boolean hasPlaylist;

        // Cancels any queued poll; a new one is posted below only for audio with a metaUrl.
        metadataHandler.removeCallbacks(metadataRunnable);

        // The bundle's hidePrevNextButtons overrides prevNext and forces hasPlaylist to false.
        if (playerArguments.getBoolean("hidePrevNextButtons")) {
            hasPlaylist = false;
        } else {
            hasPlaylist = prevNext;
        }

        // update current meta data
        currentMetaData = new MetaData(
            newTitle,
            newArtist,
            newCover,
            newMetaUrl,
            isVideo,
            new Bundle(playerArguments),
            hasPlaylist
        );

        // The bundle is copied, so later changes to playerArguments do not alter the stored
        // metadata; the hash comes from the same "url" key.
        final String urlHash = Utils.convertUrlToMD5(playerArguments.getString("url", null));
        currentMetaData.urlHash = urlHash;

        // Video items and stored-state updates leave the notification unchanged.
        if (!isVideo && !updateStoredState) {
            MediaNotification.getInstance().with(context).updateNotificationWithMetadata(currentMetaData, empty, live, cover, playpauseButton, needsHardUpdate);
        }

        if (this.isAudioStream() && StringUtils.isNotEmpty(currentMetaData.metaUrl)) {
            // Posted with a 100 ms delay, so the first poll follows almost at once.
            metadataHandler.postDelayed(metadataRunnable, 100);
        }

        // update current tracking infos
        currentTrackingData.setFirebaseTitle(trackingTitle);
        currentTrackingData.setAtinternetTitle(trackingTitle);
        // The category is replaced only by a non-empty value, so an item without one keeps the
        // previous item's category.
        if (StringUtils.isNotEmpty(trackingIVWCategory)) {
            currentTrackingData.setIvwCategory(trackingIVWCategory);
        }

        // quantyooTrackingData is updated in place, so setAdditionalParams keeps earlier extracted
        // fields for keys the new JSON lacks; the other holders are replaced with fresh parses.
        currentTrackingData.quantyooTrackingData.setIdentifier(trackingTitle);
        currentTrackingData.quantyooTrackingData.setLive(live);
        currentTrackingData.quantyooTrackingData.setTitle(newTitle);
        currentTrackingData.quantyooTrackingData.setArtist(newArtist);
        currentTrackingData.quantyooTrackingData.setAdditionalParams(quantyooParameter);

        currentTrackingData.setMatomoTrackingData(new MatomoTrackingData(matomoParameter));
        currentTrackingData.setQuantumTrackingData(new QuantumTrackingData(quantumCastParameter));
        currentTrackingData.setOnePlusTrackingData(new OnePlusTrackingData(onePlusXParameter));
        currentTrackingData.setRbbOffboardingData(new RbbOffboardingData(rbbOffboardingParameter));
        // A non-empty publisher id from getStreamPublisherId overrides the one parsed from the
        // bundle.
        currentTrackingData.rbbOffboardingData.setPublisherId(Application.getInstance().getRbbOffboarding().getStreamPublisherId(context));

        // Bonus data is replaced only when the parameter is present; otherwise the previous item's
        // bonus data stays. podcastLength stays -1 until playback start fills it.
        if (StringUtils.isNotEmpty(bonusSystemParameter)) {
            Map<String, String> bonusSystemData = JSONUtils.JSONToStringValueMap(bonusSystemParameter);

            BonusSystemData.Builder builder = new BonusSystemData.Builder()
                .setStreamKey(bonusSystemData.get("streamKey"))
                .setPodcastId(bonusSystemData.get("podcastId"))
                .setEpisodeId(bonusSystemData.get("episodeId"));
            currentTrackingData.setBonusSystemData(builder.build());
        }

        // Skipped when updateStoredState is true.
        if (!updateStoredState) {
            this.checkAndSendUpdatedMetadataInfoToSaveStateHelper(context, currentMetaData.playBundle, tag);
        }

        // Without a bound player, next and previous both follow hasPlaylist; once bound, the
        // player's own answers are used.
        if (JavaScriptDispatcher.getInstance() != null && JavaScriptDispatcher.getInstance().isAllowJSFuncCalls()) {
            Bundle bundle = currentMetaData.playBundle;
            boolean canGoNext = hasPlaylist;
            boolean canGoPrev = hasPlaylist;

            if (isServiceBound()) {
                canGoNext = hasNext();
                canGoPrev = hasPrevious();
            }

            JavaScriptDispatcher.getInstance().dispatchCurrentPlayerItemChangedMessage(bundle, canGoNext, canGoPrev);
        }
    }

    /**
     * Rebuilds currentMetaData from a play bundle, and a null bundle gives an empty MetaData. When
     * title, artist and metaUrl are all empty, the app's fallback metadata URL gives polling a
     * source. Tracking data is not touched.
     */
    public void updateCurrentPlayerMetadataFromPlayBundle(Context context, Bundle playBundle, boolean isVideo, boolean hasPlaylist) {
        if (playBundle == null) {
            currentMetaData = new MetaData();
            return;
        }

        final String metaTitle = playBundle.getString("metaTitle", null);
        final String metaArtist = playBundle.getString("metaArtist", null);
        final String metaCover = playBundle.getString("metaCover", null);
        String metaUrl = playBundle.getString("metaUrl", null);
        if (StringUtils.isEmpty(metaTitle) && StringUtils.isEmpty(metaArtist) && StringUtils.isEmpty(metaUrl)) {
            metaUrl = context.getString(R.string.metadata_fallback_url);
        }

        MetaData metaData = new MetaData(metaTitle, metaArtist, metaCover, metaUrl, isVideo, new Bundle(playBundle), hasPlaylist);
        metaData.urlHash = Utils.convertUrlToMD5(playBundle.getString("url", null));
        currentMetaData = metaData;
    }

    /**
     * Replaces metadata and tracking from a service item's bundle; a null item or a null or empty
     * bundle changes nothing. Metadata is marked non-video without a playlist. Tracking uses the
     * same trackingTitle fallback to url and treats the item as not live.
     */
    public void setCurrentMetaDataAndTrackingData(ExoPlayerService.MediaInfos mediaInfos) {
        if (mediaInfos == null) {
            return;
        }

        Bundle playBundle = mediaInfos.getPlayBundle();
        if (playBundle == null || playBundle.isEmpty()) {
            return;
        }

        final String url = playBundle.getString("url", null);
        final String metaTitle = playBundle.getString("metaTitle", null);
        final String metaArtist = playBundle.getString("metaArtist", null);
        final String metaCover = playBundle.getString("metaCover", null);
        String metaUrl = playBundle.getString("metaUrl", null);
        if (StringUtils.isEmpty(metaTitle) && StringUtils.isEmpty(metaArtist) && StringUtils.isEmpty(metaUrl)) {
            // Uses parentActivity for the fallback string, so a parent context must be set when
            // this branch runs.
            metaUrl = parentActivity.getString(R.string.metadata_fallback_url);
        }

        MetaData metaData = new MetaData(metaTitle, metaArtist, metaCover, metaUrl, false, new Bundle(playBundle));
        TrackingData trackingData = new TrackingData();

        final String trackingTitle = playBundle.getString("trackingTitle", url);
        final String quantyooParameter = playBundle.getString("quantyooParameter", "");
        trackingData.setAtinternetTitle(trackingTitle);
        trackingData.setFirebaseTitle(trackingTitle);

        final String trackingIVWCategory = playBundle.getString("trackingIVWCategory");
        if (StringUtils.isNotEmpty(trackingIVWCategory)) {
            trackingData.setIvwCategory(trackingIVWCategory);
        }

        trackingData.setQuantyooTrackingData(new QuantyooTrackingData(trackingTitle, metaTitle, metaArtist, quantyooParameter, false));

        // A Matomo media event is built only with a non-empty parameter, titled with the parsed
        // name and carrying the item url; otherwise the default event from TrackingData stays.
        final String matomoParameter = playBundle.getString("matomoParameter", "");
        if (StringUtils.isNotEmpty(matomoParameter)) {
            MatomoTrackingData matomoTrackingData = new MatomoTrackingData(matomoParameter);
            trackingData.setMatomoTrackingData(matomoTrackingData);
            trackingData.setMatomoMediaEvent(new MatomoMediaEvent.Builder()
                .setMediaTitle(matomoTrackingData.name)
                .setMediaUrl(url)
                .build());
        }

        currentMetaData = metaData;
        currentTrackingData = trackingData;
    }

    /**
     * Does nothing while unbound or without a service; the same holds for the two update methods
     * below.
     */
    public void updateMediaMetadataToService(ExoPlayerService.MediaMetadata mediaMetadata) {
        if (this.konsolePlayer != null && this.konsolePlayer.getService() != null) {
            this.konsolePlayer.getService().updateMetadataForCurrentMediaInfos(mediaMetadata);
        }
    }

    public void updateNotificationBuilderToService(NotificationCompat.Builder builder) {
        if (this.konsolePlayer != null && this.konsolePlayer.getService() != null) {
            this.konsolePlayer.getService().updateNotificationBuilderForCurrentMediaInfos(builder);
        }
    }

    public void updateNotificationToService(Notification notification) {
        if (this.konsolePlayer != null && this.konsolePlayer.getService() != null) {
            this.konsolePlayer.getService().updateNotificationForCurrentMediaInfos(notification);
        }
    }

    public TrackingData getCurrentTrackingData() {
        return this.currentTrackingData;
    }

    /**
     * Null when no metadata exists; otherwise the bundle copy held by the metadata, which may
     * itself be null.
     */
    public Bundle getCurrentBundleData() {
        if (this.currentMetaData == null) {
            return null;
        }
        return this.currentMetaData.playBundle;
    }

    public String getCurrentStreamURL() {
        return this.currentStreamURL;
    }

    /**
     * The identifier is the trackingTitle set by the update methods, falling back to the item url.
     */
    public String getQuantyooStreamIdentifier() {
        if (this.currentTrackingData != null) {
            return this.currentTrackingData.quantyooTrackingData.identifier;
        }
        return null;
    }

    /**
     * Refreshes the cached token from a bound player; while unbound it returns the last token
     * seen, or null if none.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        if (this.konsolePlayer != null) {
            mediaSessionToken = this.konsolePlayer.getMediaSessionToken();
        }
        return mediaSessionToken;
    }

    /**
     * Public entry point; all the work happens in startStream.
     */
    public void playStream(PlayerPlayData playData) {
        startStream(playData);
    }

    /**
     * Stops progress saving only when a parent context exists, stops the player if bound, and
     * cancels metadata polling in every case.
     */
    public void stopStream() {
        if (this.parentActivity != null) {
            PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(this.parentActivity.getApplicationContext());
        }
        Utils.verifyThread();
        if (this.konsolePlayer != null) {
            this.konsolePlayer.stop();
        }
        metadataHandler.removeCallbacks(metadataRunnable);
    }

    /**
     * Non-audio that is playing is only paused and the service keeps running. Audio is stopped and
     * the service is stopped as well. Example: a fullscreen video that is already paused triggers
     * nothing, and an unknown stream type counts as non-audio.
     */
    public void handleStopFromNotification(Context context) {
        if (!isAudioStream() && isPlaying()) {
            this.konsolePlayer.pause();
            return;
        }
        if (this.konsolePlayer != null && isAudioStream()) {
            this.konsolePlayer.stop();
        }
        if (isAudioStream()) {
            context.stopService(new Intent(context, ExoPlayerService.class));
        }
    }

    /**
     * Resumes only a bound player that is not playing and still has an item. Audio is also
     * returned to the foreground, and progress saving restarts keyed by the current url hash.
     */
    public void resumeStream(Context context) {
        if (this.konsolePlayer != null && !this.konsolePlayer.isPlaying() && this.konsolePlayer.getCurrentMediaInfos() != null) {
            this.konsolePlayer.play();
            if (isAudioStream()) {
                ContextCompat.startForegroundService(context, new Intent(context, ExoPlayerService.class));
            }
            PlayerSaveStateHelper.getInstance().startPlayerStateUpdate(context.getApplicationContext(), this.currentMetaData.urlHash);
        }
    }

    /**
     * Pauses only while playing, but cancels metadata polling either way; interrupted is passed
     * through to the player.
     */
    public void pauseStream(boolean interrupted) {
        if (this.konsolePlayer == null) {
            return;
        }

        Utils.verifyThread();
        if (this.konsolePlayer.isPlaying()) {
            this.konsolePlayer.pause(interrupted);
        }
        metadataHandler.removeCallbacks(metadataRunnable);
    }

    /**
     * Stops progress saving first, which needs a parent context, then pauses with interrupted
     * true.
     */
    public void pauseStream() {
        PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(this.parentActivity.getApplicationContext());
        pauseStream(true);
    }

    public void seekTo(boolean forwardSeek, int interval) {
        if (this.konsolePlayer.getCurrentMediaInfos() != null) {
            this.konsolePlayer.seek(forwardSeek, interval);
        }
    }

    public void seekTo(int position) {
        if (this.konsolePlayer.isPlaying()) {
            this.konsolePlayer.seek(false, position);
        }
    }

    /**
     * These Unix-time queries return -1 for an unbound player, while the position and duration
     * getters below return 0.
     */
    public long getCurrentStreamUnixTimeMs() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentStreamUnixTimeMs() : -1;
    }

    public long getCurrentPositionInUnixTimeMs() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentPositionInUnixTimeMs() : -1;
    }

    /**
     * Returns (-1, -1) while unbound.
     */
    public Pair<Long, Long> getCurrentStreamAndPositionUnixTimeMs() {
        if (this.konsolePlayer != null) {
            return this.konsolePlayer.getCurrentStreamAndPositionUnixTimeMs();
        }
        return new Pair<>(-1L, -1L);
    }

    public long getCurrentLiveOffset() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentLiveOffset() : -1;
    }

    public ExoPlayerService.LiveStreamData getCurrentLiveStreamData() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentLiveStreamData() : null;
    }

    public void goLive() {
        this.konsolePlayer.goLive();
    }

    public void seekToUnixTimestampMs(long timestamp) {
        if (this.konsolePlayer != null && this.konsolePlayer.getCurrentMediaInfos() != null) {
            this.konsolePlayer.seekToUnixTimeStampMs(timestamp);
        }
    }

    /**
     * Needs both a known stream type and a parent context; setup sets both and reset clears both.
     */
    public boolean isPlayerSetupDone() {
        return streamType != STREAM_TYPE_UNKNOWN && parentActivity != null;
    }

    public boolean isBuffering() {
        return (this.konsolePlayer != null && this.konsolePlayer.isBuffering());
    }

    public boolean isPlaying() {
        return (this.konsolePlayer != null && this.konsolePlayer.isPlaying());
    }

    public boolean getPlayWhenReady() {
        return (this.konsolePlayer != null && this.konsolePlayer.getPlayWhenReady());
    }

    public boolean canSeek() {
        return (this.konsolePlayer != null && this.konsolePlayer.canSeek());
    }

    public boolean isLoading() {
        return (this.konsolePlayer != null && this.konsolePlayer.isLoading());
    }

    public long getCurrentPosition() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getDuration() : 0;
    }

    public long getBufferedPosition() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getBufferedPosition() : 0;
    }

    public long getBufferedDuration() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getBufferedDuration() : 0;
    }

    /**
     * -1 while unbound; otherwise the player's playback state code.
     */
    public int getPlayerState() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getPlaybackState() : -1;
    }

    @Nullable
    public ExoPlayerService.MediaInfos getCurrentMediaInfos() {
        return this.konsolePlayer != null ? this.konsolePlayer.getCurrentMediaInfos() : null;
    }

    /**
     * Passes a playback start on to every tracker: Quantyoo start, bonus start, the stream start
     * event, Firebase, Matomo, OnePlusX and the publisher counter. Position, duration and live
     * state are read once and shared by the Quantyoo, stream and Matomo events.
     */
    @Override
    public void onPlayerStartEvent() {
        final long currentPosition = getCurrentPosition();
        final long duration = getDuration();
        final boolean isLiveStream = isLiveStream();

        // Sent before the null check below; sendQuantyooPlayStartEvent checks currentTrackingData
        // itself.
        sendQuantyooPlayStartEvent(parentActivity.getApplicationContext(), currentPosition, duration);

        if (currentTrackingData != null) {
            onBonusEventPlaybackStart(konsolePlayer.getDuration());

            fireQuantumStreamEvent(
                parentActivity.getApplicationContext(),
                QuantumCastStreamEvent.STREAM_START,
                currentPosition,
                duration
            );

            Application.getInstance().getFirebaseTracker().onStreamStart(currentTrackingData.getFirebaseTitle());

            // With a Matomo action, the detailed start and a media start event are sent; without
            // one, only a title-based start is recorded. Media position and length are in seconds,
            // -1 for live. Example: duration 245,000 ms and position 12,300 ms give length 245 and
            // position 12.
            if (currentTrackingData.matomoTrackingData != null && StringUtils.isNotEmpty(currentTrackingData.matomoTrackingData.getAction())) {
                Application.getInstance().getMatomoTracker().onStreamStart(
                    currentTrackingData.matomoTrackingData.getCategory(),
                    currentTrackingData.matomoTrackingData.getAction(),
                    currentTrackingData.matomoTrackingData.getName(),
                    currentTrackingData.matomoTrackingData.getValue()
                );

                if (currentTrackingData.matomoMediaEvent != null) {
                    int mediaLength = -1;
                    if (!isLiveStream) {
                        mediaLength = (int) (duration / 1000);
                    }
                    currentTrackingData.matomoMediaEvent.setMediaPos(!isLiveStream ? (int) (currentPosition / 1000) : -1);
                    currentTrackingData.matomoMediaEvent.setMediaLength(mediaLength);
                    currentTrackingData.matomoMediaEvent.setPlaybackStartedAt(Utils.getUnixTimestamp());

                    Application.getInstance().getMatomoTracker().onMediaStartEvent(currentTrackingData.matomoMediaEvent);
                }
            } else {
                Application.getInstance().getMatomoTracker().onStreamStart(currentTrackingData.getFirebaseTitle());
            }

            Application.getInstance().getOnePlusXTracker().trackPlaybackStart(currentTrackingData.onePlusTrackingData);
            RbbOffboardingData rbbOffboardingData = currentTrackingData.rbbOffboardingData;
            // The publisher counter is incremented only when a publisher id is known.
            if (rbbOffboardingData != null && rbbOffboardingData.hasPublisherId()) {
                Application.getInstance().getRbbOffboarding().incrementPublisherStationById(
                    parentActivity.getApplicationContext(),
                    currentTrackingData.rbbOffboardingData.publisherId
                );
            }
        }
    }

    /**
     * Counterpart of the start event: Quantyoo stop or pause, bonus stop, Firebase stop, a
     * STREAM_STOPPED event, Matomo stop and OnePlusX stop.
     */
    @Override
    public void onPlayerStopEvent() {
        sendQuantyooPlayStopEvent(parentActivity.getApplicationContext(), getCurrentPosition(), getDuration());
        onBonusEventPlaybackStop();

        Application.getInstance().getFirebaseTracker().onStreamStop(currentTrackingData.getFirebaseTitle());

        fireQuantumStreamEvent(
            parentActivity.getApplicationContext(),
            QuantumCastStreamEvent.STREAM_STOPPED,
            getCurrentPosition(),
            getDuration()
        );

        if (currentTrackingData.matomoTrackingData != null && StringUtils.isNotEmpty(currentTrackingData.matomoTrackingData.getAction())) {
            Application.getInstance().getMatomoTracker().onStreamStop(
                currentTrackingData.matomoTrackingData.getCategory(),
                currentTrackingData.matomoTrackingData.getAction(),
                currentTrackingData.matomoTrackingData.getName(),
                currentTrackingData.matomoTrackingData.getValue()
            );

            Application.getInstance().getMatomoTracker().onMediaStopEvent();
        } else {
            Application.getInstance().getMatomoTracker().onStreamStop(currentTrackingData.getFirebaseTitle());
        }

        Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
    }

    /**
     * Same as a stop, except that Quantyoo receives a complete event and the bonus system an ended
     * event.
     */
    @Override
    public void onPlayerEndedEvent() {
        sendQuantyooPlayCompleteEvent(parentActivity.getApplicationContext(), getCurrentPosition(), getDuration());
        onBonusEventPlaybackEnded();

        Application.getInstance().getFirebaseTracker().onStreamStop(currentTrackingData.getFirebaseTitle());

        fireQuantumStreamEvent(
            parentActivity.getApplicationContext(),
            QuantumCastStreamEvent.STREAM_STOPPED,
            getCurrentPosition(),
            getDuration()
        );

        if (currentTrackingData.matomoTrackingData != null && StringUtils.isNotEmpty(currentTrackingData.matomoTrackingData.getAction())) {
            Application.getInstance().getMatomoTracker().onStreamStop(
                currentTrackingData.matomoTrackingData.getCategory(),
                currentTrackingData.matomoTrackingData.getAction(),
                currentTrackingData.matomoTrackingData.getName(),
                currentTrackingData.matomoTrackingData.getValue()
            );

            Application.getInstance().getMatomoTracker().onMediaStopEvent();
        } else {
            Application.getInstance().getMatomoTracker().onStreamStop(currentTrackingData.getFirebaseTitle());
        }

        Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
    }

    /**
     * Errors report only the Quantyoo stop, the bonus stop and the OnePlusX stop; Firebase, Matomo
     * and the stream event get nothing.
     */
    @Override
    public void onPlayerErrorEvent(String error) {
        sendQuantyooPlayStopEvent(parentActivity.getApplicationContext(), getCurrentPosition(), getDuration());
        onBonusEventPlaybackStop();

        Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
    }

    /**
     * Reports exactly what onPlayerStopEvent reports.
     */
    @Override
    public void onPlayerPauseEvent() {
        sendQuantyooPlayStopEvent(parentActivity.getApplicationContext(), getCurrentPosition(), getDuration());
        onBonusEventPlaybackStop();

        Application.getInstance().getFirebaseTracker().onStreamStop(currentTrackingData.getFirebaseTitle());

        fireQuantumStreamEvent(
            parentActivity.getApplicationContext(),
            QuantumCastStreamEvent.STREAM_STOPPED,
            getCurrentPosition(),
            getDuration()
        );

        if (currentTrackingData.matomoTrackingData != null && StringUtils.isNotEmpty(currentTrackingData.matomoTrackingData.getAction())) {
            Application.getInstance().getMatomoTracker().onStreamStop(
                currentTrackingData.matomoTrackingData.getCategory(),
                currentTrackingData.matomoTrackingData.getAction(),
                currentTrackingData.matomoTrackingData.getName(),
                currentTrackingData.matomoTrackingData.getValue()
            );

            Application.getInstance().getMatomoTracker().onMediaStopEvent();
        } else {
            Application.getInstance().getMatomoTracker().onStreamStop(currentTrackingData.getFirebaseTitle());
        }

        Application.getInstance().getOnePlusXTracker().trackPlaybackStop();
    }

    @Override
    public void onPlayerSeekForward() {
        // Seek and skip events pass parentActivity itself; while it is null,
        // fireQuantumStreamEvent returns without sending.
        fireQuantumStreamEvent(parentActivity, QuantumCastStreamEvent.SEEK_FWD, getCurrentPosition(), getDuration());
    }

    @Override
    public void onPlayerSeekRewind() {
        fireQuantumStreamEvent(parentActivity, QuantumCastStreamEvent.SEEK_BWD, getCurrentPosition(), getDuration());
    }

    @Override
    public void onPlayerSkipToNext() {
        fireQuantumStreamEvent(parentActivity, QuantumCastStreamEvent.SKIP_FWD, getCurrentPosition(), getDuration());
    }

    @Override
    public void onPlayerSkipToPrevious() {
        fireQuantumStreamEvent(parentActivity, QuantumCastStreamEvent.SKIP_BWD, getCurrentPosition(), getDuration());
    }

    /**
     * Writes the podcast length in seconds into the stored data before reporting, for example
     * 1,830,000 ms becomes 1830. Streams, or a non-positive duration, keep the previous length.
     */
    public void onBonusEventPlaybackStart(long podcastLength) {
        if (this.currentTrackingData == null) {
            return;
        }

        BonusSystemData bonusSystemData = this.currentTrackingData.getBonusSystemData();

        if (bonusSystemData != null) {
            if (bonusSystemData.isPodcast() && podcastLength > 0) {
                bonusSystemData.setPodcastLength((int) (podcastLength / 1000));
            }

            Application.getInstance().getBonusSystem().onPlaybackStart(bonusSystemData);
        }
    }

    public void onBonusEventPlaybackEnded() {
        Application.getInstance().getBonusSystem().onPlaybackEnded();
    }

    public void onBonusEventPlaybackStop() {
        Application.getInstance().getBonusSystem().onPlaybackStop();
    }

    /**
     * Sends the Matomo data with its category replaced by "start".
     */
    private void sendMatomoPlayStartEvent() {
        if (currentTrackingData != null && currentTrackingData.matomoTrackingData != null) {
            sendMatomoMediaTrackingEvent(currentTrackingData.matomoTrackingData, "start");
        }
    }

    /**
     * The category argument overrides any category from the data.
     */
    public void sendMatomoMediaTrackingEvent(MatomoTrackingData data, String category) {
        Map<String, Object> parameter = data.getMatomoTrackingParameter();
        parameter.put("category", category);
        Application.getInstance().getMatomoTracker().matomoEvent(parameter);
    }

    public void sendQuantyooMediaTrackingEvent(String type, Context context, long position, long duration) {
        AdswizzInterface adswizz = Application.getInstance().getAdswizz();

        if (adswizz.isAdswizzEnabled() && isAdswizzEnabled() && StringUtils.isNotEmpty(adswizz.getCurrentAdURL())) {
            // currently playing ad, skip sending tracking events
            return;
        }

        // The payload comes from quantyooTrackingData, and timing is added in whole seconds; a
        // non-positive duration or a negative position is left out. Example: duration 125,400 ms
        // and position 0 add playback-total 125 and playback-position 0.
        Map<String, Object> payload = QuantyooTrackingData.getPayloadMap(currentTrackingData.quantyooTrackingData);

        if (duration > 0) {
            payload.put("playback-total", duration / 1000);
        }
        if (position >= 0) {
            payload.put("playback-position", position / 1000);
        }

        Application.getInstance().getQuantyooTracker().fireMediaTrackingEvent(context, type, payload);
    }

    public void sendQuantyooPlayStartEvent(Context context, long position, long duration) {
        if (currentTrackingData != null) {
            // For live items position and duration become -1, so neither timing field reaches the
            // payload, and the event type switches from media start to stream start.
            if (currentTrackingData.quantyooTrackingData.isLive) {
                position = -1;
                duration = -1;
            }

            sendQuantyooMediaTrackingEvent(
                currentTrackingData.quantyooTrackingData.isLive ? "fix:stream:start" : "fix:media:start",
                context,
                position,
                duration
            );
        }
    }

    public void sendQuantyooPlayCompleteEvent(Context context, long position, long duration) {
        if (currentTrackingData != null) {
            // No live handling here: the complete event always uses the media type and the real
            // timing.
            sendQuantyooMediaTrackingEvent("fix:media:complete", context, position, duration);
        }
    }

    public void sendQuantyooPlayStopEvent(Context context, long position, long duration) {
        if (currentTrackingData != null) {
            // Live items send a stream stop without timing; others send a media pause with timing.
            if (currentTrackingData.quantyooTrackingData.isLive) {
                position = -1;
                duration = -1;
            }

            sendQuantyooMediaTrackingEvent(
                currentTrackingData.quantyooTrackingData.isLive ? "fix:stream:stop" : "fix:media:pause",
                context,
                position,
                duration
            );
        }
    }

    /**
     * Sends only with a context, tracking data parsed from non-null params and a known stream URL.
     * For "podcast" or "aod" types, matched ignoring case, position and duration are first written
     * in seconds into the shared data, for example 61,000 ms stores 61. Other types keep their
     * parsed values.
     */
    public void fireQuantumStreamEvent(Context context, QuantumCastStreamEvent event, long position, long duration) {

        if (context == null || currentTrackingData == null) {
            return;
        }

        if (currentTrackingData.quantumTrackingData != null &&
            currentTrackingData.quantumTrackingData.params != null &&
            StringUtils.isNotEmpty(this.currentStreamURL)) {

            QuantumTrackingData data = currentTrackingData.quantumTrackingData;
            if (StringUtils.equalsIgnoreCase(data.streamType, "podcast")) {
                data.podcastEpisodePos = (int) (position / 1000);
                data.podcastEpisodeDuration = (int) (duration / 1000);
            } else if (StringUtils.equalsIgnoreCase(data.streamType, "aod")) {
                data.aodPos = (int) (position / 1000);
                data.aodDuration = (int) (duration / 1000);
            }
            data.currentUrl = this.currentStreamURL;
            Application.getInstance().getQuantumCastTracker().streamEvent(context, event, data);
        }
    }

    /**
     * Makes a service item current: rebuilds its metadata as non-video, pushes it to the
     * notification and, with rememberLastPos set, hands a progress entry to PlayerSaveStateHelper
     * with a null tag.
     */
    public void checkAndSaveProgressForThisMediaInfos(Context context, ExoPlayerService.MediaInfos currentItem, boolean hasPlaylist) {
        if (currentItem == null || currentItem.getPlayBundle() == null) {
            return;
        }

        final Bundle playBundle = currentItem.getPlayBundle();
        // update current meta data
        updateCurrentPlayerMetadataFromPlayBundle(context, playBundle, false, hasPlaylist);

        // update cached metadata for notification
        final MediaNotification notification = MediaNotification.getInstance().with(context);
        notification.updateMetaData(currentMetaData, false, false);

        if (playBundle.getBoolean("rememberLastPos", false)) {
            final String urlHash = currentMetaData.urlHash;
            // Bundle entries become the entry's fields, with id, typ and ts added, rememberLastPos
            // removed and rememberTimeout renamed to timeout. Example: {url, rememberLastPos=true,
            // rememberTimeout=30} becomes {url, timeout=30, id, typ, ts}.
            Map<String, Object> bundleMap = Utils.bundleToMap(playBundle);
            bundleMap.put("id", urlHash);
            bundleMap.put("typ", "player.state.progress.info");
            bundleMap.put("ts", Utils.getUnixTimestamp());
            bundleMap.remove("rememberLastPos");

            if (bundleMap.containsKey("rememberTimeout")) {
                bundleMap.put("timeout", bundleMap.get("rememberTimeout"));
                bundleMap.remove("rememberTimeout");
            }

            Context appContext = context.getApplicationContext();
            PlayerSaveStateHelper.getInstance().updatePlayerStateForThisStream(appContext, bundleMap, null);
        }
    }

    /**
     * Uses the same entry format as checkAndSaveProgressForThisMediaInfos, but the id is hashed
     * from the bundle's url, and an empty url saves nothing. Without rememberLastPos, a running
     * state update is stopped, so the previous item's progress is no longer written.
     */
    private void checkAndSendUpdatedMetadataInfoToSaveStateHelper(Context context, Bundle bundle, String tag) {
        if (bundle.getBoolean("rememberLastPos", false)) {
            final String url = bundle.getString("url", null);

            if (StringUtils.isEmpty(url)) {
                return;
            }

            String id = Utils.convertUrlToMD5(url);

            Map<String, Object> bundleMap = Utils.bundleToMap(bundle);
            bundleMap.put("id", id);
            bundleMap.put("typ", "player.state.progress.info");
            bundleMap.put("ts", Utils.getUnixTimestamp());
            bundleMap.remove("rememberLastPos");

            if (bundleMap.containsKey("rememberTimeout")) {
                bundleMap.put("timeout", bundleMap.get("rememberTimeout"));
                bundleMap.remove("rememberTimeout");
            }

            // remember the hash of the current url
            currentMetaData.urlHash = id;

            PlayerSaveStateHelper.getInstance().updatePlayerStateForThisStream(context, bundleMap, tag);
        } else {
            // stop a running player state update
            if (PlayerSaveStateHelper.getInstance().isPlayerStateUpdateRunning()) {
                PlayerSaveStateHelper.getInstance().stopPlayerStateUpdate(context);
            }
        }
    }

    /**
     * Listener registration reaches only a bound player; registrations made while unbound are not
     * kept for later.
     */
    public void registerPlayerListener(ExoPlayerService.ExoPlayerListener listener) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.registerListener(listener);
        }
    }

    public void unregisterPlayerListener(ExoPlayerService.ExoPlayerListener listener) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.unregisterListener(listener);
        }
    }

    public void registerVideoListener(ExoPlayerService.ExoVideoPlayerListener listener) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.registerVideoListener(listener);
        }
    }

    public void unregisterVideoListener(ExoPlayerService.ExoVideoPlayerListener listener) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.unregisterVideoListener(listener);
        }
    }

    /**
     * These playlist queries return -1 or null while unbound.
     */
    public int getCurrentPlaylistItemPosition() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentPlaylistItemPosition() : -1;
    }

    public ExoPlayerService.MediaInfos getCurrentPlaylistItem() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getCurrentPlaylistItem() : null;
    }

    public int getPlaylistSize() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getPlaylistItemsCount() : -1;
    }

    public List<ExoPlayerService.MediaInfos> getPlaylist() {
        return (this.konsolePlayer != null) ? this.konsolePlayer.getPlaylistItems() : null;
    }

    /**
     * A negative position returns null without asking the player.
     */
    public ExoPlayerService.MediaInfos getPlaylistItemForPosition(int position) {
        if (position < 0) {
            return null;
        }
        return (this.konsolePlayer != null) ? this.konsolePlayer.getPlaylistItemAt(position) : null;
    }

    /**
     * Starts the item only when the player reports it available and promotes the service to the
     * foreground for any stream type. It then makes the new item current for metadata and progress
     * saving, with hasPlaylist meaning more than zero items.
     */
    public void startSpecificPlaylistItem(Context context, int position) {
        if (this.konsolePlayer != null && this.konsolePlayer.isPlaylistItemAvailable(position)) {
            this.konsolePlayer.startPlaylistItemAt(position);
            ContextCompat.startForegroundService(context, new Intent(context, ExoPlayerService.class));
            checkAndSaveProgressForThisMediaInfos(context, this.konsolePlayer.getCurrentMediaInfos(), this.konsolePlayer.getPlaylistItemsCount() > 0);
        }
    }

    public void playNextPlaylistItem() {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.playNext();
        }
    }

    public void playPreviousPlaylistItem() {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.playPrevious();
        }
    }

    public boolean hasNext() {
        if (this.konsolePlayer != null) {
            return this.konsolePlayer.hasNext();
        }
        return false;
    }

    public boolean hasPrevious() {
        if (this.konsolePlayer != null) {
            return this.konsolePlayer.hasPrevious();
        }
        return false;
    }

    /**
     * Builds MediaInfos for each item like startStream's playlist loop, but always seekable,
     * always with the control view, and without start position or bitrate. parentActivity must be
     * set, since its resources and strings are used directly.
     */
    public void addAudioToPlaylist(List<PlaylistMediaItem> mediaItems, int position) {
        if (this.konsolePlayer == null) {
            return;
        }

        List<ExoPlayerService.MediaInfos> mediaInfosList = new ArrayList<>();
        Bitmap defaultBitmap = BitmapFactory.decodeResource(this.parentActivity.getResources(), Application.getResourceHelper().getNotificationLargeIcon());
        File storePath = Utils.getCloudantStoreFile(this.parentActivity.getApplicationContext());
        SyncDocumentStore imageStore = new SyncDocumentStore(Constants.IMAGES_STORE_NAME, storePath);
        for (PlaylistMediaItem mediaItem : mediaItems) {
            String itemSubtitleUrl = StringUtils.isNotEmpty(mediaItem.subtitleUrl) ? mediaItem.subtitleUrl : null;

            ExoPlayerService.MediaInfos.Builder builder = new ExoPlayerService.MediaInfos.Builder(mediaItem.url, itemSubtitleUrl);
            builder.needsSeek(true);
            builder.videoPlayerView(this.playerView);
            builder.setPlayerControlView(this.playerControlView);

            if ((this.parentActivity != null) && StringUtils.isNotEmpty(Application.getResourceHelper().getCustomUserAgent(this.parentActivity))) {
                builder.setUserAgent(Application.getResourceHelper().getCustomUserAgent(this.parentActivity));
            }

            builder.tag(mediaItem.tag);
            builder.setPlayBundle(mediaItem.playBundle);
            builder.setMediaActionReceiver(MediaActionReceiver.class);
            // ------- SET MEDIA METADATA FOR NOTIFICATION --------
            if (mediaItem.playBundle != null) {
                String nextItemTitle = mediaItem.playBundle.getString("metaTitle", this.parentActivity.getString(R.string.app_name));
                String nextItemArtist = mediaItem.playBundle.getString("metaArtist", this.parentActivity.getString(R.string.app_name));
                String nextItemImage = mediaItem.playBundle.getString("metaCover", null);
                boolean hasCover = nextItemImage != null && !nextItemImage.isEmpty();
                Bitmap bitmap = defaultBitmap;
                if (StringUtils.isEmpty(nextItemImage)) {
                    hasCover = false;
                } else if (StringUtils.startsWith(nextItemImage, "/")) {
                    Bitmap bitmapFromDocumentStore = getBitmapFromDocumentStore(imageStore, nextItemImage);
                    if (bitmapFromDocumentStore != null) {
                        bitmap = bitmapFromDocumentStore;
                        hasCover = true;
                    }
                }

                ExoPlayerService.MediaMetadata mediaMetadata = new ExoPlayerService.MediaMetadata(
                    nextItemTitle,
                    nextItemArtist,
                    nextItemImage,
                    bitmap,
                    defaultBitmap,
                    hasCover
                );
                builder.setMediaMetadata(mediaMetadata);
            }

            mediaInfosList.add(builder.build());
        }

        // A negative position appends the items, any other value inserts them at that index; an
        // empty list adds nothing.
        if (mediaInfosList.size() > 0) {
            // add to playlist
            if (position < 0) {
                this.konsolePlayer.addItemsToPlaylist(mediaInfosList);
            } else {
                this.konsolePlayer.addItemsToPlaylist(position, mediaInfosList);
            }
        }
    }

    public void removePlaylistItem(int position) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.removePlaylistItem(position);
        }
    }

    public void movePlaylistItem(int fromIndex, int toIndex) {
        if (this.konsolePlayer != null) {
            this.konsolePlayer.movePlaylistItem(fromIndex, toIndex);
        }
    }

    /**
     * An active player is stopped, while an idle one only has its notification hidden; the queue
     * is cleared in both cases.
     */
    public void clearPlaylist(Context context) {
        if (this.konsolePlayer != null) {
            if (this.konsolePlayer.isPlaying() || this.konsolePlayer.isBuffering() || this.konsolePlayer.isLoading()) {
                this.konsolePlayer.stop();
            } else {
                MediaNotification.getInstance().with(context).hide();
            }

            this.konsolePlayer.clearPlaylistQueue();
        }
    }

    /**
     * Strips the ad spot's bundle of tracking, metadata URL and progress keys, and resets current
     * tracking to empty defaults, so trackers and progress saving do not record the ad as the
     * content item.
     */
    public void resetCurrentMetadataAndTrackingDataForAdSpot(ExoPlayerService.MediaInfos adSpot) {
        if (adSpot != null) {
            // remove tracking and metadata values from the ad spot bundle
            adSpot.getPlayBundle().remove("quantyooParameter");
            adSpot.getPlayBundle().remove("matomoParameter");
            adSpot.getPlayBundle().remove("trackingTitle");
            adSpot.getPlayBundle().remove("trackingIVWCategory");
            adSpot.getPlayBundle().remove("metaUrl");
            adSpot.getPlayBundle().remove("rememberLastPos");
        }
        // an empty metaUrl keeps the metadata runnable from updating metaData
        if (currentMetaData != null) {
            currentMetaData.metaUrl = "";
        }
        if (currentTrackingData != null) {
            // Fresh defaults instead of null keep the field accesses in the tracking callbacks
            // valid.
            currentTrackingData = new TrackingData();
        }
    }

    /**
     * Ignores empty URLs and an unbound player; otherwise replaces the current item's URL in
     * place.
     */
    public void updateCurrentMediaInfosUrl(@NonNull String url) {
        if (this.konsolePlayer == null || url.isEmpty()) {
            return;
        }
        ExoPlayerService.MediaInfos mediaInfos = this.konsolePlayer.getCurrentMediaInfos();
        if (mediaInfos != null) {
            mediaInfos.updateUrl(url);
        }
    }

    /**
     * Stores the position only while a fetch on timeline change is pending and the value is
     * positive.
     */
    public void maybeUpdateLastPlayerPositionInUnixMs(long positionInUnixTimeMs) {
        if (this.fetchMetadataOnTimelineChange && positionInUnixTimeMs > 0) {
            this.lastPlayerPositionInUnixTimeMs = positionInUnixTimeMs;
        }
    }

    @Override
    public void onPlayerSeekEvent() {
    }

    @Override
    public void onPlayerSeek(boolean seekForward) {
        // Forward seeks poll metadata 500 ms later; when unbound, the next timeline position
        // callback also triggers an immediate poll. Backward seeks do nothing here.
        if (seekForward) {
            startMetaDataHandler(500);
            if (!isServiceBound()) {
                this.fetchMetadataOnTimelineChange = true;
            }
        }
    }

    @Override
    public void onPlayerBufferEvent() {
        // Unused
    }

    @Override
    public void onPlayerPositionInUnixTimeMs(long positionInUnixTimeMs) {
        // Each timeline update records the position that <timestamp> uses when unbound; a pending
        // fetch request is served at once with delay 0 and then cleared.
        this.lastPlayerPositionInUnixTimeMs = positionInUnixTimeMs;
        if (this.fetchMetadataOnTimelineChange) {
            startMetaDataHandler(0);
            this.fetchMetadataOnTimelineChange = false;
        }
    }

}
