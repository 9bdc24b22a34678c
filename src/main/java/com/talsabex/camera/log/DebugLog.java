/*
 * Wraps android.util.Log. The debug methods write whatever isEnabled says, so callers must check
 * it themselves. String.valueOf turns a null message into the text null.
 */
package com.talsabex.camera.log;

import android.util.Log;

/**
 * Debug logging, on when the "ZCamera" log tag is loggable at DEBUG level.
 */
public class DebugLog {
    private static final String TAG = "ZCamera";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * d, log and print all go through debug.
     */
    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void log(String tag, String msg) { debug(tag, msg); }

    public static void print(String tag, String msg) { debug(tag, msg); }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) { error(tag, msg, null); }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
