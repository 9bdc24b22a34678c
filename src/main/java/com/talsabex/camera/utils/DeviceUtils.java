/*
 * Answers capability questions from the running API level, except shouldHideLockScreen, which is a
 * constant.
 */
package com.talsabex.camera.utils;

import android.os.Build;

/**
 * What this device can do.
 */
public class DeviceUtils {

    /** Filtered video and motion capture record a GL surface through MediaCodec (API 18+). */
    public static boolean supportsVideoFilter() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Shares the video filter's API gate.
     */
    public static boolean supportsMotionCapture() {
        return supportsVideoFilter();
    }

    /** Taking a still while recording needs the camera's video snapshot (API 14+). */
    public static boolean isVideoSnapshotDisabled() {
        return Build.VERSION.SDK_INT < 14;
    }

    /** The lock-screen feature shows its screen over the keyguard, which every supported version allows. */
    public static boolean shouldHideLockScreen() {
        // Always false, so callers never take the hiding branch.
        return false;
    }
}
