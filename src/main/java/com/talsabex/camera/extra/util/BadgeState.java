/*
 * Reads and writes badge flags in the shared PrefUtils preferences, one key per badge, fetching
 * the preferences again on each call. Flags default to off, picture URLs to null and the store
 * type to 1, so an untouched install shows no badges. Only the store, community and tab flags have
 * setters here; the extra-icon flags are read only.
 */
package com.talsabex.camera.extra.util;

import android.content.SharedPreferences;

import com.talsabex.camera.utils.PrefUtils;

/**
 * The "new" badges the app shows: on the home page's store and community buttons, the red dot
 * on a store tab, and the camera's extra icons. Kept in the preferences; set when new content
 * is announced.
 */
public class BadgeState {

    private static SharedPreferences prefs() {
        return PrefUtils.prefs();
    }

    public static boolean hasStoreBadge() { return prefs().getBoolean("badge_store", false); }
    /**
     * apply writes the file in the background but updates the in-memory values at once, so a read
     * right after a write sees the new value.
     */
    public static void setStoreBadge(boolean show) { prefs().edit().putBoolean("badge_store", show).apply(); }
    /** The picture shown on the store button. */
    public static String storeBadgeUrl() { return prefs().getString("badge_store_url", null); }
    /** The store type the badge leads to (1 filter, 2 sticker, 3 theme, 4 pip). */
    public static int storeBadgeType() { return prefs().getInt("badge_store_type", 1); }

    public static boolean hasCommunityBadge() { return prefs().getBoolean("badge_community", false); }
    public static void setCommunityBadge(boolean show) { prefs().edit().putBoolean("badge_community", show).apply(); }
    public static String communityBadgeUrl() { return prefs().getString("badge_community_url", null); }

    /** The red dot on the store tab getTabIndex() (0 filter .. 3 pip). */
    public static boolean isShowing() { return prefs().getBoolean("badge_tab", false); }
    public static void setShowing(boolean show) { prefs().edit().putBoolean("badge_tab", show).apply(); }
    /**
     * Defaults to tab 0 when no index has been saved.
     */
    public static int getTabIndex() { return prefs().getInt("badge_tab_index", 0); }

    /** The camera's extra-content icons: shown, and highlighted as new. */
    public static boolean isExtraEnabled() { return prefs().getBoolean("badge_extra", false); }
    public static boolean isExtraHighlighted() { return prefs().getBoolean("badge_extra_new", false); }
}
