/*
 * Lets the user pick a tilt-shift mode from the child buttons and feeds a tilt-shift filter to the
 * GPU image view. The host's slider then sizes the sharp area through onProgressChange. The size
 * survives mode changes and cancel, so a new mode starts at the last slider value.
 * setmAdjustGPUImageView must be called before any click.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageTiltShiftFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ui.AdjustGPUImageView;

/**
 * Tilt-shift: none, radial (a sharp circle) or linear (a sharp band) through the picture's
 * middle; the seek bar sets the sharp area's size.
 */
public class TileShiftBarView extends LinearLayout implements View.OnClickListener {
    private AdjustGPUImageView imageView;
    private GPUImageTiltShiftFilter filter;
    /**
     * Slider value from 0 to 100, which is 30 until the slider is moved.
     */
    private int size = 30;

    public TileShiftBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAdjustGPUImageView(AdjustGPUImageView imageView) {
        this.imageView = imageView;
    }

    public void init() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    @Override
    public void onClick(View v) {
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        if (v.getId() == R.id.tilt_none) {
            cancel();
            host.showInsideBottomBarWithName(getResources().getString(R.string.k4));
            return;
        }
        // A new filter is made on each click. Every id other than tilt_none and tilt_radial gives
        // the linear mode.
        filter = new GPUImageTiltShiftFilter(v.getId() == R.id.tilt_radial ? GPUImageTiltShiftFilter.RADIAL : GPUImageTiltShiftFilter.LINEAR);
        // Sets the new filter's focus from the kept size before the filter is shown.
        onProgressChange(size);
        imageView.setFilter(filter);
        host.showInsideBottomBarWithProgress(size, host.getEmphasisColor());
    }

    public void onProgressChange(int progress) {
        size = progress;
        // With no filter, only the value is kept.
        if (filter != null) {
            // Maps 0-100 onto 0.02-0.42: the default 30 gives 0.02 + 0.3 × 0.4 = 0.14.
            filter.setFocusSize(0.02f + progress / 100f * 0.4f);
            imageView.requestRender();
        }
    }

    public void cancel() {
        filter = null;
        // A plain GPUImageFilter takes the tilt-shift's place instead of null.
        imageView.setFilter(new GPUImageFilter());
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(((AbsMediaEditActivity) getContext()).getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
