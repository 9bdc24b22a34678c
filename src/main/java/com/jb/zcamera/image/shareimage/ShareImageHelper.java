/*
 * Holds an activity reference from construction until release sets it to null, and calls nothing
 * on it.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;

/**
 * Sharing of pictures from a community list; holds its screen until released.
 */
public class ShareImageHelper {
    private Activity activity;

    public ShareImageHelper(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        activity = null;
    }
}
