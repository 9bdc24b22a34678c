/*
 * Builds a 256-entry table from the control points, then maps each pixel's red, green and blue
 * through it, keeping alpha. Setting new points rebuilds the table in place.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.PointF;

/**
 * A tone curve on the red, green and blue values: control points (0..1 in, 0..1 out) joined by
 * straight lines; the default curve leaves the picture as it is.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {
    private final int[] curve = new int[256];

    public GPUImageToneCurveFilter() {
        setRgbCompositeControlPoints(new PointF[]{new PointF(0, 0), new PointF(1, 1)});
    }

    /** Points sorted by x, from x 0 to x 1. */
    public void setRgbCompositeControlPoints(PointF[] points) {
        int k = 0;
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            // Needs at least two points. k stops at the last segment, so x beyond the final point
            // extrapolates along that segment and is then clamped.
            while (k < points.length - 2 && x > points[k + 1].x) {
                k++;
            }
            PointF a = points[k], b = points[k + 1];
            float t = b.x == a.x ? 0 : (x - a.x) / (b.x - a.x);
            // Example with (0,0), (0.5,0.6), (1,1): input 64 maps to 77.
            curve[i] = clamp((a.y + (b.y - a.y) * t) * 255);
        }
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (curve[(c >> 16) & 0xff] << 16) | (curve[(c >> 8) & 0xff] << 8) | curve[c & 0xff];
        }
    }
}
