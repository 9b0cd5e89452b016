/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** The visitor's consent; while opted out no hit is sent. */
public class Privacy {

    public enum VisitorMode {
        OptIn,
        OptOut
    }

    private static volatile VisitorMode visitorMode = VisitorMode.OptIn;

    public static void setVisitorMode(VisitorMode mode) {
        visitorMode = mode;
    }

    /** "optin" or "optout". */
    public static String getVisitorModeString() {
        return visitorMode.name().toLowerCase();
    }
}
