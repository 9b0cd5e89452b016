/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** Makes the media players of a tracker, numbered from 1. */
public class MediaPlayers {

    private final Tracker tracker;
    private int lastPlayerId = 0;

    MediaPlayers(Tracker tracker) {
        this.tracker = tracker;
    }

    public synchronized MediaPlayer add() {
        lastPlayerId++;
        return new MediaPlayer(tracker, lastPlayerId);
    }
}
