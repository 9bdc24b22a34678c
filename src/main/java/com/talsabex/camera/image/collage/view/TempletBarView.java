/*
 * Stacks two horizontal lists vertically: every CollageRatio.Type on top and the given templets
 * below. Both are built in init, which must run before setType or any recolouring. A templet tap
 * marks that item and then notifies the listener. A ratio tap only notifies the listener. The
 * ratio highlight moves when the host calls setType, which also records the index that
 * getRatioIndex returns.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.util.CollageOptionListener;
import com.talsabex.camera.image.collage.util.CollageRatio;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The classic collage's bar: a row of aspect ratios above a row of the templets for the number of
 * pictures. A pick is told to the listener (the host then calls setType for a ratio).
 */
public class TempletBarView extends LinearLayout {
    private CollageListAdapter ratioAdapter;
    private CollageListAdapter templetAdapter;
    private CollageOptionListener listener;
    /**
     * Holds the ordinal of the selected CollageRatio.Type. It starts at 0 until init calls
     * setType.
     */
    private int ratioIndex;

    public TempletBarView(Context context) {
        this(context, null);
    }

    public TempletBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(ArrayList<CollageTemplet> templets, CollageRatio.Type ratio, CollageOptionListener optionListener) {
        listener = optionListener;
        float dp = getResources().getDisplayMetrics().density;
        ratioAdapter = new CollageListAdapter(Arrays.asList(CollageRatio.Type.values()), (int) (48 * dp),
                new CollageListAdapter.Binder() {
                    @Override
                    public void bind(CollageItemView view, Object item) {
                        // The label is looked up by ordinal, so ratioNames needs one entry per
                        // Type, in declaration order.
                        view.label = CollageRatio.ratioNames[((CollageRatio.Type) item).ordinal()];
                    }
                });
        templetAdapter = new CollageListAdapter(templets, (int) (60 * dp), new CollageListAdapter.Binder() {
            @Override
            public void bind(CollageItemView view, Object item) {
                view.templet = (CollageTemplet) item;
            }
        });
        // The first templet starts out marked as selected.
        templetAdapter.setSelectedIndex(0);
        addList(ratioAdapter, (int) (44 * dp), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the Type, because the adapter lists values() in
                // order.
                listener.onRatioSelected(CollageRatio.Type.values()[position]);
            }
        });
        addList(templetAdapter, (int) (64 * dp), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is marked before the listener hears of it.
                templetAdapter.setSelectedIndex(position);
                listener.onTempletSelected((CollageTemplet) templetAdapter.getItem(position));
            }
        });
        // This must follow the adapter construction, because setType writes to ratioAdapter.
        setType(ratio);
    }

    /**
     * Lists stack in the order they are added, which puts the ratios above the templets.
     */
    private void addList(CollageListAdapter adapter, int height, AdapterView.OnItemClickListener click) {
        HorizontalListView list = new HorizontalListView(getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(click);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void setType(CollageRatio.Type type) {
        ratioIndex = type.ordinal();
        ratioAdapter.setSelectedIndex(ratioIndex);
    }

    /** The index of the current ratio in CollageRatio.ratioNames. */
    public int getRatioIndex() {
        return ratioIndex;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Both adapters are created together in init, so checking one covers both. The check makes
        // a colour change before init do nothing.
        if (ratioAdapter != null) {
            ratioAdapter.setCheckedColor(emphasisColor);
            templetAdapter.setCheckedColor(emphasisColor);
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
