/*
 * Static accessors for the app's default SharedPreferences. Typed getters use fixed or
 * caller-given defaults, and typed setters return the value held before the write. A small string
 * set is kept inside one string as '#'-delimited entries. Writes go through apply(), which updates
 * memory at once and writes to disk asynchronously.
 */
package de.pelrivo.webapp.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.apache.commons.lang3.StringUtils;

public class SettingsHelper {

    private static final String TAG = "SettingsHelper";

    /**
     * Fetches the default preferences for the context, so every method here works on that one
     * file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void delete(Context context, String key) {
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
        sharedPreferences.remove(key);
        sharedPreferences.apply();
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Returns -1 when the key is absent, so a stored -1 cannot be told apart from no value.
     */
    public static int getInteger(Context context, String key) {
        return getSharedPreferences(context).getInt(key, -1);
    }

    /**
     * defaultValue must not be null, because it is unboxed for getInt.
     */
    public static int getInteger(Context context, String key, Integer defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return getSharedPreferences(context).getLong(key, -1);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    /**
     * Reads the old value with the -1 default before writing, so a new key returns -1. Example:
     * set(ctx, "n", 5L) followed by set(ctx, "n", 7L) returns 5.
     */
    public static long set(Context context, String key, long value) {
        long existingValue = getLong(context, key);
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
        sharedPreferences.putLong(key, value);
        sharedPreferences.apply();
        return existingValue;
    }

    public static int set(Context context, String key, int value) {
        int existingValue = getInteger(context, key);
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
        sharedPreferences.putInt(key, value);
        sharedPreferences.apply();
        return existingValue;
    }

    /**
     * Returns null when no string was stored before; the boolean overload returns false in that
     * case.
     */
    public static String set(Context context, String key, String value) {
        String existingValue = getString(context, key);
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
        sharedPreferences.putString(key, value);
        sharedPreferences.apply();
        return existingValue;
    }

    public static boolean set(Context context, String key, boolean value) {
        boolean existingValue = getBoolean(context, key);
        SharedPreferences.Editor sharedPreferences = getSharedPreferences(context).edit();
        sharedPreferences.putBoolean(key, value);
        sharedPreferences.apply();
        return existingValue;
    }

    /**
     * adds a string to a '#' separated list
     */
    public static boolean add(Context context, String key, String value) {
        String newValueString;

        // add keeps the list as "#a#b#", with '#' on both sides of every entry, so matching
        // "#value#" finds only whole entries: "#ab#" does not match the value "a". If the value is
        // already present, it returns false without writing.
        String listString = getSharedPreferences(context).getString(key, "");
        if (listString.contains("#" + value + "#")) {
            return false;
        }

        newValueString = listString;
        // An empty list first gets its leading '#'. Adding "a" to "" gives "#a#", and adding "b"
        // then gives "#a#b#".
        if (StringUtils.isEmpty(newValueString)) {
            newValueString += "#";
        }

        newValueString += value + "#";

        set(context, key, newValueString);

        return true;
    }

    public static boolean remove(Context context, String key, String value) {
        String listString = getSharedPreferences(context).getString(key, "");

        if (listString.contains("#" + value + "#")) {
            // Replacing "#b#" with "#" keeps the neighbours delimited, so "#a#b#c#" becomes
            // "#a#c#". Removing the only entry of "#a#" leaves "#", which add later extends to
            // "#b#".
            listString = listString.replace("#" + value + "#", "#");
            set(context, key, listString);
            return true;
        }

        return false;
    }

    /**
     * Tests for a whole entry in the same '#' format; an absent key reads as "".
     */
    public static boolean contains(Context context, String key, String value) {
        String listString = getSharedPreferences(context).getString(key, "");
        return listString.contains("#" + value + "#");
    }
}
