/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** One custom variable of a hit. */
public class CustomVar {

    public enum CustomVarType {
        App
    }

    final int id;
    final String value;

    CustomVar(int id, String value, CustomVarType type) {
        this.id = id;
        this.value = value;
    }
}
