/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

/** The custom variables of a screen. */
public class CustomVars {

    private final List<CustomVar> vars = new ArrayList<>();

    public CustomVar add(int id, String value, CustomVar.CustomVarType type) {
        CustomVar customVar = new CustomVar(id, value, type);
        vars.add(customVar);
        return customVar;
    }

    List<CustomVar> list() {
        return vars;
    }
}
