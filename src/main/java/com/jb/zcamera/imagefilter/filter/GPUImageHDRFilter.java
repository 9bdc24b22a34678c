/*
 * Tones each colour channel with a fixed curve and adds its difference from a wide blur; alpha is
 * kept. The blur works on a copy taken before any pixel changes.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * A single-shot HDR look: lifts the shadows, holds the highlights and raises local contrast
 * (the difference to a wide blur) by its strength.
 */
public class GPUImageHDRFilter extends GPUImageFilter {
    private final float strength = 0.8f;

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // The radius is a 25th of the shorter side and at least 2, so 1000x750 gives 30.
        int[] blurred = GPUImageGaussianBlurFilter.blur(pixels, width, height, Math.max(2, Math.min(width, height) / 25));
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], b = blurred[i];
            pixels[i] = (c & 0xff000000) | (channel((c >> 16) & 0xff, (b >> 16) & 0xff) << 16)
                    | (channel((c >> 8) & 0xff, (b >> 8) & 0xff) << 8) | channel(c & 0xff, b & 0xff);
        }
    }

    private int channel(int value, int local) {
        float v = value / 255f;
        float toned = v + strength * 0.35f * v * (1f - v) * (1f - v) * 4f - strength * 0.1f * v * v * v;
        // With strength 0.8, value 128 on a flat area gives about 161. A pixel 20 above its blur
        // gains 16 more.
        return clamp(toned * 255f + strength * (value - local));
    }
}
