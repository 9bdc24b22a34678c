/*
 * Draws one filled circle sized to the shorter side. setColor and setChecked store their value and
 * redraw, and toggle goes through setChecked.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A circle of one colour; checked, it is ringed.
 */
public class CheckableCircleColorView extends View implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private boolean checked;

    public CheckableCircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so the view takes taps and can carry a click listener.
        setClickable(true);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // When checked, the fill shrinks to 0.7 of the radius. A ring in the same colour is
        // stroked at 0.92 with width 0.12, so it spans 0.86 to 0.98 and a gap shows. With radius
        // 50, the fill ends at 35 and the ring runs from 43 to 49.
        canvas.drawCircle(cx, cy, checked ? radius * 0.7f : radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.12f);
            canvas.drawCircle(cx, cy, radius * 0.92f, paint);
        }
    }
}
