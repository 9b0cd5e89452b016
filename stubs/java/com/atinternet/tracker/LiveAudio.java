/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** An item of live audio. */
public class LiveAudio extends RichMedia {

    LiveAudio(Tracker tracker, int playerId, String name) {
        super(tracker, playerId, name, "audio", true);
    }
}
