/*
 * Gives every filter one common path. apply copies a bitmap's pixels into a row-major int array
 * and hands it to applyPixels, which subclasses override to change the array in place. It then
 * builds a new bitmap from the array, so the source bitmap is never written.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.Bitmap;

/**
 * The base of the filter engine. OpenGL does not run on this host, so each filter computes its
 * effect on a bitmap's ARGB pixels; this base is the identity (pass-through) filter.
 * A new filter overrides {@link #applyPixels(int[], int, int)}.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Returns a new ARGB_8888 bitmap: this filter's effect on the source's pixels. */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        applyPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Applies the effect in place to row-major ARGB pixels. */
    public void applyPixels(int[] pixels, int width, int height) {
    }

    static int clamp(float value) {
        // Rounds to the nearest level: 127.5 gives 128, -3 gives 0 and 300 gives 255.
        return value < 0f ? 0 : value > 255f ? 255 : (int) (value + 0.5f);
    }

    static int mix(int from, int to, float amount) {
        // Linear blend, clamped: mix(100, 200, 0.25) gives 125. An amount of 0 returns from, and 1
        // returns to.
        return clamp(from + (to - from) * amount);
    }
}
