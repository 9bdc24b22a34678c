/*
 * Color_view calls it after each stroke ends, and on undo, reset and create.
 */
package com.talsabex.camera.image.hair;

/**
 * Told the number of strokes whenever it changes.
 */
public interface StrokeChangeListener {
    void onStrokeChanged(int lineCount);
}
