/*
 * A ViewPager whose swiping can be switched off. With canScroll false it neither intercepts nor
 * handles touch, so the page stays put and touches go to its children.
 */
package com.talsabex.camera.gallery.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's tab pager; swiping can be turned off (while a preview is shown).
 */
public class GalleryViewPager extends ViewPager {
    private boolean canScroll = true;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
