/*
 * Converts dp to whole pixels by adding 0.5 before truncating, which rounds non-negative values: 3
 * dp at density 2.625 is 7.875, so 8 px.
 */
package com.talsabex.camera.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }
}
