/*
 * Receives the frame Drawable once the user has picked it.
 */
package com.talsabex.camera.image.photoframe;

import android.graphics.drawable.Drawable;

/**
 * Told the frame the user picked.
 */
public interface FrameDrawableListener {
    void onFrameLoaded(Drawable drawable);
}
