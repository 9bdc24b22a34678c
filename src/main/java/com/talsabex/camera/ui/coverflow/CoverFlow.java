/*
 * Builds every child once from the adapter and places each one by its distance from a floating
 * offset, which sets its position, scale and depth. setSelection moves the offset, either directly
 * or through an animator that relays out on each frame, and reports a changed selection. Touch
 * handling turns a tap or a swipe into a target position and passes it to setSelection.
 */
package com.talsabex.camera.ui.coverflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SpinnerAdapter;

/**
 * A horizontal row of the adapter's items with the selected one in the middle, drawn full size
 * and the others smaller. A tap on an item or a swipe moves the selection.
 */
public class CoverFlow extends TwoWayAdapterView<SpinnerAdapter> {
    private SpinnerAdapter adapter;
    private int spacing;
    private int animationDuration = 400;
    /** The scroll position in items: the selected item sits in the middle when it equals its index. */
    private float offset;
    private float downX;

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // Resetting to -1 makes the selection of item 0 below always count as a change and fire
        // the listener. With an empty adapter, setSelection returns early and the selection stays
        // -1.
        selectedPosition = -1;
        setSelection(0, false);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setSelection(int position, boolean animate) {
        if (adapter == null || position < 0 || position >= getChildCount()) {
            return;
        }
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(offset, position);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(a -> scrollTo((Float) a.getAnimatedValue()));
            animator.start();
        } else {
            scrollTo(position);
        }
        // The listener is told at once, before an animated scroll ends.
        if (position != selectedPosition) {
            selectedPosition = position;
            fireSelected(getChildAt(position), position, adapter.getItemId(position));
        }
    }

    private void scrollTo(float offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the tallest child plus vertical padding; the width takes what the parent
        // offers.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = (r - l) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            float distance = i - offset;
            // Children step by one child's width plus spacing per unit of distance. On a 1000 px
            // view with 100 px children, spacing 20 and offset 1, item 3 sits at left 500 - 50 + 2
            // × 120 = 690.
            int left = (int) (centerX - w / 2f + distance * (w + spacing));
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            // Scale drops by 0.2 per item of distance, down to 0.6. The negative z keeps nearer
            // items drawn above farther ones.
            float scale = 1f - Math.min(0.4f, Math.abs(distance) * 0.2f);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setZ(-Math.abs(distance));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            float dx = event.getX() - downX;
            // The step uses the first child's laid-out width, which its scale does not change.
            int step = getChildAt(0).getWidth() + spacing;
            int position;
            // A move shorter than the touch slop counts as a tap on the item under the finger. On
            // a 1000 px view with a 120 px step, a tap at x 760 gives round(260 / 120) = 2 items
            // right of the selection. A step of 0 or less also lands here, and max(1, step) avoids
            // dividing by zero.
            if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop() || step <= 0) {
                // a tap: the item under the finger
                position = selectedPosition + Math.round((event.getX() - getWidth() / 2f) / Math.max(1, step));
            } else {
                // A swipe moves against the finger: dx -250 with step 120 rounds to -2, so the
                // selection goes two items right, then is clamped to the valid range.
                position = selectedPosition - Math.round(dx / step);
            }
            setSelection(Math.max(0, Math.min(getChildCount() - 1, position)), true);
        }
        // Consuming every event keeps the down and the up of a gesture coming to this view.
        return true;
    }
}
