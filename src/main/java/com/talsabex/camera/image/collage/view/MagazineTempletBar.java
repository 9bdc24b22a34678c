package com.talsabex.camera.image.collage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.collage.CollageCoverCallback;
import com.talsabex.camera.image.collage.templet.MagazineTemplet;
import com.talsabex.camera.image.collage.templet.MagazineTempletMap;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.ui.HorizontalListView;

/**
 * The magazine templets for the number of pictures (one outside the collage screen). A pick, also
 * one made with performItemClick before the list is laid out, builds the templet's page and hands
 * it to the listener while the host shows its loading sign.
 */
public class MagazineTempletBar extends FrameLayout {
    /**
     * Pages are always rendered 720 px wide, whatever the screen size. The templet's ratio travels
     * separately to the listener.
     */
    private static final int PAGE_WIDTH = 720;
    public HorizontalListView mListView;
    public CollageListAdapter mMagazineListAdapter;
    private MagazineBitmapListener listener;

    public MagazineTempletBar(Context context) {
        this(context, null);
    }

    public MagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(MagazineBitmapListener bitmapListener) {
        listener = bitmapListener;
        // The count is the size of the collage screen's source list. In any other context it falls
        // back to 1, which picks the one-picture templets.
        int count = getContext() instanceof CollageActivity
                ? ((CollageActivity) getContext()).mSourceBitmaps.size() : 1;
        float dp = getResources().getDisplayMetrics().density;
        // Items are 60 dp wide and the list is 64 dp tall. With a density of 2, that gives 120 px
        // items in a 128 px row.
        mMagazineListAdapter = new CollageListAdapter(MagazineTempletMap.TEMPLETS.get(count), (int) (60 * dp),
                new CollageListAdapter.Binder() {
                    @Override
                    public void bind(CollageItemView view, Object item) {
                        view.templet = (MagazineTemplet) item;
                        // The swatch shows the templet's colour in its list item.
                        view.swatch = new ColorDrawable(((MagazineTemplet) item).color);
                    }
                });
        mListView = new HorizontalListView(getContext());
        mListView.setAdapter(mMagazineListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTemplet(position);
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * dp)));
    }

    /**
     * The steps run in a fixed order on the calling thread: show the loading sign, mark the item,
     * build the page and notify the listener, then dismiss the sign. The listener comes from init,
     * so init must have run before any pick.
     */
    private void selectTemplet(int position) {
        CollageCoverCallback host = getContext() instanceof CollageCoverCallback
                ? (CollageCoverCallback) getContext() : null;
        if (host != null) {
            host.showLoadingMagazineProgress();
        }
        MagazineTemplet templet = (MagazineTemplet) mMagazineListAdapter.getItem(position);
        mMagazineListAdapter.setSelectedIndex(position);
        listener.onBitmapReady(templet.createBackground(PAGE_WIDTH), position, templet.ratio);
        if (host != null) {
            host.dismissLoadingMagazineProgress();
        }
    }
}
