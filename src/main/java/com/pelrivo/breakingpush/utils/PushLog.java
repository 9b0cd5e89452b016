package com.pelrivo.breakingpush.utils;

import android.util.Log;

/**
 * Logging of the push library; messages below the level set from the log level meta-data
 * (android.util.Log priorities, INFO by default) are left out.
 */
public class PushLog {

    /**
     * Compared with android.util.Log priorities: a message is written when its own level is at or
     * above this one, so with the INFO (4) default, WARN (5) and ERROR (6) pass and DEBUG (3) does
     * not.
     */
    private static int logLevel = Log.INFO;

    /**
     * Log.ASSERT or higher silences every method here; Log.VERBOSE lets all through.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (logLevel <= Log.ERROR) Log.e(tag, msg, throwable);
    }
}
