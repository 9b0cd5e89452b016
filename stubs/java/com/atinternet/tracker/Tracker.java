/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds hits and sends them to the collector: "log" (or "logSSL" when "secure" is true) is the
 * collector's base URL, or its host when it has no scheme; hits go to its path "hit" with the site
 * id as "s". Hits that fail are kept and sent again by {@link #dispatch()}; no hit is sent while the
 * visitor has opted out.
 */
public class Tracker {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final Map<String, Object> config = new HashMap<>();
    private final List<HttpUrl> pendingHits = new ArrayList<>();
    private final Screens screens = new Screens(this);
    private final MediaPlayers players = new MediaPlayers(this);

    Tracker() {
    }

    synchronized void setConfig(Map<String, Object> newConfig) {
        config.clear();
        config.putAll(newConfig);
    }

    public Screens Screens() {
        return screens;
    }

    public MediaPlayers Players() {
        return players;
    }

    /** Sends the hits that could not be sent before. */
    public void dispatch() {
        List<HttpUrl> hits;
        synchronized (pendingHits) {
            hits = new ArrayList<>(pendingHits);
            pendingHits.clear();
        }
        for (HttpUrl hit : hits) {
            send(hit);
        }
    }

    /** Builds the hit of these parameters and sends it. */
    void sendHit(Map<String, String> params) {
        if (Privacy.getVisitorModeString().equalsIgnoreCase("optout")) {
            return;
        }
        HttpUrl collector = collectorUrl();
        if (collector == null) {
            return;
        }
        HttpUrl.Builder builder = collector.newBuilder().addPathSegment("hit")
                .addQueryParameter("s", String.valueOf(config.get("site")));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(builder.build());
    }

    private synchronized HttpUrl collectorUrl() {
        boolean secure = Boolean.TRUE.equals(config.get("secure"));
        Object log = secure ? config.get("logSSL") : config.get("log");
        if (log == null || log.toString().isEmpty()) {
            return null;
        }
        String base = log.toString();
        if (!base.contains("://")) {
            base = (secure ? "https://" : "http://") + base;
        }
        return HttpUrl.parse(base);
    }

    private void send(HttpUrl hit) {
        HTTP_CLIENT.newCall(new Request.Builder().url(hit).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                keep(hit);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    keep(hit);
                }
                response.close();
            }
        });
    }

    private void keep(HttpUrl hit) {
        synchronized (pendingHits) {
            pendingHits.add(hit);
        }
    }
}
