/*
 * Sticker bar built on an EmojiStickerManager. checkEmojiData reloads the packages and rebuilds
 * one text tab per package. select then fills the panel with that package's sticker bitmaps and
 * highlights its tab. A sticker tap adds the bitmap to the CanvasEditEmojiView and enables the
 * host's confirm button. The selected index survives reloads, clamped to the new package count.
 * setCanvasEditEmojiView must be called before any sticker tap, and the context must be an
 * AbsMediaEditActivity.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.emoji.CanvasEditEmojiView;
import com.talsabex.camera.image.emoji.util.EmojiStickerManager;

import java.util.ArrayList;

/**
 * Stickers: a tab per sticker package and, above, the panel of the chosen package's stickers; a
 * tap puts the sticker on the picture and enables confirm.
 */
public class EmojiBarView extends LinearLayout {
    private CanvasEditEmojiView canvasView;
    private EmojiStickerManager manager;
    private HorizontalScrollView panel;
    private LinearLayout items, tabs;
    /**
     * Index of the shown package in manager.getPackages(); it is never below 0.
     */
    private int selected;
    private int emphasisColor;

    public EmojiBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanvasEditEmojiView(CanvasEditEmojiView view) {
        canvasView = view;
    }

    /** The content area: unused, the canvas view over the picture draws what is added. */
    public void setContentView(RelativeLayout contentView) {
    }

    public void init() {
        panel = (HorizontalScrollView) findViewById(R.id.emoji_panel);
        items = (LinearLayout) findViewById(R.id.emoji_items);
        tabs = (LinearLayout) findViewById(R.id.emoji_tabs);
        manager = new EmojiStickerManager(getContext());
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        // Stored before checkEmojiData, because select recolours the tabs with this field.
        emphasisColor = host.getEmphasisColor();
        checkEmojiData();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    /** Loads the packages again and rebuilds the tabs. */
    public void checkEmojiData() {
        manager.refresh();
        tabs.removeAllViews();
        ArrayList<EmojiStickerManager.StickerPackage> packages = manager.getPackages();
        for (int i = 0; i < packages.size(); i++) {
            // Copied into a final local so that each tab's listener keeps its own index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(packages.get(i).label);
            tab.setPadding(24, 0, 24, 0);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabs.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Keeps the earlier choice when it is still in range. For example, selected 3 with two
        // packages becomes 1. With no packages the value is -1, which select raises to 0.
        select(Math.min(selected, packages.size() - 1));
    }

    private void select(int index) {
        // The floor at 0 covers the -1 that an empty package list produces above.
        selected = Math.max(0, index);
        items.removeAllViews();
        if (manager.getPackages().isEmpty()) {
            // With no packages the items are cleared, but the panel's visibility and the tab
            // colours are left unchanged.
            return;
        }
        // Every sticker cell takes this fixed width and fills the panel's height.
        int size = getResources().getDimensionPixelSize(R.dimen.le);
        for (final Bitmap sticker : manager.getPackages().get(selected).stickers) {
            ImageView item = new ImageView(getContext());
            item.setImageBitmap(sticker);
            item.setPadding(8, 8, 8, 8);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    canvasView.addEmoji(sticker);
                    ((AbsMediaEditActivity) getContext()).setConfirmEnable(true);
                }
            });
            items.addView(item, new LayoutParams(size, LayoutParams.MATCH_PARENT));
        }
        // Each selection shows the panel at once, without the fade.
        setEmojiPanelVisible(true, false);
        // Primary is passed as 0 because doColorUIChange reads only the emphasis colour.
        doColorUIChange(0, emphasisColor);
    }

    /** Opens the package's stickers; an unknown package changes nothing. */
    public void dealSelectEmojiTab(String packageName, boolean show) {
        ArrayList<EmojiStickerManager.StickerPackage> packages = manager.getPackages();
        // The loop does not stop at a match, so if names repeat, the last matching package wins.
        // With show false the panel that select just showed is hidden again.
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equals(packageName)) {
                select(i);
                setEmojiPanelVisible(show, false);
            }
        }
    }

    /** The stickers are loaded at once, so no waiting dialog is ever shown. */
    public void dismissWaitingDailog() {
    }

    public boolean onSVipDialogActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Back from unlocking a package: its stickers may have become available. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored; the packages are always reloaded, keeping the
        // selection while it is still in range.
        checkEmojiData();
    }

    public View getEmojiPanelButNotInit() {
        return panel;
    }

    public void setEmojiPanelVisible(boolean visible, boolean anim) {
        // The visibility is set first; when anim is true a 180 ms fade in or out also runs.
        panel.setVisibility(visible ? VISIBLE : GONE);
        if (anim) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            fade.setDuration(180);
            panel.startAnimation(fade);
        }
    }

    /** Scrolls the stickers back to the first. */
    public void restore(boolean all) {
        // Always scrolls back to the start, whatever the value of all.
        panel.scrollTo(0, 0);
    }

    public boolean getEmojiIsNeedSave() {
        // A save is needed exactly when the canvas holds at least one sticker.
        return canvasView.getEmojiCount() > 0;
    }

    public void destory() {
        manager.destroy();
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        // The selected tab takes the emphasis colour and the others take the theme's second text
        // colour.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == selected ? emphasisColor
                    : ((AbsMediaEditActivity) getContext()).getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // The background comes from the theme's drawable pair before the tabs are recoloured.
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
