/*
 * Blurs packed ARGB pixels into a new array. blur clones the input and runs three rounds of
 * running-sum box passes: horizontal from a into b, then vertical from b back into a, so the
 * result always ends in a. Alpha is copied from each pass's input and is never blurred.
 */
package com.jb.zcamera.imagefilter.filter;

/** A Gaussian-like blur: three box-blur passes, horizontal and vertical, of the given radius. */
public class GPUImageGaussianBlurFilter {

    /** Returns a blurred copy of the pixels (alpha kept). */
    public static int[] blur(int[] pixels, int width, int height, int radius) {
        int[] a = pixels.clone();
        // A radius below 1 returns the unblurred copy.
        if (radius < 1) {
            return a;
        }
        int[] b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxPass(a, b, width, height, radius, true);
            boxPass(b, a, width, height, radius, false);
        }
        return a;
    }

    private static void boxPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int sr = 0, sg = 0, sb = 0;
            // Seeds the sum for position 0. Indices past either end clamp to the end pixel, so
            // radius 2 starts with p0, p0, p0, p1, p2.
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + Math.min(length - 1, Math.max(0, k)) * step];
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int idx = start + i * step;
                out[idx] = (in[idx] & 0xff000000) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // Slides the window by one: after writing i=0, adding p3 and dropping p0 leaves
                // p0, p0, p1, p2, p3 for i=1.
                int add = in[start + Math.min(length - 1, i + radius + 1) * step];
                int sub = in[start + Math.max(0, i - radius) * step];
                sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                sb += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
