/*
 * Links a text field to the canvas view over the picture. Every edit copies the text to the canvas
 * and updates the host's confirm button, and a row of colour swatches sets the canvas text colour.
 * init must follow setCanvasEditEmojiView, because the watcher and the swatches use the canvas
 * view. Showing the bar again clears the field when the canvas holds no text, so the field and the
 * canvas agree.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.compose.CanvasEditTextView;

/**
 * Text: what is typed shows over the picture in the chosen colour. Confirm is enabled while there
 * is text.
 */
public class TextBarView extends LinearLayout {
    /**
     * One swatch is built per entry, in this order.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFFF3B30, 0xFFFFCC00, 0xFF4CD964, 0xFF007AFF};
    private CanvasEditTextView canvasView;
    private EditText input;

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The content area: unused, the canvas view over the picture draws what is added. */
    public void setContentView(RelativeLayout contentView) {
    }

    public void setCanvasEditEmojiView(CanvasEditTextView view) {
        canvasView = view;
    }

    public void init() {
        input = (EditText) findViewById(R.id.text_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The canvas gets the whole text each time, so deleting every character empties it
                // and disables confirm.
                canvasView.setText(s.toString());
                ((AbsMediaEditActivity) getContext()).setConfirmEnable(getTextIsNeedSave());
            }
        });
        ViewGroup colors = (ViewGroup) findViewById(R.id.text_colors);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    canvasView.setTextColor(color);
                }
            });
            // Width 0 with weight 1 splits the row evenly after margins: in a 600 px row the six
            // swatches leave 600 − 48 px, which is 92 px each.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 4, 4, 4);
            colors.addView(swatch, lp);
        }
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This can fire before init, hence the null check on input below.
        super.onVisibilityChanged(changedView, visibility);
        // a new visit starts without the text the canvas dropped
        if (visibility == VISIBLE && input != null && TextUtils.isEmpty(canvasView.getText())) {
            input.setText("");
        }
    }

    public boolean getTextIsNeedSave() {
        // Reads the canvas, not the field.
        return !TextUtils.isEmpty(canvasView.getText());
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Needs init to have run, since input is set there.
        input.setHighlightColor(emphasisColor);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
