/*
 * Wraps the default SharedPreferences with one getter or setter per flag, and each one names its
 * own key and default. Reads and writes go through four private helpers. A boolean with no stored
 * value falls back to the default given at its getter, and every int falls back to 0. Writes use
 * apply(), so a value set here is seen by the next read in this process at once, while the disk
 * write happens later. Several pairs of methods read the same key.
 */
package com.talsabex.camera.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talsabex.camera.CameraApp;

/**
 * The app's small persistent flags and counters (guides shown, "new" marks, the start page, ...),
 * kept in the default SharedPreferences.
 */
public class PrefUtils {

    /**
     * This is looked up on every call through CameraApp.getApplication(), so the application must
     * exist before any flag is read.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Every int flag reads 0 until it is written, which fixes the starting value of each counter
     * and index.
     */
    private static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // Home page
    public static boolean isTipShown() { return get("pref_home_tip_shown", false); }
    public static void setTipShown(boolean shown) { put("pref_home_tip_shown", shown); }
    /**
     * This defaults to true until it is stored otherwise, unlike isTipShown, which defaults to
     * false.
     */
    public static boolean isTipEnabled() { return get("pref_home_tip_enabled", true); }
    public static int getSpinCount() { return getInt("pref_spin_count"); }
    public static boolean isGuideNeeded() { return get("pref_home_guide_needed", true); }
    public static void setGuideNeeded(boolean needed) { put("pref_home_guide_needed", needed); }

    /** The page MainActivity starts on: 0 = home page, 1 = camera. */
    public static int getHomepageIndex() { return getInt("pref_homepage_index"); }
    public static void setHomepageIndex(int index) { putInt("pref_homepage_index", index); }
    /**
     * On a fresh install no index is stored, so getInt gives 0 and the home page starts. After
     * setHomepageIndex(1) this returns false.
     */
    public static boolean isHomeStartPage() { return getHomepageIndex() == 0; }

    // "New" marks of the settings screen
    public static void setConcernNew(boolean isNew) { put("pref_concern_new", isNew); }
    public static void setSavePathNew(boolean isNew) { put("pref_save_path_new", isNew); }
    public static void setInviteNew(boolean isNew) { put("pref_invite_new", isNew); }

    // Camera
    public static boolean isFilterStoreInHeader() { return get("pref_filter_store_in_header", false); }
    public static boolean isFocusGuideShown() { return get("pref_focus_guide_shown", false); }
    public static void setFocusGuideShown(boolean shown) { put("pref_focus_guide_shown", shown); }
    /**
     * This defaults to true, so the tip stays due until setFirstTipPending(false) is stored. The
     * motion tip below works the same way.
     */
    public static boolean isFirstTipPending() { return get("pref_first_tip_pending", true); }
    public static void setFirstTipPending(boolean pending) { put("pref_first_tip_pending", pending); }
    public static boolean isMotionTipPending() { return get("pref_motion_tip_pending", true); }
    public static void setMotionTipPending(boolean pending) { put("pref_motion_tip_pending", pending); }
    /** Seconds between the shots of a camera collage: 0, 2 or 4. */
    public static int getCollageDelay() { return getInt("pref_collage_delay"); }
    public static void setCollageDelay(int seconds) { putInt("pref_collage_delay", seconds); }
    public static boolean isCollageSwitchOn() { return get("pref_collage_switch", false); }
    public static void setCollageSwitchOn(boolean on) { put("pref_collage_switch", on); }
    public static boolean isFilterStoreDialogShown() { return get("pref_filter_store_dialog_shown", false); }
    public static void setFilterStoreDialogShown(boolean shown) { put("pref_filter_store_dialog_shown", shown); }
    public static int getAdShowCount() { return getInt("pref_ad_show_count"); }

    // Editor and collage
    /** The editor's guide overlay; dismissing it turns it off. */
    public static boolean isShowGuide() { return get("pref_edit_guide", true); }
    /**
     * Reads the same key and default as isShowGuide.
     */
    public static boolean shouldShowGuide() { return isShowGuide(); }
    public static void setShowGuide(boolean show) { put("pref_edit_guide", show); }
    public static boolean isMagazineNew() { return get("pref_magazine_new", true); }
    public static void setMagazineNew(boolean isNew) { put("pref_magazine_new", isNew); }
    public static boolean isBeautyNew() { return get("pref_beauty_new", true); }
    public static void setBeautyNew(boolean isNew) { put("pref_beauty_new", isNew); }
    public static boolean isShowBeautyHint() { return get("pref_beauty_hint", true); }
    public static void setShowBeautyHint(boolean show) { put("pref_beauty_hint", show); }

    /** How many pictures the editors have saved. */
    public static int getSaveCount() { return getInt("pref_save_count"); }
    /**
     * Returns the same value as getSaveCount.
     */
    public static int getSaveTimes() { return getSaveCount(); }
    /** Called with the count read before a save: stores one more. */
    public static void updateSaveCount(int count) { putInt("pref_save_count", count + 1); }
    /**
     * This is kept under its own key and does not change the save count.
     */
    public static void setLastSaveTimes(int times) { putInt("pref_last_save_times", times); }

    // Gallery
    public static boolean shouldShowLongPressTip() { return get("pref_long_press_tip", true); }
    public static void setShowLongPressTip(boolean show) { put("pref_long_press_tip", show); }

    // Store
    public static boolean hasShownExitSubscription() { return get("pref_exit_subscription_shown", false); }
    public static void setExitSubscriptionShown(boolean shown) { put("pref_exit_subscription_shown", shown); }
    /**
     * Defaults to true when the key was never written.
     */
    public static boolean isExitSubscriptionEnabled() { return get("pref_exit_subscription_enabled", true); }
    /**
     * Stored as a long under its own key; the unit is whatever the caller passes.
     */
    public static void setExitSubscriptionTime(long time) { prefs().edit().putLong("pref_exit_subscription_time", time).apply(); }
}
