/*
 * Reuses the hair painting and sets dyeAlpha from the style before creating or recolouring, so the
 * next draw uses the new strength.
 */
package com.talsabex.camera.image.lip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talsabex.camera.image.hair.Color_view;

/**
 * Lip colour: painted like hair colour; the style sets how strongly the colour covers the lips
 * (0 sheer, 1 medium, 2 full).
 */
public class LipView extends Color_view {
    private static final int[] STYLE_ALPHA = {90, 140, 190};

    public LipView(Context context) {
        super(context);
    }

    public LipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void create(Bitmap src, int color, int style) {
        setStyle(style);
        create(src, color);
    }

    public void changeColor(int color, int style) {
        setStyle(style);
        changeColor(color);
    }

    private void setStyle(int style) {
        // The style is clamped into the table: -1 gives 90 and 5 gives 190, so a bad style never
        // throws.
        dyeAlpha = STYLE_ALPHA[Math.max(0, Math.min(STYLE_ALPHA.length - 1, style))];
    }
}
