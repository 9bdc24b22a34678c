/*
 * Builds its keypad in code. Twelve buttons from the KEYS table fill four horizontal rows of
 * three, with every row and button weighted equally so the grid fills the view. Each visible
 * button forwards its value to the one registered OnKeyPressListener.
 */
package com.talsabex.camera.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;

/**
 * The digit keypad of the password screens: 1 to 9, 0 and a delete key, in four rows.
 */
public class PasswordEntryKeyboardView extends LinearLayout {
    public static final int KEY_DELETE = -1;
    /**
     * -2 is a filler slot. Its button is invisible but keeps its space, so 0 sits under 8 and
     * delete under 9, and a hidden button receives no clicks.
     */
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, -2, 0, KEY_DELETE};
    private OnKeyPressListener listener;

    public interface OnKeyPressListener {
        /**
         * key is a digit 0 to 9, or KEY_DELETE.
         */
        void onKeyPress(int key);
    }

    public PasswordEntryKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // New rows start at indexes 0, 3, 6 and 9, so row is already set when the first button
            // is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            final int key = KEYS[i];
            Button button = new Button(context);
            if (key == KEY_DELETE) {
                button.setText(R.string.gal_password_delete);
            } else if (key >= 0) {
                button.setText(String.valueOf(key));
            } else {
                // INVISIBLE rather than GONE, so the empty cell keeps its share of the row's
                // width.
                button.setVisibility(INVISIBLE);
            }
            button.setTag(key);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presses made before a listener is set are dropped.
                    if (listener != null) {
                        listener.onKeyPress(key);
                    }
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnKeyPressListener(OnKeyPressListener listener) {
        this.listener = listener;
    }
}
