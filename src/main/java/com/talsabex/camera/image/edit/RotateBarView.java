/*
 * Makes each child a button for the rotation view: left and right turn the picture by a quarter,
 * and the two flips mirror it. After any click, the host's confirm button follows whether the
 * picture now differs from the original. setRotationImageView must be called before a click, and
 * init wires the clicks and the colours.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.rotate.RotationImageView;

/**
 * Rotate: turn left or right, mirror left-right or top-bottom. Confirm is enabled while the
 * picture differs from the original.
 */
public class RotateBarView extends LinearLayout implements View.OnClickListener {
    private RotationImageView rotationImageView;

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationImageView(RotationImageView view) {
        rotationImageView = view;
    }

    public void init() {
        // Every child gets this bar as its listener, and onClick tells them apart by id.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rotate_left) {
            // -90 turns left and 90 turns right.
            rotationImageView.rotate(-90);
        } else if (id == R.id.rotate_right) {
            rotationImageView.rotate(90);
        } else if (id == R.id.flip_horizontal) {
            rotationImageView.flip(true);
        } else if (id == R.id.flip_vertical) {
            rotationImageView.flip(false);
        }
        ((AbsMediaEditActivity) getContext()).setConfirmEnable(rotationImageView.isChanged());
    }

    public void restore() {
        rotationImageView.restore();
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(((AbsMediaEditActivity) getContext()).getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
