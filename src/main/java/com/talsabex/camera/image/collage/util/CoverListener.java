/*
 * Callback that the cover view calls as it appears and again after it disappears.
 */
package com.talsabex.camera.image.collage.util;

/** Told when the floating cover of a dragged cell shows (true) and when it has gone (false). */
public interface CoverListener {
    void onCoverStateChanged(boolean inCover);
}
