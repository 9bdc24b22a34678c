/*
 * Holds a width and a height in pixels; both are set once in the constructor and never change.
 */
package com.talsabex.camera.camera.preview;

/** The size of the camera preview on the screen, in pixels. */
public class PreviewSize {
    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
