/*
 * Builds all its content in code: a row of pack tabs above a horizontally scrolling row of sticker
 * images. dealSelectEmojiTab is the only builder. It rebuilds both rows from PhotoStickerManager,
 * lists the stickers of one pack only, and highlights that pack's tab by comparing tab tags. A tap
 * on a tab runs it again for that pack. A tap on a sticker hands the bitmap to the sticker canvas,
 * which places and selects it.
 */
package com.talsabex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.PhotoStickerManager;
import com.talsabex.camera.image.emoji.util.EmojiStickerManager;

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
        // Height 0 with weight 1 gives the scroller all the height left after the tabs.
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

    /** Shows the first pack. */
    public void init() {
        // Starts on the built-in pack and builds both rows.
        dealSelectEmojiTab(EmojiStickerManager.BUILT_IN_PACKAGE, true);
    }

    public String getCurrentselectPackageName() {
        return currentPackage;
    }

    /**
     * Changes only the remembered name; tabs and stickers stay as they are.
     */
    public void setCurrentselectPackageName(String packageName) {
        currentPackage = packageName;
    }

    /** Selects a pack's tab; with showStickers, loads the packs again (the store may have installed one) and lists that pack's stickers. */
    public void dealSelectEmojiTab(String packageName, boolean showStickers) {
        currentPackage = packageName;
        if (showStickers) {
            // Both rows are cleared first, so each call leaves exactly one tab per currently
            // installed pack, with no duplicates.
            tabs.removeAllViews();
            stickers.removeAllViews();
            // Each sticker is a 56 dp square, with an eighth of it (7 dp) as padding on each side.
            int size = (int) (56 * getResources().getDisplayMetrics().density);
            for (final EmojiStickerManager.StickerPackage pack : PhotoStickerManager.getInstance().getPackages()) {
                TextView tab = new TextView(getContext());
                tab.setText(pack.label);
                // The tag holds the package name, so the highlight loop below can match tabs
                // without the pack list.
                tab.setTag(pack.packageName);
                tab.setPadding(24, 12, 24, 12);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealSelectEmojiTab(pack.packageName, true);
                    }
                });
                tabs.addView(tab);
                // The package test in the loop condition lists stickers only for the chosen pack;
                // other packs get just their tab.
                for (int i = 0; packageName.equals(pack.packageName) && i < pack.stickers.size(); i++) {
                    final Bitmap bitmap = pack.stickers.get(i);
                    ImageView sticker = new ImageView(getContext());
                    sticker.setImageBitmap(bitmap);
                    sticker.setPadding(size / 8, size / 8, size / 8, size / 8);
                    sticker.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a canvas set, taps on stickers do nothing.
                            if (canvasView != null) {
                                canvasView.addEmoji(bitmap);
                            }
                        }
                    });
                    stickers.addView(sticker, new LayoutParams(size, size));
                }
            }
        }
        // Runs also when showStickers is false, so selecting only recolors the existing tabs: the
        // matching tab gets the highlight color and the rest the plain one. A name with no tab
        // leaves no tab highlighted.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(packageName.equals(tab.getTag()) ? 0xFFFFC107 : 0xFFFFFFFF);
        }
    }
}
