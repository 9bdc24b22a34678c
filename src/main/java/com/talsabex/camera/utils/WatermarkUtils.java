/*
 * Computes the watermark rectangle for a picture, and paints a watermark drawable into a copy of a
 * bitmap at that rectangle. addWatermark reuses getWatermarkRect, passing the whole bitmap as the
 * picture rect.
 */
package com.talsabex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Where the watermark sits on a picture, and drawing it in. The watermark's design size (w x h) is
 * for a picture 1080 pixels wide; it sits in the bottom right corner, 2 % of the width in.
 */
public class WatermarkUtils {
    private static final float DESIGN_WIDTH = 1080f;

    /** The watermark's rectangle on a picture shown at imageRect (same coordinates). */
    public static RectF getWatermarkRect(Context context, RectF imageRect, int w, int h) {
        // Take a picture shown 540 wide and a 200x60 design mark: the scale is 0.5 and the margin
        // is 10.8, so the mark is 100x30 and ends 10.8 in from the right and bottom edges.
        float scale = imageRect.width() / DESIGN_WIDTH;
        float margin = imageRect.width() * 0.02f;
        float right = imageRect.right - margin, bottom = imageRect.bottom - margin;
        return new RectF(right - w * scale, bottom - h * scale, right, bottom);
    }

    /** A copy of the bitmap with the watermark drawn in its corner. */
    public static Bitmap addWatermark(Context context, Bitmap bitmap, int drawableRes, int w, int h) {
        // Copying to a mutable ARGB_8888 bitmap leaves the caller's bitmap untouched and gives the
        // Canvas a bitmap it can draw on.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RectF rect = getWatermarkRect(context, new RectF(0, 0, out.getWidth(), out.getHeight()), w, h);
        // mutate() keeps state changes on this drawable from spreading to other drawables loaded
        // from the same resource.
        Drawable mark = context.getResources().getDrawable(drawableRes).mutate();
        mark.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        mark.draw(new Canvas(out));
        return out;
    }
}
