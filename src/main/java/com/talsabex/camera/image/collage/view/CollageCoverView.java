/*
 * Draws a semi-transparent copy of a lifted cell above the collage and animates it between boxes.
 * startShowAnimation must be called first: it records the cell's home box, which
 * startGoneAnimation later flies back to, and it resets the finger offset. While the cover is
 * shown, onDraw adds the offset to the animated box and converts it from window to view
 * coordinates. A new animation or a call to setShow cancels the running one and drops its
 * listeners, so an interrupted fly-back never fires its hide.
 */
package com.talsabex.camera.image.collage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsabex.camera.image.collage.util.CoverListener;

/**
 * The floating copy of a dragged collage cell, drawn over the whole screen. Its boxes are in
 * window coordinates: it grows from the cell's box to its lifted box, follows the finger by an
 * added offset, and either vanishes at once (setShow(false), the pictures were swapped) or flies
 * back to the cell (startGoneAnimation). The listener hears false once it has gone.
 */
public class CollageCoverView extends View {
    private static final long DURATION = 150;
    private CoverListener listener;
    private Bitmap bitmap;
    private boolean show;
    private final RectF rect = new RectF();
    private final RectF backRect = new RectF();
    private float addX, addY;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CollageCoverView(Context context) {
        this(context, null);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 220 out of 255 lets the collage show faintly through the cover.
        paint.setAlpha(220);
    }

    public void setListener(CoverListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void startShowAnimation(RectF from, RectF to, RectF back) {
        backRect.set(back);
        addX = addY = 0;
        show = true;
        if (listener != null) {
            listener.onCoverStateChanged(true);
        }
        animate(from, to, null);
    }

    public void startGoneAnimation() {
        // The fly-back starts where the finger left the cover, so the offset is folded into the
        // start box and then cleared; without the clearing, onDraw would add the offset a second
        // time.
        RectF from = new RectF(rect);
        from.offset(addX, addY);
        addX = addY = 0;
        animate(from, backRect, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setShow(false);
            }
        });
    }

    /** Moves the cover by (dx, dy) from where it was lifted. */
    public void setAddMargin(float dx, float dy) {
        addX = dx;
        addY = dy;
        invalidate();
    }

    public void setShow(boolean show) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        this.show = show;
        invalidate();
        if (!show && listener != null) {
            listener.onCoverStateChanged(false);
        }
    }

    private void animate(final RectF from, final RectF to, AnimatorListenerAdapter end) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Animates a fraction from 0 to 1 over 150 ms, and each edge of rect moves linearly: a
        // left edge going from 100 to 300 is at 200 when the fraction is 0.5.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                rect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        if (end != null) {
            animator.addListener(end);
        }
        // Setting rect to the start box before starting keeps the first frame from drawing the
        // previous box.
        rect.set(from);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (show && bitmap != null) {
            // rect is in window coordinates, so the view's own window position is subtracted: with
            // the view at window y 80, a box top at 200 plus a 30 offset draws at 150.
            int[] location = new int[2];
            getLocationInWindow(location);
            RectF shown = new RectF(rect);
            shown.offset(addX - location[0], addY - location[1]);
            canvas.drawBitmap(bitmap, null, shown, paint);
        }
    }
}
