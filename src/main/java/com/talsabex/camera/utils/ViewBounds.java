/*
 * Turns a view's position in its window and its size into a RectF. The other two methods return
 * the same result as getRect.
 */
package com.talsabex.camera.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * A view's bounds in window coordinates, so that rects of different views can be compared.
 */
public class ViewBounds {

    /** A new RectF each call. */
    public static RectF getRect(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // For a 100x40 view placed at (20, 300) in its window, the rect is (20, 300, 120, 340).
        return new RectF(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    public static RectF getRectInWindow(View view) { return getRect(view); }

    public static RectF rectOf(View view) { return getRect(view); }
}
