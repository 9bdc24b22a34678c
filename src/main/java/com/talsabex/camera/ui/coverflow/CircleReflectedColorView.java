/*
 * Sizes itself from the given size alone. It paints a full circle across its width, with a
 * smaller, faint circle below it.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A circle of one colour above its faded reflection: an item of the colour CoverFlow.
 */
public class CircleReflectedColorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public CircleReflectedColorView(Context context, int color, int size) {
        super(context);
        this.color = color;
        setMinimumWidth(size);
        setMinimumHeight(size * 3 / 2);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints: the view is always the minimum set in the constructor.
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getWidth() / 2f;
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        // setColor restores the colour's alpha on each draw, so the lowered alpha applies only to
        // the reflection. With size 80 the reflection is centred at y 100 with radius 20 and ends
        // at the view's 120 px bottom.
        paint.setAlpha(60);
        canvas.drawCircle(radius, 2 * radius + radius / 2f, radius / 2f, paint);
    }
}
