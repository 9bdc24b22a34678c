/*
 * Tab row that sets the crop view's aspect ratio. A tap looks up the tapped view's id in RATIOS,
 * remembers its index in current and passes the matching VALUES entry to the crop view. The tabs
 * are then recoloured so that only the current one shows the emphasis colour. init must run after
 * setAnimationCropImageView, and the context must be an AbsMediaEditActivity, because both the
 * theme lookups and the colours come from it.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ui.AnimationCropImageView;

/**
 * Crop: the crop rectangle's aspect ratio, free or fixed.
 */
public class CropBarView extends LinearLayout implements View.OnClickListener {
    /**
     * RATIOS and VALUES are parallel arrays: the tab at index i sets ratio VALUES[i]. For example,
     * crop_4_3 passes 4 / 3f, a float division giving about 1.333. The free tab passes 0.
     */
    private static final int[] RATIOS = {R.id.crop_free, R.id.crop_1_1, R.id.crop_4_3, R.id.crop_3_4, R.id.crop_16_9};
    private static final float[] VALUES = {0f, 1f, 4 / 3f, 3 / 4f, 16 / 9f};
    private AnimationCropImageView cropImageView;
    /**
     * Index into RATIOS of the highlighted tab; it starts at 0, the free tab.
     */
    private int current;
    private int emphasisColor;

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationCropImageView(AnimationCropImageView view) {
        cropImageView = view;
    }

    public void init() {
        for (int id : RATIOS) {
            findViewById(id).setOnClickListener(this);
        }
        // The cast fails unless the view is hosted by an AbsMediaEditActivity.
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    @Override
    public void onClick(View v) {
        // A view whose id is not in RATIOS leaves current and the ratio unchanged, but the tabs
        // are still recoloured.
        for (int i = 0; i < RATIOS.length; i++) {
            if (RATIOS[i] == v.getId()) {
                current = i;
                cropImageView.setFixedAspectRatio(VALUES[i]);
            }
        }
        // Passes 0 as the primary colour because doColorUIChange reads only the emphasis colour.
        doColorUIChange(0, emphasisColor);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // The current tab takes the emphasis colour; every other tab takes the theme's second text
        // colour.
        for (int i = 0; i < RATIOS.length; i++) {
            ((TextView) findViewById(RATIOS[i])).setTextColor(i == current ? emphasisColor
                    : ((AbsMediaEditActivity) getContext()).getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // The theme supplies the background drawable first, then the tab colours are applied.
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
