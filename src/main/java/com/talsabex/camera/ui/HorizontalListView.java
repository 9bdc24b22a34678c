/*
 * An AdapterView that creates one child per adapter item, rebuilding them all whenever the data
 * set changes, and lays them out left to right, vertically centred. Scrolling is a single offset:
 * children are placed at their position minus it, and scrolling shifts them in place instead of
 * laying them out again. It takes every touch from its children, and turns a move past the touch
 * slop into a scroll and a lift without a drag into an item click.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's items out in one row and scrolls them sideways with the finger.
 * A tap on an item calls the item click listener with that item's view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * True until the children are rebuilt; it starts true so the first measure creates them.
     */
    private boolean dataChanged = true;
    /**
     * How far the content is scrolled left, in pixels, from 0 to contentWidth minus the view
     * width.
     */
    private int scrollOffset;
    /**
     * Full width of the row including padding, known only after onLayout.
     */
    private int contentWidth;
    private boolean touching;
    private boolean dragging;
    private float downX;
    private float lastX;
    private final int touchSlop;
    /**
     * Any change or invalidation of the data marks the children stale and asks for a new layout,
     * where they are rebuilt.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left, and the forced change rebuilds the children even when
        // adapter is null, which clears them.
        scrollOffset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the row so that the item at position is in view. */
    @Override
    public void setSelection(int position) {
        // The child index equals the adapter position because fillChildren adds one child per
        // item, in order.
        View child = getChildAt(position);
        if (child == null || getWidth() == 0) {
            return;
        }
        // A child's left is shifted by the scroll; adding the offset back gives its position in
        // the content.
        int left = child.getLeft() + scrollOffset;
        if (left < scrollOffset) {
            // With offset 100, width 300, and a child at content left 350 and width 80, its right
            // end 430 passes 400, so the row scrolls to 130 and the child ends at the right edge.
            scrollTo(left);
        } else if (left + child.getWidth() > scrollOffset + getWidth()) {
            scrollTo(left + child.getWidth() - getWidth());
        }
    }

    /** Whether a finger is on the list (the camera page then leaves swipes to it). */
    public boolean isTouch() {
        return touching;
    }

    private void fillChildren() {
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view per item with no convert view, so every rebuild creates all item views
            // again.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout avoids asking for another layout while one is under way.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillChildren();
            dataChanged = false;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Children may be up to the list's height, or any height when the list itself is
        // unbounded.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getLayoutParams().width;
            // Only a positive fixed width is imposed; WRAP_CONTENT and MATCH_PARENT both measure
            // at natural width.
            child.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // Unless its height is exact, the list wraps its tallest child plus padding.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = tallest + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The data may have changed after the last measure; rebuilt children need a measure at
        // this size before they can be placed.
        if (dataChanged) {
            fillChildren();
            dataChanged = false;
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        // Starting at the padding minus the offset keeps the current scroll across layouts.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x has run past the last child; adding the offset back undoes the shift.
        contentWidth = x + scrollOffset + getPaddingRight();
    }

    private void scrollTo(int offset) {
        // Clamped to 0..contentWidth minus width: with content 1000 and width 400 the furthest is
        // 600; a row narrower than the view stays at 0.
        int target = Math.max(0, Math.min(offset, contentWidth - getWidth()));
        int delta = scrollOffset - target;
        if (delta != 0) {
            scrollOffset = target;
            for (int i = 0; i < getChildCount(); i++) {
                // Moving every child by the difference avoids a new layout pass.
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches come here and none reach the children, so item taps are found by clickAt.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragging = false;
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scrolling starts only once the finger is more than the touch slop from the down
                // point, so small jitters still count as a tap.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The row follows the finger: dragging left raises the offset.
                    scrollTo(scrollOffset + (int) (lastX - event.getX()));
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                touching = false;
                // A lift that never became a drag is a tap.
                if (!dragging) {
                    clickAt((int) event.getX(), (int) event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                return true;
            default:
                return true;
        }
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds already include the scroll, so the touch point in view coordinates
            // compares directly; the first hit wins.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
