/*
 * Stores itself in a static field in onCreate, so getApplication returns it from anywhere. Before
 * that call, getApplication returns null.
 */
package com.talsabex.camera;

import android.app.Application;

/**
 * The application: keeps the running instance for code that has no Context at hand.
 */
public class CameraApp extends Application {
    private static CameraApp sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }
}
