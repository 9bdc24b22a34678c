package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.PhotoStickerManager;

/**
 * The camera's sticker bar: a tab per sticker pack and the stickers of the chosen pack; a tap on a
 * sticker places it on the preview's sticker canvas.
 */
public class StickBarView extends LinearLayout {
    private final LinearLayout tabs;
    private final LinearLayout stickers;
    private PhotoStickerCanvasEditEmojiView canvasView;
    private CameraFragment cameraFragment;
    private View contentView;
    private String currentPackage;

    public StickBarView(Context context) {
        this(context, null);
    }

    public StickBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        stickers = new LinearLayout(context);
        stickers.setGravity(Gravity.CENTER_VERTICAL);
        scroller.addView(stickers);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView canvasView) {
        this.canvasView = canvasView;
    }

    /** The camera page's root, over which the stickers are placed. */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }

    /** Builds the pack tabs and shows the first pack. */
    public void init() {
        tabs.removeAllViews();
        for (final String pkg : PhotoStickerManager.getInstance().getPackageNames()) {
            TextView tab = new TextView(getContext());
            tab.setText(pkg.substring(pkg.lastIndexOf('.') + 1));
            tab.setTag(pkg);
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealSelectEmojiTab(pkg, true);
                }
            });
            tabs.addView(tab);
        }
        dealSelectEmojiTab(PhotoStickerManager.getInstance().getPackageNames().get(0), true);
    }

    public String getCurrentselectPackageName() {
        return currentPackage;
    }

    public void setCurrentselectPackageName(String packageName) {
        currentPackage = packageName;
    }

    /** Selects a pack's tab; with showStickers, lists that pack's stickers. */
    public void dealSelectEmojiTab(String packageName, boolean showStickers) {
        currentPackage = packageName;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(packageName.equals(tab.getTag()) ? 0xFFFFC107 : 0xFFFFFFFF);
        }
        if (!showStickers) {
            return;
        }
        stickers.removeAllViews();
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (final int res : PhotoStickerManager.getInstance().getStickers(packageName)) {
            ImageView sticker = new ImageView(getContext());
            sticker.setImageResource(res);
            sticker.setPadding(size / 8, size / 8, size / 8, size / 8);
            sticker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canvasView != null) {
                        canvasView.addEmoji(BitmapFactory.decodeResource(getResources(), res));
                    }
                }
            });
            stickers.addView(sticker, new LayoutParams(size, size));
        }
    }
}
