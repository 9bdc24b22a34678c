/*
 * Stores the screen-lock switch and the background picture list in the screen_lock preferences,
 * read fresh on every call through one shared instance. The picture list is a single string of
 * URIs separated by newlines. setBackgroundBitmaps writes it and getBackgroundUris parses it back.
 */
package com.talsabex.camera.screenlock.setting;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.image.BitmapBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The screen-lock settings, kept in preferences: whether it is on, and its background pictures.
 */
public class ScreenLockSettings {
    private static final String PREFS = "screen_lock";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_BACKGROUNDS = "backgrounds";
    private static final ScreenLockSettings sInstance = new ScreenLockSettings();

    public static ScreenLockSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The preferences come from the application object, so callers
        // need no context.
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

    /** The pictures chosen in the gallery for the lock screen's background. */
    public void setBackgroundBitmaps(ArrayList<BitmapBean> bitmaps) {
        ArrayList<String> uris = new ArrayList<String>();
        for (BitmapBean bean : bitmaps) {
            // A bean's URI wins; without one, its file path becomes a file URI. The stored list
            // replaces any earlier one, and an empty input stores an empty string.
            uris.add(String.valueOf(bean.mUri != null ? bean.mUri : Uri.fromFile(new File(bean.mPath))));
        }
        prefs().edit().putString(KEY_BACKGROUNDS, TextUtils.join("\n", uris)).apply();
    }

    public ArrayList<Uri> getBackgroundUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Splitting the stored string gives one piece per URI. Empty pieces are skipped, so with
        // nothing stored the list comes back empty.
        for (String uri : prefs().getString(KEY_BACKGROUNDS, "").split("\n")) {
            if (!uri.isEmpty()) {
                uris.add(Uri.parse(uri));
            }
        }
        return uris;
    }
}
