/*
 * Bar that stands in for the bottom toolbar while a tool is open. It wraps a cancel button, a
 * confirm button, a name label and a CustomNumSeekBar, all looked up once the layout has been
 * inflated. setType chooses which of the label and the seek bar is visible. The other methods
 * forward to those children: clicks go to both buttons, progress and its listener go to the seek
 * bar, and theme colours go to the background, the label and the seek bar.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

/**
 * The bar that takes the bottom toolbar's place while a tool is open: cancel (R.id.i1) and confirm
 * (R.id.rl) around either the tool's name (type 1) or a strength seek bar (type 2). A click
 * listener set on the bar goes to its cancel and confirm buttons.
 */
public class BottomInsideBarView extends LinearLayout {
    public static final int TYPE_NAME = 1;
    public static final int TYPE_SEEKBAR = 2;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private TextView nameText;
    private CustomNumSeekBar seekBar;

    public BottomInsideBarView(Context context) {
        this(context, null);
    }

    public BottomInsideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are found only here, so every setter below needs inflation to have
        // finished; before that the fields are null.
        cancelButton = (ImageView) findViewById(R.id.i1);
        confirmButton = (ImageView) findViewById(R.id.rl);
        nameText = (TextView) findViewById(R.id.inside_bar_name);
        seekBar = (CustomNumSeekBar) findViewById(R.id.inside_bar_seekbar);
    }

    /**
     * The bar itself gets no listener, so one handler serves both buttons and has to tell them
     * apart by view id.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Any value other than the two constants hides both the name and the seek bar.
     */
    public void setType(int type) {
        nameText.setVisibility(type == TYPE_NAME ? VISIBLE : GONE);
        seekBar.setVisibility(type == TYPE_SEEKBAR ? VISIBLE : GONE);
    }

    public void setNameText(String name) {
        nameText.setText(name);
    }

    public void setNameText(int resId) {
        nameText.setText(resId);
    }

    /**
     * A disabled confirm button is also drawn at 40% alpha so that it looks inactive.
     */
    public void setConfirmEnable(boolean enable) {
        confirmButton.setEnabled(enable);
        confirmButton.setAlpha(enable ? 1f : 0.4f);
    }

    public void setSeekBarColor(int color) {
        seekBar.setDefaultColorStyle(color);
    }

    public void setSeekBarDefaultColor() {
        seekBar.setDefaultColorStyle();
    }

    /**
     * CustomNumSeekBar reports this value to its listener with fromUser false, so listeners also
     * hear about changes made in code.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnProgressChangeListener(BarSeekBarListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * The background takes the primary colour; the label text and the seek bar tint take the
     * emphasis colour.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
        nameText.setTextColor(emphasisColor);
        seekBar.setDefaultColorStyle(emphasisColor);
    }

    /**
     * A theme change needs nothing beyond the recolouring.
     */
    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
