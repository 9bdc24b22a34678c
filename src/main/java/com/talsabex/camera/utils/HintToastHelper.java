/*
 * Keeps one eagerly created instance, so all callers share the same ToastHelper object.
 */
package com.talsabex.camera.utils;

/**
 * Shows hint toasts (a tool's limits) from anywhere.
 */
public class HintToastHelper extends ToastHelper {
    private static final HintToastHelper INSTANCE = new HintToastHelper();

    public static HintToastHelper getInstance() {
        return INSTANCE;
    }
}
