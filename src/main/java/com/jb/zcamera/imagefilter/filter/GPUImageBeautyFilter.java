/*
 * Blends each pixel towards a blurred copy, by a weight that falls as their colour difference
 * grows. It then brightens all three channels by one factor and keeps alpha.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * Skin smoothing for the beauty camera: each pixel moves towards its blurred neighbourhood where
 * the two are close (smooth skin) and keeps its value at edges; then a slight brightening.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {
    /** Strength (0..1) of the smoothing and brightening. */
    private final float level = 0.7f;

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // The blur radius is a hundredth of the shorter side, at least 1: 10 for 1080x1920.
        int[] blurred = GPUImageGaussianBlurFilter.blur(pixels, width, height, Math.max(1, Math.min(width, height) / 100));
        float lift = 1f + 0.12f * level;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], b = blurred[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
            int diff = Math.abs(r - ((b >> 16) & 0xff)) + Math.abs(g - ((b >> 8) & 0xff)) + Math.abs(bl - (b & 0xff));
            // diff is the summed channel distance. A diff of 0 gives t = 0.7, 45 gives 0.35, and
            // 90 or more gives 0, so edges stay sharp. lift is 1.084.
            float t = level * Math.max(0f, 1f - diff / 90f);
            pixels[i] = (c & 0xff000000) | (clamp(mix(r, (b >> 16) & 0xff, t) * lift) << 16)
                    | (clamp(mix(g, (b >> 8) & 0xff, t) * lift) << 8) | clamp(mix(bl, b & 0xff, t) * lift);
        }
    }
}
