/*
 * Builds a vertical cell in code, an icon above a centred label, and fills both from an immutable
 * ItemData. It keeps that data so code handling a click can read back which target the cell stands
 * for.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One share target in a grid: its icon over its name.
 */
public class ShareImageItem extends LinearLayout {

    /** A share target: an app's activity, or (package null) the "more" entry. */
    public static class ItemData {
        private final String packageName;
        private final String activityName;
        private final CharSequence label;
        private final Drawable icon;

        /**
         * Any value may be null; the "more" entry built by ShareImageTools passes null for all but
         * the label.
         */
        public ItemData(String packageName, String activityName, CharSequence label, Drawable icon) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.label = label;
            this.icon = icon;
        }

        public String getPackageName() { return packageName; }

        public String getActivityName() { return activityName; }

        public CharSequence getLabel() { return label; }

        public Drawable getIcon() { return icon; }
    }

    private final ImageView iconView;
    private final TextView labelView;
    private ItemData itemData;

    public ShareImageItem(Context context) {
        super(context);
        // Vertical, with the children centred horizontally, so the icon sits above the middle of
        // its label.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView);
        addView(labelView);
    }

    public void setItemData(ItemData data) {
        // data must not be null; a null icon leaves the image view empty.
        itemData = data;
        iconView.setImageDrawable(data.getIcon());
        labelView.setText(data.getLabel());
    }

    public ItemData getItemData() {
        return itemData;
    }
}
