package com.talsabex.camera.screenlock.setting;

import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

/**
 * The screen-lock settings, kept in preferences: whether it is on.
 */
public class ScreenLockSettings {
    private static final String PREFS = "screen_lock";
    private static final String KEY_ENABLED = "enabled";
    private static final ScreenLockSettings sInstance = new ScreenLockSettings();

    public static ScreenLockSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, 0);
    }

    /** The screen lock needs nothing from the device beyond what the app already runs on. */
    public boolean isSupported() {
        return true;
    }

    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
