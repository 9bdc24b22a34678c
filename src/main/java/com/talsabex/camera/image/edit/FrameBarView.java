/*
 * Fills the scroll view's first child, a LinearLayout, with one image per frame resource and
 * passes the picked frame's drawable to the listener given to init. Items are appended, so the row
 * holds each frame once only if init runs once after the row was emptied. onDestory with finish
 * empties the row.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.photoframe.FrameDrawableListener;

/**
 * Frame: the frames to pick from; a pick hands the frame to the listener.
 */
public class FrameBarView extends HorizontalScrollView {
    private static final int[] FRAMES = {R.drawable.frame_m, R.drawable.frame_wood, R.drawable.frame_white};

    public FrameBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final FrameDrawableListener listener) {
        LinearLayout row = (LinearLayout) getChildAt(0);
        // Each item is as wide as this dimension and as tall as the row.
        int size = getResources().getDimensionPixelSize(R.dimen.le);
        for (final int frame : FRAMES) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(frame);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The padding is in raw pixels and is not scaled by density.
            item.setPadding(8, 8, 8, 8);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable is loaded from resources on every click rather than kept.
                    listener.onFrameLoaded(getResources().getDrawable(frame));
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
    }

    /** Leaves the frame tool; on finish the list goes too. */
    public void onDestory(boolean finish) {
        // Scrolled back so the next visit starts at the first frame.
        scrollTo(0, 0);
        if (finish) {
            ((ViewGroup) getChildAt(0)).removeAllViews();
        }
    }
}
