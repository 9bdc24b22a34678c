/*
 * Derives a shift from the temperature, adds it to red, adds 0.3 of it to green and subtracts it
 * from blue, clamping each; alpha is kept.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * White balance: a temperature in kelvin, 5000 leaving the picture as it is; lower values make it
 * cooler (bluer), higher values warmer (redder), up to 25 levels of red and blue per 2000 K.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        // 7000 K gives 25: red +25, green +7.5, blue -25. 3000 K gives the reverse. 5000 K returns
        // without touching the pixels.
        float shift = (temperature - 5000f) / 2000f * 25f;
        if (shift == 0f) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) + shift) << 16)
                    | (clamp(((c >> 8) & 0xff) + shift * 0.3f) << 8) | clamp((c & 0xff) - shift);
        }
    }
}
