/*
 * Shows each colour option as a swatch 40dp in size and frames the selected one in the theme's
 * emphasis colour; the first swatch starts selected.
 */
package com.talsabex.camera.image.hair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.view.CollageItemView;
import com.talsabex.camera.image.collage.view.CollageListAdapter;

import java.util.ArrayList;

/**
 * The colour swatches of the hair and lip tools; the chosen one is framed.
 */
public class HairColorAdapter extends CollageListAdapter {

    public HairColorAdapter(Context context, ArrayList<BackgroundOption> items) {
        // The binder casts every item to HairColorItem, so the list may hold only those,
        // LipColorItem included.
        super(items, (int) (40 * context.getResources().getDisplayMetrics().density), new Binder() {
            @Override
            public void bind(CollageItemView view, Object item) {
                view.swatch = new ColorDrawable(((HairColorItem) item).getColor());
            }
        });
        setSelectedIndex(0);
    }

    public BackgroundOption getOption(int position) {
        return (BackgroundOption) getItem(position);
    }

    public void selectItem(int position, View view) {
        setSelectedIndex(position);
    }

    /**
     * Both theme hooks set the selection frame to the emphasis colour.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setCheckedColor(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setCheckedColor(emphasisColor);
    }
}
