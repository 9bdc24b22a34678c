/*
 * Draws a track, the filled part up to the progress, and a thumb; each touch event moves the
 * progress to the finger and reports it.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A plain horizontal seek bar: a track and a round thumb that the finger drags (0..1). */
public class MySeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekListener listener;
    private float progress;
    private boolean touching;

    public interface OnSeekListener {
        void onSeek(float ratio);
    }

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public boolean isTouch() {
        return touching;
    }

    /**
     * The thumb radius is a third of the height; the track is inset by it at both ends so the
     * thumb stays inside.
     */
    private float radius() {
        return getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getHeight() / 2f;
        // Progress maps onto the track between r and the width minus r.
        float x = r + progress * (getWidth() - 2 * r);
        paint.setColor(0x99FFFFFF);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(r, cy, x, cy, paint);
        canvas.drawCircle(x, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // True only during down and move; a lift or a cancel ends it.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        float r = radius();
        // Inverse of the drawing map: width 300 and height 30 give r = 10 and a 280 px track, so x
        // = 150 gives 0.5. The max keeps the divisor positive on very narrow views; the lift also
        // moves and reports.
        setProgress((event.getX() - r) / Math.max(1f, getWidth() - 2 * r));
        if (listener != null) {
            listener.onSeek(progress);
        }
        return true;
    }
}
