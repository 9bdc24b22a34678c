/*
 * Keeps camera options and purchase flags as named entries in the app's default SharedPreferences,
 * reached through the application object. Boolean flags go through one private reader and writer,
 * so every flag reads false until it is first set. The save path and self-timer are stored as
 * strings. Several purchase getters are aliases that read the same key as another getter, so both
 * always agree.
 */
package com.talsabex.camera.camera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talsabex.camera.CameraApp;

import java.io.File;

/**
 * The camera's settings and the purchase state, kept in the default SharedPreferences. The
 * purchase flags are written only by the purchase flow; they are false until something is bought.
 */
public class CameraSettings {

    /**
     * Looked up again on every call from the application context, so no activity or instance needs
     * to be kept.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    /**
     * A key that was never written reads false, so a fresh install starts with every option off
     * and nothing bought.
     */
    private static boolean get(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory values at once, so a get right after sees the new value, while
     * the disk write finishes in the background.
     */
    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The folder photos and videos are saved to: the chosen one, or "Camera" in the app's external files dir. */
    public static String getSavePath() {
        // The fallback is worked out on each call and never stored, so setting a path and later
        // clearing the key brings the default back.
        String path = prefs().getString("pref_save_path", null);
        if (path == null) {
            path = new File(CameraApp.getApplication().getExternalFilesDir(null), "Camera").getAbsolutePath();
        }
        return path;
    }

    public static void setSavePath(String path) {
        prefs().edit().putString("pref_save_path", path).apply();
    }

    /** Self-timer seconds: "0", "3", "5" or "10". */
    public static String getTimerValue() { return prefs().getString("pref_timer", "0"); }
    /**
     * Stored as given, with no check against the allowed values.
     */
    public static void setTimerValue(String seconds) { prefs().edit().putString("pref_timer", seconds).apply(); }

    public static boolean isHdrOn() { return get("pref_hdr"); }
    public static void setHdrOn(boolean on) { put("pref_hdr", on); }
    public static boolean isLightOn() { return get("pref_light"); }
    public static void setLightOn(boolean on) { put("pref_light", on); }
    public static boolean isSquareRatio() { return get("pref_ratio_square"); }
    public static void setSquareRatio(boolean on) { put("pref_ratio_square", on); }
    public static boolean isThreeFourRatio() { return get("pref_ratio_three_four"); }
    public static void setThreeFourRatio(boolean on) { put("pref_ratio_three_four", on); }
    public static boolean isTouchCapture() { return get("pref_touch_capture"); }
    public static void setTouchCapture(boolean on) { put("pref_touch_capture", on); }
    public static boolean isPositionEnabled() { return get("pref_position"); }
    public static void setPositionEnabled(boolean on) { put("pref_position", on); }

    // Purchase state
    public static boolean isVip() { return get("pref_vip"); }
    /**
     * Reads the same key as isVip, so the two can never differ.
     */
    public static boolean isProPurchased() { return isVip(); }
    public static boolean isAllUnlocked() { return get("pref_all_unlocked"); }
    public static boolean isFilterBought() { return get("pref_filter_bought"); }
    /**
     * Same key as isFilterBought.
     */
    public static boolean isFiltersPurchased() { return isFilterBought(); }
    public static boolean isFilterUnlocked() { return get("pref_filter_unlocked"); }
    public static boolean isAdsRemoved() { return get("pref_ads_removed"); }
    /**
     * Same key as isAdsRemoved.
     */
    public static boolean isAdFree() { return isAdsRemoved(); }
    // written by the purchase flow (vip.InappPurchaser) for what the store says is owned
    public static void setVip(boolean on) { put("pref_vip", on); }
    public static void setFilterBought(boolean on) { put("pref_filter_bought", on); }
    public static void setAdsRemoved(boolean on) { put("pref_ads_removed", on); }
}
