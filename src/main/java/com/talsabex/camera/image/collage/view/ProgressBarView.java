/*
 * Builds the frame bar's two sliders once inflation is done. They read their starting values from
 * the classic layout in the host activity, and their changes go back to that activity. Both
 * sliders share one listener, which tells them apart by identity. Theme and colour changes only
 * recolour the sliders.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.edit.BarSeekBarListener;
import com.talsabex.camera.image.edit.CustomNumSeekBar;

/**
 * The classic collage's frame bar: two sliders (0..100) for the round corners and the spacing,
 * which the collage screen applies to its classic layout. They start at the layout's values.
 */
public class ProgressBarView extends LinearLayout {
    private CustomNumSeekBar roundBar;
    private CustomNumSeekBar distanceBar;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This requires the context to be a CollageActivity whose hierarchy already holds the classic
     * layout under R.id.z8. Otherwise the casts fail or the lookup returns null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        roundBar = (CustomNumSeekBar) findViewById(R.id.collage_round_bar);
        distanceBar = (CustomNumSeekBar) findViewById(R.id.collage_distance_bar);
        final CollageActivity host = (CollageActivity) getContext();
        CollageRelativeLayout layout = (CollageRelativeLayout) host.findViewById(R.id.z8);
        // Progress is set before the listener is attached, so these starting values never go back
        // to the host as changes.
        roundBar.setProgress(layout.getRoundProgress());
        distanceBar.setProgress(layout.getDistanceProgress());
        BarSeekBarListener listener = new BarSeekBarListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                // Any bar other than roundBar is treated as the spacing bar.
                if (seekBar == roundBar) {
                    host.setRoundProgress(progress);
                } else {
                    host.setDistanceProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
            }
        };
        roundBar.setOnSeekBarChangeListener(listener);
        distanceBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Only the emphasis colour is used, and it goes to both sliders.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        roundBar.setDefaultColorStyle(emphasisColor);
        distanceBar.setDefaultColorStyle(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
