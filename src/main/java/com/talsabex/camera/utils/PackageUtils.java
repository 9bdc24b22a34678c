package com.talsabex.camera.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks for other apps on the device.
 */
public class PackageUtils {
    public static final String GO_SPEED_PACKAGE = "com.gto.zero.zboost";

    public static boolean isGoSpeedInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GO_SPEED_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
