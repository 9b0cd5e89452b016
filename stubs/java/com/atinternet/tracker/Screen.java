/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen view: its hit names the page as "chapter1::chapter2::chapter3::name" (empty chapters left
 * out), the level 2 site as "s2" and each custom variable as "x" + its id.
 */
public class Screen {

    private final Tracker tracker;
    private final String name;
    private final String chapter1;
    private String chapter2;
    private String chapter3;
    private Integer level2;
    private final CustomVars customVars = new CustomVars();

    Screen(Tracker tracker, String name, String chapter1) {
        this.tracker = tracker;
        this.name = name;
        this.chapter1 = chapter1;
    }

    public Screen setLevel2(Integer level2) {
        this.level2 = level2;
        return this;
    }

    public Screen setChapter2(String chapter2) {
        this.chapter2 = chapter2;
        return this;
    }

    public Screen setChapter3(String chapter3) {
        this.chapter3 = chapter3;
        return this;
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public void sendView() {
        StringBuilder page = new StringBuilder();
        for (String part : new String[]{chapter1, chapter2, chapter3, name}) {
            if (part != null && !part.isEmpty()) {
                if (page.length() > 0) {
                    page.append("::");
                }
                page.append(part);
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("p", page.toString());
        params.put("s2", level2 != null ? level2.toString() : null);
        for (CustomVar customVar : customVars.list()) {
            params.put("x" + customVar.id, customVar.value);
        }
        tracker.sendHit(params);
    }
}
