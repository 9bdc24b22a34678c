/*
 * Every statistics call goes through one private method that writes a single INFO log line under
 * the tag EventTracker, so nothing is stored or sent. The public methods differ only in how many
 * strings they pass on. Ints are turned into text first, page shows become the fixed key
 * page_show, and the upload and stat-page variants delegate to their logging counterparts.
 */
package com.talsabex.camera.background.pro;

import android.util.Log;

/**
 * The app's usage statistics. No statistics server can be reached here, so each event is only
 * written to the log. The many method names are the ones the screens use; they all record an
 * event by key, with an optional value.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    /**
     * isLoggable is checked first, so the string is not built when INFO logging is off for the
     * tag. With no values the line is just the key; otherwise Arrays.toString appends them, so key
     * "save" with value "jpg" logs as "save [jpg]".
     */
    private static void record(String key, String... values) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, key + (values.length == 0 ? "" : " " + java.util.Arrays.toString(values)));
        }
    }

    public static void logEvent(String key) { record(key); }

    public static void logEventWithValue(String key, String value) { record(key, value); }

    /**
     * The position is joined to an empty string to make it a String, so entrance "home" and
     * position 3 log as key [home, 3].
     */
    public static void logEventWithValue(String key, String entrance, int position) { record(key, entrance, "" + position); }

    public static void logClick(String key) { record(key); }

    public static void logState(String page) { record("page_show", page); }

    public static void logCheckEvent(String key) { record(key); }

    public static void logTabEvent(String key, String entrance, int position) { record(key, entrance, "" + position); }

    public static void logStoreEvent(String key, String pkg, String storeEntrance, String type, String position,
                                     String tab, String moreEntrance, String detail) {
        record(key, pkg, storeEntrance, type, position, tab, moreEntrance, detail);
    }

    /**
     * Only forwards to logStoreEvent, so the eight fields reach the log in the same order.
     */
    public static void uploadStoreEvent(String key, String pkg, String storeEntrance, String type, String position,
                                        String tab, String moreEntrance, String detail) {
        logStoreEvent(key, pkg, storeEntrance, type, position, tab, moreEntrance, detail);
    }

    public static void count(String key) { record(key); }

    public static void countWithValue(String key, String value) { record(key, value); }

    public static void statClick(String key) { record(key); }

    public static void statClickWithValue(String key, String value) { record(key, value); }

    public static void statCustom(String key) { record(key); }

    public static void statCustomWithValue(String key, String value) { record(key, value); }

    public static void statPageShow(String page) { logState(page); }

    public static void track(String key) { record(key); }

    public static void trackClick(String key) { record(key); }

    public static void trackClickWithValue(String key, String value) { record(key, value); }

    public static void trackCustom(String key) { record(key); }

    public static void trackCustomWithValue(String key, String value) { record(key, value); }

    public static void trackEvent(String key) { record(key); }

    public static void trackEventValue(String key, String value) { record(key, value); }

    public static void trackStat(String key, String entrance, int position) { record(key, entrance, "" + position); }
}
