/*
 * Runs the held white balance filter on the pixels first, then the inherited tone curve on its
 * output. At the default temperature, only the curve changes anything.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * White balance followed by a tone curve, in one filter.
 */
public class GPUImageWhiteBalanceAndToneCurveFilter extends GPUImageToneCurveFilter {
    private final GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();

    public void setTemperature(float temperature) {
        whiteBalance.setTemperature(temperature);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        whiteBalance.applyPixels(pixels, width, height);
        super.applyPixels(pixels, width, height);
    }
}
