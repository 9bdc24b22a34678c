/*
 * Builds a horizontal swatch list for collage backgrounds once init is called; until then the bar
 * is empty and colour changes are ignored. The options are the fixed colours followed by the fixed
 * drawables, so list positions cover COLORS first, then DRAWABLES. A tap marks the position as
 * selected in the adapter and passes the option object itself, not its index, to the listener.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.collage.util.BackgroundDrawableItem;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.util.BackgroundResourceItem;
import com.talsabex.camera.image.collage.util.CollageOptionListener;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * The classic collage's background bar: plain colours and background drawables; a pick is told to
 * the listener.
 */
public class BackgroundBarView extends FrameLayout {
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFFFC107, 0xFF4CAF50, 0xFF2196F3,
            0xFF9C27B0, 0xFF795548};
    private static final int[] DRAWABLES = {R.drawable.collage_bg_paper, R.drawable.collage_bg_slate};
    private CollageListAdapter adapter;

    public BackgroundBarView(Context context) {
        this(context, null);
    }

    public BackgroundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this once: each call builds a new adapter and adds another list view to this frame.
     */
    public void init(final CollageOptionListener listener) {
        ArrayList<BackgroundOption> options = new ArrayList<>();
        for (int color : COLORS) {
            options.add(new BackgroundDrawableItem(new ColorDrawable(color)));
        }
        for (int resId : DRAWABLES) {
            options.add(new BackgroundResourceItem(resId));
        }
        // Sizes are given in dp and converted here: items are 56dp squares in a 64dp-high list, so
        // at density 2 they are 112px items in a 128px strip.
        float dp = getResources().getDisplayMetrics().density;
        adapter = new CollageListAdapter(options, (int) (56 * dp), new CollageListAdapter.Binder() {
            @Override
            public void bind(CollageItemView view, Object item) {
                // Every option built above is one of the two item types, so the cast in the else
                // branch holds; resource items call getDrawable again on every bind.
                view.swatch = item instanceof BackgroundDrawableItem ? ((BackgroundDrawableItem) item).getDrawable()
                        : ContextCompat.getDrawable(getContext(), ((BackgroundResourceItem) item).getResId());
            }
        });
        HorizontalListView list = new HorizontalListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                listener.onBackgroundSelected((BackgroundOption) adapter.getItem(position));
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * dp)));
    }

    /**
     * Only the emphasis colour is used, for the selected item's frame; before init this does
     * nothing.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        if (adapter != null) {
            adapter.setCheckedColor(emphasisColor);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
