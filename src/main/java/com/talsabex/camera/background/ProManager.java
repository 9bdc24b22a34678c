/*
 * Holds one shared instance created when the class loads and answers which optional features are
 * on; swiping is always allowed.
 */
package com.talsabex.camera.background;

/** The app's optional features: which of them are on. */
public class ProManager {
    private static final ProManager INSTANCE = new ProManager();

    public static ProManager getInstance() {
        return INSTANCE;
    }

    /** Swipes on the camera page (modes, filters, switch camera, parameters). */
    public boolean isSwipeAllowed() {
        return true;
    }
}
