/*
 * Starts the camera screen with a sticker package name passed as an intent extra.
 */
package com.talsabex.camera.camera;

import android.app.Activity;
import android.content.Intent;

/** Opens the camera. */
public class CameraLauncher {
    /** The camera with the sticker pack of the package to pick stickers from. */
    public static void launchWithSticker(Activity activity, String stickerPackage) {
        // If the camera screen is already in the task, the screens above it are closed and that
        // instance receives this intent instead of a new one starting.
        activity.startActivity(new Intent(activity, MainActivity.class)
                .putExtra("com.jb.zcamera.extra.PACKAGE_NAME", stickerPackage)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
