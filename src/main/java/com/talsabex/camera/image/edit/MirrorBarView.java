/*
 * Shows the mirror templets in the horizontal list inflated as mirror_list, with the first one
 * checked. A pick marks that templet checked and passes it to the listener. init builds the
 * adapter and must run before reset or any colour change, since both go through it. The base
 * bitmap is only held here for other code to read.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.util.CollageConfig;
import com.talsabex.camera.image.collage.util.CollageOptionListener;
import com.talsabex.camera.image.collage.view.CollageItemView;
import com.talsabex.camera.image.collage.view.CollageListAdapter;
import com.talsabex.camera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * Mirror: the mirror templets to pick from; a pick goes to the listener.
 */
public class MirrorBarView extends LinearLayout {
    private CollageListAdapter adapter;
    private Bitmap baseBitmap;

    public MirrorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ArrayList<CollageTemplet> templets, CollageConfig.CollageRatio ratio, final CollageOptionListener listener) {
        // Items are 60 dp, which is 180 px at density 3.0. The binder only hands each item view
        // its templet.
        adapter = new CollageListAdapter(templets, (int) (60 * getResources().getDisplayMetrics().density),
                new CollageListAdapter.Binder() {
                    @Override
                    public void bind(CollageItemView view, Object item) {
                        view.templet = (CollageTemplet) item;
                    }
                });
        // Index 0 is checked before any click, the same state reset returns to.
        adapter.setSelectedIndex(0);
        HorizontalListView list = (HorizontalListView) findViewById(R.id.mirror_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark moves first, then the templet goes to the listener.
                adapter.setSelectedIndex(position);
                listener.onTempletChanged((CollageTemplet) adapter.getItem(position));
            }
        });
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        // Runs last because doColorUIChange needs the adapter built above.
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /** Back to the first templet, which the editor shows on each visit. */
    public void reset() {
        adapter.setSelectedIndex(0);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        adapter.setCheckedColor(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
