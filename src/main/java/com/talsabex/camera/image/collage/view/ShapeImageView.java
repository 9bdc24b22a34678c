/*
 * Masks the ImageView's normal drawing with a shape drawable, using two offscreen layers. With no
 * shape, or while the view is still unsized, it draws as a plain ImageView.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to a shape: only where the shape drawable is opaque does the
 * picture show (e.g. a round gallery thumbnail).
 */
public class ShapeImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shape;

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the picture only where the mask drawn with this paint has alpha, scaled by
        // that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeDrawable(Drawable shape) {
        this.shape = shape;
        invalidate();
    }

    public void setShapeResouce(int drawableRes) {
        setShapeDrawable(getResources().getDrawable(drawableRes, getContext().getTheme()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The outer layer holds the picture. The inner layer, saved with maskPaint, receives the
        // shape.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        // Restoring to the outer save pops both layers. The mask layer merges through DST_IN
        // first, then the cut picture goes onto the canvas.
        canvas.restoreToCount(saved);
    }
}
