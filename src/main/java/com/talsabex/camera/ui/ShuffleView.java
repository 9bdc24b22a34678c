/*
 * Covers a whole activity window once added to its decor view, and draws a circle in the middle
 * whose radius swells over a twenty-frame cycle. start() sets the flag and begins the frame loop
 * in onDraw. stop() only clears the flag, so the loop ends after the next frame. isShowing()
 * checks that the view is attached and visible.
 */
package com.talsabex.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.View;

/** A dimmed overlay over a screen with a pulsing balloon, shown while the screen waits for an ad. */
public class ShuffleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private int step;

    public ShuffleView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        paint.setColor(Color.rgb(0xe8, 0x4a, 0x5f));
    }

    public void attatchActivity(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
    }

    public void deattach(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base radius is an eighth of the shorter side, grown by up to 19/40. With an 800 px
        // side it is 100 px at step 0 and 147.5 px at step 19, then back to 100 at step 20.
        float radius = Math.min(getWidth(), getHeight()) / 8f * (1 + (step % 20) / 40f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (running) {
            step++;
            postInvalidateDelayed(50);
        }
    }
}
