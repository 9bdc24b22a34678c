/*
 * Shows a one-time guide layer over the camera page, with its text placed just below the top bar.
 * The layer is built on the first show, added to the root view and then only hidden or shown
 * again. A tap on it, or BACK routed through onBackPressed, hides it and saves a flag. From then
 * on show returns at once, even after the app restarts.
 */
package com.talsabex.camera.camera;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.utils.PrefUtils;

/**
 * The camera page's first-run guide: a dark layer over the page with a word on the home icon
 * (the anchor, top left of the top bar).
 * A touch or BACK dismisses it, and it does not show again.
 */
public class FocusController {
    private final ViewGroup root;
    private final ImageView anchor;
    private View overlay;

    /**
     * root must be a ViewGroup, since the layer is added to it as a child.
     */
    public FocusController(View root, ImageView anchor) {
        this.root = (ViewGroup) root;
        this.anchor = anchor;
    }

    public void show() {
        // Once the saved flag is set the guide never comes back, and a second call while it shows
        // does nothing.
        if (PrefUtils.isFocusGuideShown() || isShowing()) {
            return;
        }
        // Built once. Later calls only make the existing layer visible again instead of adding
        // another.
        if (overlay == null) {
            FrameLayout layer = new FrameLayout(root.getContext());
            layer.setBackgroundColor(0xB3000000);
            TextView text = new TextView(root.getContext());
            text.setText(R.string.cam_focus_guide);
            text.setTextColor(0xFFFFFFFF);
            text.setTextSize(18);
            int pad = (int) (16 * root.getResources().getDisplayMetrics().density);
            // The text starts below whichever is lower, the anchor's bottom edge or the top bar
            // height. This keeps it clear of the bar even before the anchor has been laid out and
            // still reports 0.
            int below = Math.max(anchor.getBottom(), root.getResources().getDimensionPixelSize(R.dimen.cam_top_bar_height));
            text.setPadding(pad, below + pad, pad, pad);
            layer.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            // A click listener also makes the full-screen layer clickable, so it takes every touch
            // and the page behind gets none while the guide shows.
            layer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            overlay = layer;
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    /** Hides the guide if it shows; true when it did. */
    public boolean onBackPressed() {
        if (!isShowing()) {
            return false;
        }
        dismiss();
        return true;
    }

    private void dismiss() {
        overlay.setVisibility(View.GONE);
        // Saved as soon as the guide is dismissed, so the guide shows at most until the first
        // dismissal.
        PrefUtils.setFocusGuideShown(true);
    }
}
