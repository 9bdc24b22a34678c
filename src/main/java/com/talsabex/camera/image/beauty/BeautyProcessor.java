/*
 * Works on one int array of packed ARGB pixels. It reads the copy's pixels, gets a blurred array
 * from the Gaussian blur helper, mixes the two channel by channel and writes the array back.
 */
package com.talsabex.camera.image.beauty;

import android.graphics.Bitmap;

import com.jb.zcamera.imagefilter.filter.GPUImageGaussianBlurFilter;

/**
 * Skin smoothing on the CPU: a blur that is blended in only where it differs little from the
 * original, so flat skin gets smooth while edges stay sharp.
 */
public class BeautyProcessor {

    /**
     * Returns a new smoothed bitmap; strength 0..20 sets both the blur radius and how much
     * difference still counts as skin. 0 returns an unchanged copy.
     */
    public static Bitmap smoothSkin(Bitmap src, int strength) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        if (strength <= 0) {
            return out;
        }
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        // The blur radius grows in integer steps: strength 3 gives 1, strength 20 gives 6.
        int[] blur = GPUImageGaussianBlurFilter.blur(px, w, h, 1 + strength / 4);
        float limit = 12 + strength * 3;
        for (int i = 0; i < px.length; i++) {
            int p = px[i], b = blur[i];
            int dr = ((b >> 16) & 255) - ((p >> 16) & 255);
            int dg = ((b >> 8) & 255) - ((p >> 8) & 255);
            int db = (b & 255) - (p & 255);
            int diff = Math.max(Math.abs(dr), Math.max(Math.abs(dg), Math.abs(db)));
            // diff is the largest channel difference. At strength 20 the limit is 72, so a diff of
            // 36 takes half the blur (k 0.5) and a diff of 72 or more keeps the pixel.
            if (diff < limit) {
                float k = 1 - diff / limit;
                // Alpha is kept from the original; only the colour channels move toward the blur.
                px[i] = (p & 0xFF000000)
                        | (clamp(((p >> 16) & 255) + dr * k) << 16)
                        | (clamp(((p >> 8) & 255) + dg * k) << 8)
                        | clamp((p & 255) + db * k);
            }
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Rounds to the nearest integer and pins the result to 0..255.
     */
    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
    }
}
