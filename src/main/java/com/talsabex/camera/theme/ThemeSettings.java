/*
 * Keeps the theme colours, the random switch and a change stamp in the theme_settings preferences
 * of the current application. Every colour getter first runs pickRandomColors. With random theme
 * on, that method stores a random primary and one of its emphasis colours, at most once per
 * instance. The colour setters bump the stamp that CustomThemeActivity compares on resume.
 */
package com.talsabex.camera.theme;

import android.app.Application;
import android.content.SharedPreferences;

import com.talsabex.camera.CameraApp;

import java.util.ArrayList;
import java.util.Random;

/**
 * The person's theme settings, kept in preferences: the primary and emphasis colours and the
 * random-theme switch. With random theme on, each start of the app picks a new colour pair from
 * ThemeColors.
 */
public class ThemeSettings {
    private static final String PREFS = "theme_settings";
    private static final String KEY_PRIMARY = "primary_color";
    private static final String KEY_EMPHASIS = "emphasis_color";
    private static final String KEY_RANDOM = "random_theme";
    private static final String KEY_STAMP = "theme_stamp";

    private static ThemeSettings sInstance;

    private final Application app;
    /** The random pick is made once per run of the app. */
    private boolean randomPicked;

    private ThemeSettings(Application app) {
        this.app = app;
    }

    public static synchronized ThemeSettings getInstance() {
        // A new instance is made whenever the application object changes. That also resets
        // randomPicked, so the next colour read may pick again.
        if (sInstance == null || sInstance.app != CameraApp.getApplication()) {
            sInstance = new ThemeSettings(CameraApp.getApplication());
        }
        return sInstance;
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(PREFS, 0);
    }

    public boolean isRandomTheme() {
        return prefs().getBoolean(KEY_RANDOM, false);
    }

    public void setRandomTheme(boolean random) {
        // the colours shown now stay for this run; the next start picks new ones
        randomPicked = true;
        prefs().edit().putBoolean(KEY_RANDOM, random).apply();
    }

    public int getPrimaryColor() {
        pickRandomColors();
        return prefs().getInt(KEY_PRIMARY, ThemeColors.DEFAULT_PRIMARY);
    }

    public int getEmphasisColor() {
        pickRandomColors();
        return prefs().getInt(KEY_EMPHASIS, ThemeColors.DEFAULT_EMPHASIS);
    }

    public void setPrimaryColor(int color) {
        // The stamp is read and raised by one in the same edit, so each colour change moves it.
        prefs().edit().putInt(KEY_PRIMARY, color).putInt(KEY_STAMP, getStamp() + 1).apply();
    }

    public void setEmphasisColor(int color) {
        prefs().edit().putInt(KEY_EMPHASIS, color).putInt(KEY_STAMP, getStamp() + 1).apply();
    }

    /** A number that changes whenever the colours or the theme change. */
    int getStamp() {
        return prefs().getInt(KEY_STAMP, 0);
    }

    void touch() {
        prefs().edit().putInt(KEY_STAMP, getStamp() + 1).apply();
    }

    private void pickRandomColors() {
        if (randomPicked) {
            return;
        }
        // The flag is set before the random-theme check, so the pick is tried at most once per
        // instance.
        randomPicked = true;
        if (isRandomTheme()) {
            Random random = new Random();
            ArrayList<Integer> primaries = new ArrayList<Integer>(ThemeColors.colorMap.keySet());
            // Any primary in ThemeColors may be chosen, then any of its four emphasis colours.
            int primary = primaries.get(random.nextInt(primaries.size()));
            int[] row = ThemeColors.colorMap.get(primary);
            // apply() updates the in-memory preferences at once, so the getter's read right after
            // already sees the new pair. The stamp is left as it is.
            prefs().edit().putInt(KEY_PRIMARY, primary)
                    .putInt(KEY_EMPHASIS, row[random.nextInt(row.length)]).apply();
        }
    }
}
