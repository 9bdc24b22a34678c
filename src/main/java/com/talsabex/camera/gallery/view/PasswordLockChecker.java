package com.talsabex.camera.gallery.view;

import android.content.Context;

import com.talsabex.camera.CameraApp;

/**
 * The app lock: when it is on, the password screens themselves ask for the password again while
 * the private box is locked. It is set on the app lock settings screen.
 */
public class PasswordLockChecker {
    private static final String PREFS = "app_lock";
    private static final String KEY_ENABLED = "enabled";

    public static boolean isLocked() {
        return isAppLockEnabled() && PrivateBoxLock.locked;
    }

    public static boolean isAppLockEnabled() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setAppLockEnabled(boolean enabled) {
        CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }
}
