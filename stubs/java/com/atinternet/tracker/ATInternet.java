/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import java.util.HashMap;
import java.util.Map;

/** Entry point: one tracker per name. */
public class ATInternet {

    private static final ATInternet INSTANCE = new ATInternet();

    private final Map<String, Tracker> trackers = new HashMap<>();

    public static ATInternet getInstance() {
        return INSTANCE;
    }

    /** The tracker of this name, configured with the given settings (log, logSSL, site, secure). */
    public synchronized Tracker getTracker(String name, HashMap<String, Object> config) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker();
            trackers.put(name, tracker);
        }
        tracker.setConfig(config);
        return tracker;
    }
}
