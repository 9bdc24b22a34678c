/*
 * SeekBar fixed to the range 0 to 100 that draws its current value as text, with an optional
 * background, centred above the thumb position. The constructor puts an internal platform listener
 * in place, which forwards only user drags to the BarSeekBarListener. The setProgress override
 * reports changes made in code with fromUser false, so each change is reported exactly once. The
 * track can be rebuilt from two drawables, and the thumb and track tints can follow a theme colour
 * or return to the drawables' own colours.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * A 0-100 seek bar that shows its value above the thumb. setProgress always reports the value to
 * the listener with fromUser false; a drag reports fromUser true between start and stop tracking.
 */
public class CustomNumSeekBar extends SeekBar {
    /**
     * Only this listener is exposed; the platform listener slot holds the forwarding adapter.
     * Installing another platform listener would replace that adapter and stop the forwarding.
     */
    private BarSeekBarListener listener;
    private boolean showText = true;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable numBg, progressTrack, progressBg;

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 12 scaled by screen density; at density 2 it is 24 px.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFFFFFFFF);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made in code are dropped here because setProgress below reports them
                // itself; forwarding them too would report each one twice.
                if (listener != null && fromUser) {
                    listener.onProgressChanged(CustomNumSeekBar.this, progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(CustomNumSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(CustomNumSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(BarSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Reports even when the value did not change, and reports getProgress() after clamping:
     * setProgress(150) reports 100.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), false);
        }
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    /**
     * Null tint lists make the progress and thumb drawables use their own colours again.
     */
    public void setDefaultColorStyle() {
        setProgressTintList(null);
        setThumbTintList(null);
    }

    public void setDefaultColorStyle(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setNumBgTumb(Drawable drawable) {
        numBg = drawable;
        invalidate();
    }

    public void setTouchTumb(Drawable drawable) {
        if (drawable != null) {
            // A null drawable is ignored, so the current thumb stays.
            setThumb(drawable);
        }
    }

    /** The track's filled part. */
    public void setProgressTumb(Drawable drawable) {
        progressTrack = drawable;
        updateTrack();
    }

    /** The track behind the filled part. */
    public void setProgressBgTumb(Drawable drawable) {
        progressBg = drawable;
        updateTrack();
    }

    /**
     * Does nothing until both drawables are set. The layer keeps progressBg underneath, and the
     * ClipDrawable shows only the left part of progressTrack, in proportion to its level.
     */
    private void updateTrack() {
        if (progressTrack != null && progressBg != null) {
            setProgressDrawable(new LayerDrawable(new Drawable[]{progressBg,
                    new ClipDrawable(progressTrack, Gravity.LEFT, ClipDrawable.HORIZONTAL)}));
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth() is 0 before layout, so nothing is drawn then.
        if (showText && getWidth() > 0) {
            // Worked example: width 220 with padding 10 on each side gives a range of 200.
            // Progress 25 of 100 gives x = 10 + 200 * 25 / 100 = 60.
            int range = getWidth() - getPaddingLeft() - getPaddingRight();
            float x = getPaddingLeft() + range * getProgress() / (float) getMax();
            float size = textPaint.getTextSize();
            if (numBg != null) {
                // The background box is two text sizes wide and 1.4 text sizes tall, centred on x
                // and starting at the top edge.
                numBg.setBounds((int) (x - size), 0, (int) (x + size), (int) (size * 1.4f));
                numBg.draw(canvas);
            }
            // The baseline sits one text size down, so the digits fall inside that box.
            canvas.drawText(String.valueOf(getProgress()), x, size, textPaint);
        }
    }
}
