/*
 * Reads and writes app-wide switches and source values in a private preferences file named
 * "config". It reopens the file through the application on every call, so no handle is kept
 * between calls.
 */
package com.talsabex.camera.config;

import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/**
 * Configuration values (switches and sources) kept in their own SharedPreferences file.
 */
public class ConfigManager {

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("config", 0);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putValue(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * Booleans keep their type. Any other value, null included, is stored as its String.valueOf
     * text, so a stored number can only be read back through getString.
     */
    public static void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            prefs().edit().putString(key, String.valueOf(value)).apply();
        }
    }

    /** Never null: "" when unset. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
