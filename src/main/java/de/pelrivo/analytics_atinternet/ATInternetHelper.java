/*
 * Wraps the AT Internet tracker to record screen views and audio or video playback. The
 * constructor reads the site settings from a metadata Bundle, then builds a tracker and one media
 * player, and only then marks the helper initialized. Every tracking method first checks isReady,
 * so calls on an unconfigured helper do nothing. Each start method first stops the current item of
 * the same kind, so at most one audio item and one video item are held at a time. Opt-out state is
 * kept in the library's global Privacy visitor mode, not in this object.
 */
package de.pelrivo.analytics_atinternet;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Audio;
import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.LiveAudio;
import com.atinternet.tracker.LiveVideo;
import com.atinternet.tracker.MediaPlayer;
import com.atinternet.tracker.Privacy;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.atinternet.tracker.Video;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ATInternetHelper {
    public static final String SHARED_PREF_KEY_ATI_DO_NOT_TRACK_DEFAULT_SET = "ati_donottrack_set";

    /**
     * Keys looked up in the metadata Bundle passed to the constructor.
     */
    public static final String  ATI_LEVEL_2                         = "atinternet.level2";
    public static final String  ATI_PIXEL_PAGE_DATE                 = "atinternet.pixelpagedate";
    public static final String  ATI_SUBDOMAIN                       = "atinternet.subdomain";
    public static final String  ATI_USE_SECURE_CONNECTION           = "atinternet.subdomain.useSecureConnection";
    public static final String  ATI_SUBDOMAIN_SECURE                = "atinternet.subdomain.secure";
    public static final String  ATI_SIDE_ID                         = "atinternet.siteid";
    public static final String  ATI_CHAPTER_PREFIX                  = "atinternet.chapter.prefix";
    public static final String  ATI_DO_NOT_TRACK_DEFAULT            = "atinternet.donottrack.default";

    private String pixelPageDate = null;
    /**
     * Parsed from the metadata string and applied to every screen and media item as its level-2
     * value.
     */
    private Integer level2 = null;

    private int mediaBitrate = 96;

    /**
     * Becomes true only after both the tracker and the media player exist; it is reported through
     * isInitalized.
     */
    private boolean initialized = false;

    /// Internal ///////////////////////////////
    private Tracker tracker;

    private Video video;
    private LiveVideo liveVideo;

    private Audio audio;
    private LiveAudio liveAudio;

    /**
     * The single player created together with the tracker; every media item is added to it and
     * removed from it.
     */
    private MediaPlayer mediaPlayer;

    ATInternetHelper(Bundle metaData){
        try {
            String siteTrackingSubdomain = metaData.getString(ATI_SUBDOMAIN);
            if (StringUtils.isEmpty(siteTrackingSubdomain)) {
            }

            String secureLoggingSubdomain = metaData.getString(ATI_SUBDOMAIN_SECURE);
            if (StringUtils.isEmpty(secureLoggingSubdomain)) {
            }

            String siteId = metaData.getString(ATI_SIDE_ID);
            if (StringUtils.isEmpty(siteId)) {
            }

            pixelPageDate = metaData.getString(ATI_PIXEL_PAGE_DATE);
            if (StringUtils.isEmpty(pixelPageDate)) {
            }

            // Integer.valueOf throws NumberFormatException on a missing or non-numeric value, such
            // as null or "abc". The catch below then returns before any tracker is created, so
            // initialized stays false.
            String level2String = metaData.getString(ATI_LEVEL_2);
            level2 = Integer.valueOf(level2String);

            boolean useSecureConnection = metaData.getBoolean(ATI_USE_SECURE_CONNECTION, false);

            // A tracker is created only when both the log subdomain and the site id are non-empty;
            // otherwise the helper stays uninitialized without any exception.
            if(StringUtils.isNotEmpty(siteTrackingSubdomain) && StringUtils.isNotEmpty(siteId)) {
                tracker = ATInternet.getInstance().getTracker("defaultTracker", new HashMap<String,Object>() {
                    {
                        put("log", siteTrackingSubdomain);
                        put("logSSL", secureLoggingSubdomain);
                        put("site", siteId);
                        put("secure", useSecureConnection);
                    }
                });

                mediaPlayer = tracker.Players().add();

                initialized = true;
            }
        } catch(Exception err){
            // Any exception during setup is swallowed here. Fields that were already assigned,
            // such as pixelPageDate, keep their values.
            return;
        }
    }


    /**
     * Ready means a tracker exists and a pixel page date was read. An empty date string still
     * counts as ready, because only null is checked.
     */
    private boolean isReady(){
        if (tracker == null)
        {
            return false;
        }

        if (pixelPageDate == null)
        {
            return false;
        }

        return true;
    }

    /**
     * Reads the global visitor mode, so the answer reflects the last setVisitorMode made by any
     * caller. The match against optout ignores case.
     */
    boolean isOptedOut(Context context){
        String currentVisitorMode = Privacy.getVisitorModeString();
        return currentVisitorMode.equalsIgnoreCase("optout");
    }

    /**
     * Builds a screen with chapter1 and level2, adds chapter2 and chapter3 only when they are
     * non-empty, and attaches each custom variable whose value is non-empty. customVars must not
     * be null, because its key set is iterated; for example, {1:"news", 2:""} sends only variable
     * 1.
     */
    void trackScreen(String pageName, String chapter1, String chapter2, String chapter3, HashMap<Integer, String>customVars) {
        if(!isReady()) return;

        Screen screen = tracker.Screens().add(pageName, chapter1).setLevel2(this.level2);

        if (StringUtils.isNotEmpty(chapter2)) {
            screen.setChapter2(chapter2);
        }
        if (StringUtils.isNotEmpty(chapter3)) {
            screen.setChapter3(chapter3);
        }

        for (Integer tmpKey : customVars.keySet()) {
            if(StringUtils.isNotEmpty(customVars.get(tmpKey))){
                screen.CustomVars().add(tmpKey, customVars.get(tmpKey), CustomVar.CustomVarType.App);
            }
        }

        screen.sendView();
    }

    /**
     * Sets the global visitor mode. Passing false sets OptIn explicitly rather than restoring an
     * earlier mode.
     */
    void setOptOut(Context context, boolean optOutTracking) {
        if(optOutTracking) {
            Privacy.setVisitorMode(Privacy.VisitorMode.OptOut);
        } else {
            Privacy.setVisitorMode(Privacy.VisitorMode.OptIn);
        }
    }

    /**
     * Ends any running audio or live audio, adds an on-demand item at the given rate, sends play,
     * then dispatches.
     */
    void startAudio(String name, Integer rate){
        if(!isReady()) return;

        //remove old;
        if(liveAudio != null || audio != null) {
            stopAudio();
        }

        audio = mediaPlayer.Audios().add(name, rate);
        audio.setMediaLevel2(level2);
        SparseIntArray seekEvents = new SparseIntArray();
        seekEvents.append(0, 15);
        audio.sendPlay(seekEvents);
        tracker.dispatch();
    }

    void startLiveAudio(String name){
        if(!isReady()) return;

        //remove old;
        if(liveAudio != null || audio != null) {
            stopAudio();
        }

        liveAudio = mediaPlayer.LiveAudios().add(name);
        liveAudio.setMediaLevel2(level2);

        SparseIntArray seekEvents = new SparseIntArray();
        seekEvents.append(0, 15);
        liveAudio.sendPlay(seekEvents);
    }

    void startLiveVideo(String name){
        if(!isReady()) return;

        //remove old;
        if(liveVideo != null || video != null) {
            stopVideo();
        }

        liveVideo = mediaPlayer.LiveVideos().add(name);
        liveVideo.setMediaLevel2(level2);

        SparseIntArray seekEvents = new SparseIntArray();
        seekEvents.append(0, 15);
        liveVideo.sendPlay(seekEvents);
    }

    void startVideo(String name, Integer rate){
        if(!isReady()) return;

        //remove old;
        if(liveVideo != null || video != null) {
            stopVideo();
        }

        video = mediaPlayer.Videos().add(name, rate);
        video.setMediaLevel2(level2);
        SparseIntArray seekEvents = new SparseIntArray();
        seekEvents.append(0, 15);
        video.sendPlay(seekEvents);
        tracker.dispatch();
    }

    /**
     * Does nothing when no tracker was created.
     */
    void stopAudio() {
        if (mediaPlayer == null) return;

        // Clears the player's audio and live audio lists, then sends stop on the held items. Both
        // references are then dropped, so the next start begins fresh.
        if (mediaPlayer.Audios() != null) {
            mediaPlayer.Audios().removeAll();
        }

        if (mediaPlayer.LiveAudios() != null) {
            mediaPlayer.LiveAudios().removeAll();
        }

        if(liveAudio != null){
            liveAudio.sendStop();
        }

        liveAudio = null;

        if(audio != null){
            audio.sendStop();
        }
        audio = null;
    }

    public boolean isInitalized(){
        return initialized;
    }

    /**
     * Does the same as stopAudio for the video and live video items.
     */
    void stopVideo() {
        if (mediaPlayer == null) return;

        if (mediaPlayer.Videos() != null) {
            mediaPlayer.Videos().removeAll();
        }

        if (mediaPlayer.LiveVideos() != null) {
            mediaPlayer.LiveVideos().removeAll();
        }

        if(video != null){
            video.sendStop();
        }
        video = null;

        if(liveVideo != null){
            liveVideo.sendStop();
        }
        liveVideo = null;
    }
}
