/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** An item of on-demand video. */
public class Video extends RichMedia {

    Video(Tracker tracker, int playerId, String name) {
        super(tracker, playerId, name, "video", false);
    }
}
