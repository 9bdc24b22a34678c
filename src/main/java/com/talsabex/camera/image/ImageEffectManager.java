/*
 * One process-wide on/off flag behind a singleton; volatile so that a change made on one thread is
 * seen by the others.
 */
package com.talsabex.camera.image;

/**
 * Whether the camera's picture effects (HDR, vignette, tilt-shift) are computed on the shots:
 * on for photos, off while the camera records video or motion clips.
 */
public class ImageEffectManager {
    private static final ImageEffectManager INSTANCE = new ImageEffectManager();
    private volatile boolean enabled = true;

    public static ImageEffectManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
