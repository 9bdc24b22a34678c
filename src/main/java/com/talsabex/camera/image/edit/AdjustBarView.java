/*
 * Keeps one 0–100 value for each of the four tools. A tool tap records that tool as current,
 * highlights it and opens the host's seek bar at its value. Each progress change stores the value
 * in the current slot and rebuilds the filter from all four values. cancelFilter resets every
 * value to 50 and sets a pass-through filter. The image view must be set before any progress
 * change or cancel.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.imagefilter.filter.GPUImageColorMatrixFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilterGroup;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ui.AdjustGPUImageView;

/**
 * Adjust: brightness, contrast, saturation and warmth, each 0-100 with 50 leaving the picture as
 * it is. A tap on a tool shows the seek bar at that tool's value; the picture shows all four.
 */
public class AdjustBarView extends LinearLayout implements View.OnClickListener {
    /**
     * The index order (brightness, contrast, saturation, warmth) is also the index order of values
     * and of createFilter's argument.
     */
    private static final int[] TOOLS = {R.id.adjust_brightness, R.id.adjust_contrast, R.id.adjust_saturation, R.id.adjust_warmth};
    private final int[] values = {50, 50, 50, 50};
    /**
     * -1 means no tool is chosen, and onProgressChange then ignores input.
     */
    private int current = -1;
    private AdjustGPUImageView imageView;
    private int emphasisColor;

    public AdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmAdjustGPUImageView(AdjustGPUImageView imageView) {
        this.imageView = imageView;
    }

    public void init() {
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        for (int id : TOOLS) {
            findViewById(id).setOnClickListener(this);
        }
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    @Override
    public void onClick(View v) {
        // The tapped id is matched to its tool index. Only the four tools get this listener.
        for (int i = 0; i < TOOLS.length; i++) {
            if (TOOLS[i] == v.getId()) {
                current = i;
            }
        }
        select();
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        host.showInsideBottomBarWithProgress(values[current], host.getEmphasisColor());
    }

    public void onProgressChange(int progress) {
        if (current >= 0) {
            values[current] = progress;
            // The filter is rebuilt from all four values, so earlier adjustments stay applied.
            imageView.setFilter(createFilter(values));
        }
    }

    /** Drops the adjustments from the picture and sets every tool back to 50. */
    public void cancelFilter() {
        for (int i = 0; i < values.length; i++) {
            values[i] = 50;
        }
        current = -1;
        select();
        imageView.setFilter(new GPUImageFilter());
    }

    /** The filter for brightness, contrast, saturation and warmth values (0-100, 50 neutral). */
    static GPUImageFilter createFilter(int[] v) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation runs from 0 (grey) through 1 at 50 (unchanged) to 2 at 100.
        matrix.setSaturation(v[2] / 50f);
        // Contrast runs from 0.5 at 0 through 1.0 at 50 to 1.5 at 100.
        float contrast = 0.5f + v[1] / 100f;
        // The first term keeps mid-grey 128 fixed under the contrast scale. The second adds
        // brightness at 2 per step. Contrast 100 gives 128 × (1 − 1.5) = −64, and brightness 75
        // then adds 50, for an offset of −14.
        float offset = 128 * (1 - contrast) + (v[0] - 50) * 2f;
        // postConcat runs saturation first, then the contrast and brightness step.
        matrix.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, offset, 0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset, 0, 0, 0, 1, 0}));
        GPUImageWhiteBalanceFilter warmth = new GPUImageWhiteBalanceFilter();
        // The temperature spans 3000 (at 0) to 7000 (at 100), with 5000 at the neutral 50.
        warmth.setTemperature(5000 + (v[3] - 50) * 40);
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new GPUImageColorMatrixFilter(matrix.getArray()));
        group.addFilter(warmth);
        return group;
    }

    private void select() {
        for (int i = 0; i < TOOLS.length; i++) {
            findViewById(TOOLS[i]).setSelected(i == current);
        }
        // The stored emphasis colour is reused. The 0 passed as primary is never read by
        // doColorUIChange.
        doColorUIChange(0, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // The current tool takes the emphasis colour. The others take the theme's secondary text
        // colour.
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        for (int i = 0; i < TOOLS.length; i++) {
            ((TextView) findViewById(TOOLS[i])).setTextColor(i == current ? emphasisColor
                    : host.getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // The background comes from the theme, with main_bg_color passed as a second drawable.
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
