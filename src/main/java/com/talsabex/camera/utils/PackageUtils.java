/*
 * Answers whether the package named by GO_SPEED_PACKAGE is installed by passing that name to
 * ShareImageTools.getAppIsInstalled.
 */
package com.talsabex.camera.utils;

import android.content.Context;

import com.jb.zcamera.image.shareimage.ShareImageTools;

/**
 * Checks for other apps on the device.
 */
public class PackageUtils {
    public static final String GO_SPEED_PACKAGE = "com.gto.zero.zboost";

    public static boolean isGoSpeedInstalled(Context context) {
        return ShareImageTools.getAppIsInstalled(context, GO_SPEED_PACKAGE);
    }
}
