/*
 * Gives the process one entry point to AT Internet tracking by holding a lazily created singleton
 * that wraps an ATInternetHelper. initATInternetModule must be called with a non-null Bundle
 * before tracking. Until then every call does nothing, and the getters return false. Calling it
 * again replaces the helper along with its tracker and media state.
 */
package de.pelrivo.analytics_atinternet;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public class AnalyticsATInternetManager {
    private ATInternetHelper helper = null;

    private AnalyticsATInternetManager()
    {
    }

    private static AnalyticsATInternetManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AnalyticsATInternetManager getInstance()
    {
        if (instance == null)
        {
            instance = new AnalyticsATInternetManager();
        }

        return instance;
    }

    public void initATInternetModule(Bundle metaData)
    {
        if (metaData != null)
        {
            helper = new ATInternetHelper(metaData);
        }
    }

    public boolean isInitialized()
    {
        if (helper == null)
        {
            return false;
        }

        return helper.isInitalized();
    }

    public boolean getDoNotTrack(Context context)
    {
        if (helper != null) {
            return helper.isOptedOut(context);
        }

        return false;
    }

    public void setDoNotTrack(Context context, boolean doNotTrack)
    {
        if (helper != null) {
            helper.setOptOut(context, doNotTrack);
        }
    }

    public void track(String screenName, String chapter1, String chapter2, String chapter3, HashMap<Integer,String> customVars)
    {
        if (helper != null) {
            helper.trackScreen(screenName, chapter1, chapter2, chapter3, customVars);
        }
    }

    /**
     * A positive rate selects on-demand audio, while zero or a negative rate selects live audio;
     * for example, 128 calls startAudio and 0 calls startLiveAudio. The rate is unboxed for the
     * comparison, so a null rate throws NullPointerException.
     */
    public void startTrackAudio(String name, Integer rate)
    {
        if (helper != null) {
            if (rate > 0) {
                helper.startAudio(name, rate);
            } else {
                helper.startLiveAudio(name);
            }
        }
    }

    public void stopTrackAudio() {
        if (helper != null) {
            helper.stopAudio();
        }
    }

    /**
     * Uses the same rate rule as startTrackAudio, applied to video.
     */
    public void startTrackVideo(String name, Integer rate) {
        if (helper != null) {
            if (rate > 0) {
                helper.startVideo(name, rate);
            } else {
                helper.startLiveVideo(name);
            }
        }
    }

    public void stopTrackVideo()
    {
        if (helper != null) {
            helper.stopVideo();
        }
    }
}
