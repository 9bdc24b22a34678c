/*
 * Image view that keeps a checked flag and merges state_checked into its drawable state whenever
 * the flag changes. Its images, backgrounds and tints are built keyed on that same state. A
 * StateListDrawable or ColorStateList therefore switches between the normal and checked forms with
 * no further code. A click always checks the view and never unchecks it, so a group behaves like
 * radio buttons only if the screen clears the other buttons.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image button with a checked state (android:checked in a layout), like a radio button: a
 * click checks it (the screen unchecks the others). Its themed images and backgrounds have a
 * normal and a checked form; the theme colours tint the checked image and background.
 */
public class CheckableImageView extends ImageView implements Checkable {
    /**
     * This one state set is used for the drawable-state merge, the StateListDrawable keys and the
     * ColorStateList keys, so all three match.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the checked attribute from the android namespace; a view built in code with no
        // attributes starts unchecked.
        checked = attrs != null
                && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
    }

    @Override
    public boolean performClick() {
        // Checks before super runs, so the click listener already sees the view as checked.
        // Clicking a checked view leaves it checked.
        setChecked(true);
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change, so repeated calls with the same
        // value cost nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    private static StateListDrawable states(Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // everything. The checked entry must therefore be added first, or the checked form would
        // never show.
        drawable.addState(CHECKED_STATE_SET, checked);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public void setThemeImageDrawable(Drawable normal, Drawable checked) {
        setImageDrawable(states(normal, checked));
    }

    @SuppressWarnings("deprecation")
    public void setThemeBackgroundDrawable(Drawable normal, Drawable checked) {
        setBackgroundDrawable(states(normal, checked));
    }

    private static ColorStateList checkedTint(int color) {
        // The same first-match order applies here: checked takes color, and every other state
        // takes opaque white.
        return new ColorStateList(new int[][]{CHECKED_STATE_SET, new int[0]}, new int[]{color, 0xFFFFFFFF});
    }

    /** The checked image takes the emphasis colour, the checked background the primary colour. */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        doColorUIChangeWithoutBg(primaryColor, emphasisColor);
        setBackgroundTintList(checkedTint(primaryColor));
    }

    public void doColorUIChangeWithoutBg(int primaryColor, int emphasisColor) {
        // Only the image tint is set; any background tint stays as it was.
        setImageTintList(checkedTint(emphasisColor));
    }
}
