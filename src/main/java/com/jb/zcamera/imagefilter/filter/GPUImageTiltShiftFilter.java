/*
 * Blurs a copy of the pixels once, then walks every pixel and turns its distance from the focus
 * into a blend weight. A weight of 0 keeps the sharp pixel and 1 takes the blurred one. Only the
 * colour channels are blended.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * Tilt-shift: keeps a sharp area and blurs the rest, more with the distance. RADIAL keeps a circle
 * around the focus point, LINEAR a horizontal band through it. Focus point and sizes are fractions
 * of the picture (of its shorter side for the sizes).
 */
public class GPUImageTiltShiftFilter extends GPUImageFilter {
    public static final int RADIAL = 1;
    public static final int LINEAR = 2;

    private final int type;
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    private float focusSize = 0.2f;
    private float fallOff = 0.2f;

    public GPUImageTiltShiftFilter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setFocus(float x, float y) {
        focusX = x;
        focusY = y;
    }

    public void setFocusSize(float focusSize) {
        this.focusSize = focusSize;
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        int side = Math.min(width, height);
        // The blur radius is a 60th of the shorter side and at least 1.
        int[] blurred = GPUImageGaussianBlurFilter.blur(pixels, width, height, Math.max(1, side / 60));
        float cx = focusX * width, cy = focusY * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any type other than LINEAR measures radially.
                float d = type == LINEAR ? Math.abs(y - cy) : (float) Math.hypot(x - cx, y - cy);
                // The distance is taken in shorter sides, less focusSize, then divided by fallOff.
                // Example with side 600 and the defaults 0.2 and 0.2: d 120 gives t 0 (sharp), d
                // 180 gives 0.5, and d 240 or more gives 1.
                float t = Math.min(1f, Math.max(0f, (d / side - focusSize) / fallOff));
                if (t <= 0f) {
                    continue;
                }
                int i = y * width + x;
                int c = pixels[i], b = blurred[i];
                pixels[i] = (c & 0xff000000) | (mix((c >> 16) & 0xff, (b >> 16) & 0xff, t) << 16)
                        | (mix((c >> 8) & 0xff, (b >> 8) & 0xff, t) << 8) | mix(c & 0xff, b & 0xff, t);
            }
        }
    }
}
