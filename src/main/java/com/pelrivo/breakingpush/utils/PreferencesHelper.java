/*
 * Each with() call wraps the same private preferences file, so values written through one helper
 * read back through any other. Maps and int lists are whole strings: every change reads the
 * string, edits it in memory and writes it all back. Writes use apply.
 */
package com.pelrivo.breakingpush.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The push library's own preferences: plain values, string maps (stored as JSON) and int lists
 * (stored comma-separated).
 */
public class PreferencesHelper {

    /**
     * Every helper opens this one file name; changing it would orphan all stored values.
     */
    private static final String PREFERENCES_NAME = "breakingpush";

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper with(Context context) {
        return new PreferencesHelper(context);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Never null: an absent map reads as an empty one.
     */
    public Map<String, String> getStringMap(String key) {
        // An absent key gives a null string, and Gson returns null for it. The returned map is a
        // fresh object, so edits stay local until putStringMap.
        Map<String, String> map = new Gson().fromJson(getString(key), new TypeToken<HashMap<String, String>>() {}.getType());
        return map != null ? map : new HashMap<String, String>();
    }

    public void putStringMap(String key, Map<String, String> map) {
        putString(key, new Gson().toJson(map));
    }

    /**
     * Rewrites the whole stored map: {"a":"1"} updated with key b and value 2 is stored as
     * {"a":"1","b":"2"}. An existing key is overwritten.
     */
    public void updateStringMap(String mapKey, String key, String value) {
        Map<String, String> map = getStringMap(mapKey);
        map.put(key, value);
        putStringMap(mapKey, map);
    }

    /**
     * Never null: an absent list reads as an empty one.
     */
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        // StringUtils.split drops empty tokens, so "" reads as [] and "1,,2" as [1, 2]. A
        // non-numeric item makes Integer.valueOf throw NumberFormatException.
        for (String item : StringUtils.split(getString(key, ""), ',')) {
            list.add(Integer.valueOf(item));
        }
        return list;
    }

    public void addToListInt(String key, int value) {
        ArrayList<Integer> list = getListInt(key);
        // Duplicates are kept: "3,5" with 5 added becomes "3,5,5".
        list.add(value);
        putString(key, StringUtils.join(list, ","));
    }

    /**
     * Removes the value itself, not the entry at that index.
     */
    public void removeFromListInt(String key, int value) {
        ArrayList<Integer> list = getListInt(key);
        // Only the first occurrence goes, so "3,5,5" without 5 becomes "3,5". An absent value
        // leaves the list unchanged but still rewrites it.
        list.remove(Integer.valueOf(value));
        putString(key, StringUtils.join(list, ","));
    }
}
