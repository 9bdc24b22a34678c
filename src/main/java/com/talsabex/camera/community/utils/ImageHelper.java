/*
 * Binds network images to views for one activity by passing each URL and view to the shared image
 * loader.
 */
package com.talsabex.camera.community.utils;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows community pictures in a screen's views.
 */
public class ImageHelper {
    private final Activity activity;

    public ImageHelper(Activity activity) {
        this.activity = activity;
    }

    public void display(String url, ImageView view) {
        ImageLoaderHolder.getInstance().load(activity, url, view);
    }
}
