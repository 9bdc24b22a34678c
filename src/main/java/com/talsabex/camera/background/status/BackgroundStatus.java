/*
 * Asks the system ActivityManager, reached through the application object, whether the device
 * counts as low-RAM; if the service is missing, the device counts as unrestricted and false is
 * returned.
 */
package com.talsabex.camera.background.status;

import android.app.ActivityManager;
import android.content.Context;

import com.talsabex.camera.CameraApp;

/**
 * Whether the device runs the app restricted (a low-memory device): such devices get the plain,
 * small screens.
 */
public class BackgroundStatus {

    public static boolean isRestricted() {
        ActivityManager am = (ActivityManager) CameraApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
