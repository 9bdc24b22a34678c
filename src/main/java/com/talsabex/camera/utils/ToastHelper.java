/*
 * One shared instance shows short toasts from string resources. Using the application as the
 * context lets callers that have no activity show them.
 */
package com.talsabex.camera.utils;

import android.widget.Toast;

import com.talsabex.camera.CameraApp;

/**
 * Shows short toasts from anywhere, with the application as context.
 */
public class ToastHelper {
    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper getInstance() {
        return INSTANCE;
    }

    public void show(int resId) {
        Toast.makeText(CameraApp.getApplication(), resId, Toast.LENGTH_SHORT).show();
    }
}
