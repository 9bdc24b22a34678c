/*
 * Recolours ARGB pixels in place with a 4x5 colour matrix. When the intensity is below 1, each
 * channel is then blended back towards its original value through the base class's mix. The matrix
 * is cloned at construction, so later changes to the caller's array have no effect.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * A colour matrix: 4 rows (r, g, b, a) of 5 values (r, g, b, a factors and an offset on 0..255),
 * mixed with the original by the intensity (0..1).
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float[] matrix;
    private float intensity;

    public GPUImageColorMatrixFilter(float[] matrix) {
        this(matrix, 1f);
    }

    public GPUImageColorMatrixFilter(float[] matrix, float intensity) {
        this.matrix = matrix.clone();
        this.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        float[] m = matrix;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Unlike the other filters here, alpha goes through the matrix too. Example: 1 at
            // indices 0, 6, 12 and 18 with zeros elsewhere returns every pixel unchanged.
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            int na = clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]);
            // An intensity of 1 or more keeps the matrix result as it is. At 0.5, a red of 100
            // that the matrix maps to 200 becomes 150.
            if (intensity < 1f) {
                nr = mix(r, nr, intensity);
                ng = mix(g, ng, intensity);
                nb = mix(b, nb, intensity);
                na = mix(a, na, intensity);
            }
            pixels[i] = (na << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }
}
