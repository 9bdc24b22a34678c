/*
 * Maps each pixel's colour through a 512x512 lookup image that is read into an int array once, at
 * construction. An image of another size is first scaled without filtering. The result is blended
 * with the original when the intensity is below 1, and alpha is kept.
 */
package com.jb.zcamera.imagefilter.filter;

import android.graphics.Bitmap;

/**
 * A colour lookup table: a 512x512 image of 8x8 tiles, 64 blue levels, each tile 64x64 in red (x)
 * and green (y). Each pixel's colour is replaced by the table's entry, mixed by the intensity.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private static final int SIZE = 512;
    private final int[] table;
    private float intensity = 1f;

    public GPUImageLookupFilter(Bitmap lookupTable) {
        Bitmap lut = lookupTable.getWidth() == SIZE && lookupTable.getHeight() == SIZE ? lookupTable
                : Bitmap.createScaledBitmap(lookupTable, SIZE, SIZE, false);
        table = new int[SIZE * SIZE];
        lut.getPixels(table, 0, SIZE, 0, 0, SIZE, SIZE);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Only the top 6 bits of each channel are used. Example: r 200, g 100, b 130 gives
            // level 32, x = 0*64 + 50 = 50 and y = 4*64 + 25 = 281.
            int level = b >> 2;
            int x = (level % 8) * 64 + (r >> 2);
            int y = (level / 8) * 64 + (g >> 2);
            int t = table[y * SIZE + x];
            int nr = (t >> 16) & 0xff, ng = (t >> 8) & 0xff, nb = t & 0xff;
            if (intensity < 1f) {
                nr = mix(r, nr, intensity);
                ng = mix(g, ng, intensity);
                nb = mix(b, nb, intensity);
            }
            pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }
}
