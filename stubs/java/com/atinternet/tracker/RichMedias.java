/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The items of one kind (audio, live audio, video, live video) of a media player. */
public class RichMedias<T extends RichMedia> {

    private final Function<String, T> factory;
    private final List<T> items = new ArrayList<>();

    RichMedias(Function<String, T> factory) {
        this.factory = factory;
    }

    /** A live item, or an item of unknown duration. */
    public T add(String name) {
        T item = factory.apply(name);
        items.add(item);
        return item;
    }

    /** An on-demand item of this duration. */
    public T add(String name, Integer duration) {
        T item = add(name);
        item.duration = duration;
        return item;
    }

    public void removeAll() {
        items.clear();
    }
}
