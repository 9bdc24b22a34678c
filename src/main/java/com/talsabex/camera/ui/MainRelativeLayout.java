/*
 * Gives a SlidingDetector the first look at every touch, before the children. When the detector
 * reports a swipe, its listener has already run and the children get a cancel instead of the
 * event. At each touch-down the detector asks canSlide whether that gesture may become a swipe.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The camera page's root. It watches every touch for swipes: right = previous, left = next,
 * down = switch camera, up = the advanced parameters; its detector decides where a swipe may start.
 */
public class MainRelativeLayout extends RelativeLayout {
    private SlidingDetector slidingDetector;

    public MainRelativeLayout(Context context) {
        super(context);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingDetector(SlidingDetector slidingDetector) {
        this.slidingDetector = slidingDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slidingDetector != null && slidingDetector.onTouchEvent(ev)) {
            // The children have seen the earlier events of the gesture; a cancel copy ends it for
            // them so the lift is not taken as a tap.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Turns flings that start where {@link #canSlide} allows into the listener's calls. */
    public abstract static class SlidingDetector {
        private final GestureDetector detector;
        private boolean allowed;

        public SlidingDetector(Context context, final SwipeGesture.Listener listener) {
            // A swipe needs at least 40 dp of travel between down and up.
            final float minDistance = 40 * context.getResources().getDisplayMetrics().density;
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                    if (down == null) {
                        return false;
                    }
                    float dx = up.getX() - down.getX();
                    float dy = up.getY() - down.getY();
                    // The larger axis decides: horizontal with dx > 0 (rightward) is previous and
                    // leftward is next; otherwise vertical travel beyond the minimum switches
                    // camera when downward and opens the advanced parameters when upward. The
                    // listener's return value says whether it took the swipe.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > minDistance) {
                        return dx > 0 ? listener.onSwipePrevious() : listener.onSwipeNext();
                    } else if (Math.abs(dy) > minDistance) {
                        return dy > 0 ? listener.onSwipeSwitchCamera() : listener.onSwipeAdvanceParam();
                    }
                    return false;
                }
            });
        }

        public abstract boolean canSlide(MotionEvent motionEvent);

        boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Decided once per gesture, at touch-down.
                allowed = canSlide(ev);
            }
            // A second finger turns off the rest of the gesture until the next touch-down.
            if (!allowed || ev.getPointerCount() > 1) {
                allowed = false;
                return false;
            }
            boolean handled = detector.onTouchEvent(ev);
            // The fling is recognised at the lift, so only that event is reported as consumed;
            // earlier events still reach the children.
            return handled && ev.getActionMasked() == MotionEvent.ACTION_UP;
        }
    }
}
