/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An audio or video item. Its hits carry "type" (audio/video), "m6" (live/clip), "plyr" (player
 * number), "p" (name), "a" (play/refresh/stop), "m1" (duration) and "s2" (level 2 site). After a play
 * hit it sends refresh hits: the array given to {@link #sendPlay(SparseIntArray)} maps the minute of
 * playback from which an interval applies to that interval in seconds.
 */
public abstract class RichMedia {

    private final Tracker tracker;
    private final int playerId;
    private final String name;
    private final String type;
    private final boolean live;
    Integer duration;
    private Integer level2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SparseIntArray refreshIntervals;
    private long playStartedAt;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            send("refresh");
            scheduleRefresh();
        }
    };

    RichMedia(Tracker tracker, int playerId, String name, String type, boolean live) {
        this.tracker = tracker;
        this.playerId = playerId;
        this.name = name;
        this.type = type;
        this.live = live;
    }

    public RichMedia setMediaLevel2(Integer level2) {
        this.level2 = level2;
        return this;
    }

    public void sendPlay(SparseIntArray refreshIntervals) {
        handler.removeCallbacks(refresh);
        this.refreshIntervals = refreshIntervals;
        this.playStartedAt = SystemClock.elapsedRealtime();
        send("play");
        scheduleRefresh();
    }

    public void sendStop() {
        handler.removeCallbacks(refresh);
        send("stop");
    }

    private void scheduleRefresh() {
        if (refreshIntervals == null) {
            return;
        }
        long minutes = (SystemClock.elapsedRealtime() - playStartedAt) / 60000;
        int seconds = 0;
        for (int i = 0; i < refreshIntervals.size(); i++) {
            if (refreshIntervals.keyAt(i) <= minutes) {
                seconds = refreshIntervals.valueAt(i);
            }
        }
        if (seconds > 0) {
            handler.postDelayed(refresh, seconds * 1000L);
        }
    }

    private void send(String action) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        params.put("m6", live ? "live" : "clip");
        params.put("plyr", String.valueOf(playerId));
        params.put("p", name);
        params.put("a", action);
        params.put("m1", duration != null ? duration.toString() : null);
        params.put("s2", level2 != null ? level2.toString() : null);
        tracker.sendHit(params);
    }
}
