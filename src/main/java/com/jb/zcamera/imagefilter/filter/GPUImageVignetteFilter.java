/*
 * Scales each pixel's colour channels, but not alpha, by a factor that falls with distance from
 * the centre. The distance is a fraction of the half diagonal, so the corners sit at 1.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * Darkens the picture towards its corners: no change inside start, full darkness from end,
 * as fractions of the half diagonal from the centre.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final float start = 0.45f;
    private final float end = 1.0f;

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        float cx = width / 2f, cy = height / 2f;
        float half = (float) Math.sqrt(cx * cx + cy * cy);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot(x - cx, y - cy) / half;
                if (d <= start) {
                    continue;
                }
                float t = Math.min(1f, (d - start) / (end - start));
                // Smoothstep falloff: at d 0.725, t is 0.275/0.55 = 0.5 and keep is 0.5, so red
                // 200 becomes 100. The corners get keep 0, which is black.
                float keep = 1f - t * t * (3f - 2f * t);
                int i = y * width + x;
                int c = pixels[i];
                pixels[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) * keep) << 16)
                        | (clamp(((c >> 8) & 0xff) * keep) << 8) | clamp((c & 0xff) * keep);
            }
        }
    }
}
