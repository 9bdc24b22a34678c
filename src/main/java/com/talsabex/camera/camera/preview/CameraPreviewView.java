/*
 * Draws three layers in order: the latest frame bitmap over the whole view, the optional grid, and
 * the focus ring while one is pending. The view's size follows aspect (height over width), fitted
 * into the space it is given. Touches go first to the pinch detector, and to the tap detector only
 * while no pinch is running, so a pinch never also counts as a tap. Both detectors report through
 * the Listener given at construction.
 */
package com.talsabex.camera.camera.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the camera's live picture: each preview frame as the controller computed it (filter and
 * effects applied on its pixels), as wide as the screen and as tall as the frame's ratio asks.
 * Draws the grid when it is on and a ring where a tap asked to focus; taps and pinches go to the
 * listener.
 */
public class CameraPreviewView extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private Bitmap frame;
    /**
     * Height over width; 4/3 until setAspect changes it.
     */
    private float aspect = 4f / 3f;
    private boolean gridVisible;
    /**
     * A negative x means no ring is shown.
     */
    private float focusX = -1;
    private float focusY;

    /** What the person does on the preview. */
    public interface Listener {
        void onPreviewTap(float x, float y);

        void onPreviewScale(float factor);
    }

    public CameraPreviewView(Context context, final Listener listener) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x99FFFFFF);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The ring starts as a copy of the grid paint, then gets a thicker stroke.
        ringPaint.set(linePaint);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down lets the detector follow the gesture through to its up.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onPreviewTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onPreviewScale(detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Height / width of the frames as shown. */
    public void setAspect(float aspect) {
        // Non-positive or unchanged values are ignored; a new ratio needs a new layout pass.
        if (aspect > 0 && aspect != this.aspect) {
            this.aspect = aspect;
            requestLayout();
        }
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    public Bitmap getFrame() {
        return frame;
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        invalidate();
    }

    public void setRingColor(int color) {
        ringPaint.setColor(color);
    }

    public void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        invalidate();
        // The ring is hidden again 800 ms after it is shown.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusX = -1;
                invalidate();
            }
        }, 800L);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Takes the full given width and derives the height from the ratio. If that height exceeds
        // a bounded limit, the height is capped and the width shrunk to keep the ratio. Example:
        // width 1080 at 4/3 gives 1440; with a limit of 1200 the result is 900 × 1200.
        int height = Math.round(width * aspect);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = Math.round(height / aspect);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            // The whole frame is scaled into the view's bounds, with bitmap filtering from paint.
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        if (gridVisible) {
            // Two lines each way, at one third and two thirds of the width and of the height.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), linePaint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, linePaint);
            }
        }
        if (focusX >= 0) {
            // The ring's radius is a tenth of the view's width.
            canvas.drawCircle(focusX, focusY, getWidth() / 10f, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            tapDetector.onTouchEvent(event);
        }
        // Always consumes the touch, so both detectors see every event of the gesture.
        return true;
    }
}
