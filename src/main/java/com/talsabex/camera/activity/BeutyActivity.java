/*
 * Turns a 0-100 slider value into settings on one held filter. It acts only when the filter is of
 * a matching type and does nothing otherwise.
 */
package com.talsabex.camera.activity;

import android.graphics.PointF;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;

/**
 * Holder of the beauty filters' strength mapping.
 */
public class BeutyActivity {

    /**
     * Maps a 0-100 strength onto a beauty filter: the tone curve lifts the mid tones (brighter with
     * the strength), the white balance goes from cool (0) through neutral (50) to warm (100).
     */
    public static class BeautyFilterAdjuster {
        private final GPUImageFilter filter;

        public BeautyFilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjustToneCurve(int percent) {
            if (filter instanceof GPUImageToneCurveFilter) {
                // Example: 0 keeps the straight curve through (0.5, 0.5), 40 gives 0.6 and 100
                // gives 0.75. The combined white balance and tone curve filter also qualifies,
                // because it extends the tone curve filter.
                float mid = 0.5f + 0.25f * percent / 100f;
                ((GPUImageToneCurveFilter) filter).setRgbCompositeControlPoints(new PointF[]{
                        new PointF(0, 0), new PointF(0.5f, mid), new PointF(1, 1)});
            }
        }

        public void adjustWhiteBalance(int percent) {
            // 0 gives 3000 K, 50 gives 5000 K (no shift) and 100 gives 7000 K. The combined filter
            // needs its own branch because it does not extend the white balance filter.
            float temperature = 5000f + (percent - 50) * 40f;
            if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(temperature);
            } else if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTemperature(temperature);
            }
        }
    }
}
