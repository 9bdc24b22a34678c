/*
 * Stores the current theme package and dark flag in ThemeSettings' preferences, through one shared
 * instance. Applying a theme bumps ThemeSettings' stamp, and CustomThemeActivity screens compare
 * that stamp on resume.
 */
package com.talsabex.camera.theme;

/**
 * The theme in use: the default theme (the app's own look, coloured with the person's theme
 * colours) or a theme from the store, named by its package.
 */
public class ThemeManager {
    public static final String DEFAULT_THEME = "default";
    private static final String KEY_THEME = "current_theme";
    private static final String KEY_DARK = "dark_theme";

    private static final ThemeManager sInstance = new ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    public String getCurrentTheme() {
        // With nothing stored, the default theme is in use.
        return ThemeSettings.getInstance().prefs().getString(KEY_THEME, DEFAULT_THEME);
    }

    /** Applies a theme; open screens repaint when they come back to the front. */
    public void setCurrentTheme(String packageName, boolean dark) {
        ThemeSettings.getInstance().prefs().edit().putString(KEY_THEME, packageName)
                .putBoolean(KEY_DARK, dark).apply();
        // The stamp is bumped after both values are written, so a resuming screen sees the new
        // theme and dark flag together.
        ThemeSettings.getInstance().touch();
    }

    public boolean isDefaultTheme() {
        return DEFAULT_THEME.equals(getCurrentTheme());
    }

    public boolean isDarkTheme() {
        return ThemeSettings.getInstance().prefs().getBoolean(KEY_DARK, false);
    }
}
