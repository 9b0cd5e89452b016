/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** Makes the screens of a tracker. */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name, String chapter1) {
        return new Screen(tracker, name, chapter1);
    }
}
