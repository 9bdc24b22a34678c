/*
 * Doodle tool bar that drives a GraffitoView. The tool buttons switch its mode, the colour
 * swatches set its paint colour, and the size seek bars set its paint size. The pen and eraser
 * buttons also toggle their own popups, and every tool except undo moves the selected highlight to
 * the tapped button. After undo, and whenever a finger lifts from the drawing, the host's confirm
 * button is enabled only if the GraffitoView reports a change. setGraffitoView must be called
 * before init, and the context must be an AbsMediaEditActivity.
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.mini.ygy.photo.four.R;

/**
 * Doodle: pen (tapped again it opens the colours and size), eraser (tapped again its size), mosaic
 * and undo. Confirm is enabled while something is drawn.
 */
public class DoodleBarView extends LinearLayout implements View.OnClickListener {
    /**
     * One swatch is built for each entry, in this order, from left to right.
     */
    private static final int[] COLORS = {0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964, 0xFF007AFF, 0xFFFFFFFF, 0xFF000000};
    private GraffitoView graffitoView;
    private View brushesPopup, eraserPopup;
    private int mosaicType;

    public DoodleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGraffitoView(GraffitoView view) {
        graffitoView = view;
    }

    public void init() {
        brushesPopup = findViewById(R.id.doodle_brushes);
        eraserPopup = findViewById(R.id.doodle_eraser_size);
        ViewGroup buttons = (ViewGroup) findViewById(R.id.doodle_buttons);
        // Every child of doodle_buttons shares onClick below, which tells them apart by id.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(this);
        }
        ViewGroup colors = (ViewGroup) findViewById(R.id.doodle_colors);
        // color is final so that each swatch's listener keeps its own value.
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graffitoView.setPaintColor(color);
                }
            });
            // Zero width with weight 1 gives every swatch an equal share of the row; the 4 px
            // margins are not scaled by density.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 4, 4, 4);
            colors.addView(swatch, lp);
        }
        // One listener serves both the brush and the eraser size bars. Size is (2 + 0.3 ×
        // progress) scaled by density; progress 20 at density 2 gives (2 + 6) × 2 = 16 px.
        SeekBar.OnSeekBarChangeListener size = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                graffitoView.setPaintSize((2 + progress * 0.3f) * getResources().getDisplayMetrics().density);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        ((SeekBar) findViewById(R.id.doodle_brush_size)).setOnSeekBarChangeListener(size);
        ((SeekBar) findViewById(R.id.doodle_eraser_size)).setOnSeekBarChangeListener(size);
        graffitoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Confirm is checked again each time a finger lifts. Returning false leaves the
                // touch for the GraffitoView's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateConfirm();
                }
                return false;
            }
        });
        AbsMediaEditActivity host = (AbsMediaEditActivity) getContext();
        doThemeChanged(host.getPrimaryColor(), host.getEmphasisColor());
    }

    private void updateConfirm() {
        ((AbsMediaEditActivity) getContext()).setConfirmEnable(graffitoView.isChanged());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A pen tap always sets pen mode, toggles the brush popup and closes the eraser popup; the
        // eraser branch mirrors this.
        if (id == R.id.doodle_pen) {
            graffitoView.setMode(GraffitoView.MODE_PEN);
            setBrushesPopupView(brushesPopup.getVisibility() == VISIBLE ? GONE : VISIBLE);
            setEraserPopupView(GONE);
        } else if (id == R.id.doodle_eraser_button) {
            graffitoView.setMode(GraffitoView.MODE_ERASER);
            setEraserPopupView(eraserPopup.getVisibility() == VISIBLE ? GONE : VISIBLE);
            setBrushesPopupView(GONE);
        } else if (id == R.id.doodle_mosaic) {
            graffitoView.setMode(GraffitoView.MODE_MOSAIC);
        } else if (id == R.id.doodle_undo) {
            graffitoView.undo();
            updateConfirm();
            // Undo returns early, so the selected highlight stays on the current tool.
            return;
        }
        // The buttons are expected to share one parent: the tapped view becomes selected and its
        // siblings are cleared.
        ViewGroup row = (ViewGroup) v.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(row.getChildAt(i) == v);
        }
    }

    public int getMosaicType() {
        return mosaicType;
    }

    public View getBrushesPopupView() {
        return brushesPopup;
    }

    public View getEraserPopupView() {
        return eraserPopup;
    }

    public void setBrushesPopupView(int visibility) {
        brushesPopup.setVisibility(visibility);
    }

    public void setEraserPopupView(int visibility) {
        eraserPopup.setVisibility(visibility);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        ViewGroup buttons = (ViewGroup) findViewById(R.id.doodle_buttons);
        // Every button label takes the theme's second text colour; the chosen tool is marked with
        // setSelected, not with colour.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((TextView) buttons.getChildAt(i)).setTextColor(((AbsMediaEditActivity) getContext()).getThemeColor(R.color.image_edit_sencond_text_color));
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        // The background comes from the theme's drawable pair, and then the labels are recoloured.
        setBackgroundDrawable(((AbsMediaEditActivity) getContext()).getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        doColorUIChange(primaryColor, emphasisColor);
    }
}
