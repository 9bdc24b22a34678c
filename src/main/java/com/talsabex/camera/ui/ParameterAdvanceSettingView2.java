/*
 * A frame holding a dial view docked at the bottom and a centred tip text, hidden until shown. An
 * Adapter supplies one ArcSeekBarAdapter per setting type, null when the device lacks it; the view
 * keeps a selected item index per type and which type the dial is turning. Labels from the camera
 * set selections silently, while drags on the dial move the current type's index and report it to
 * the listener.
 */
package com.talsabex.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsabex.camera.ui.arcseekbar.ArcSeekBarAdapter;

/**
 * The advanced camera parameters: a dial at the bottom with a row of the settings it can turn
 * (white balance, exposure, ISO: those the device offers) and the marks of the chosen one. A tap on
 * a setting's name chooses it; dragging sideways turns the dial. A tip above shows the last change.
 * Touches outside the dial reach the view's own touch listener (the camera page hides it then).
 */
public class ParameterAdvanceSettingView2 extends FrameLayout {
    /**
     * Type values double as indexes into TYPE_NAMES and selected, and as the quarter-width
     * positions of the names on the dial.
     */
    public static final int TYPE_WHITE_BALANCE = 1;
    public static final int TYPE_EXPOSURE = 2;
    public static final int TYPE_ISO = 3;
    private static final String[] TYPE_NAMES = {"", "WB", "EV", "ISO"};

    private final Dial dial;
    private final TextView tip;
    private Adapter adapter;
    private OnParamScaleChangedListener listener;
    /**
     * Selected item per type, indexed by type; slot 0 is unused.
     */
    private final int[] selected = new int[4];
    /**
     * 0 means no type is available.
     */
    private int currentType;

    public interface Adapter {
        ArcSeekBarAdapter getExposureAdapter();

        ArcSeekBarAdapter getIsoAdapter();

        ArcSeekBarAdapter getWhiteBalanceAdapter();
    }

    public interface OnParamScaleChangedListener {
        void onParamScaleChanged(int settingType, int value, int scale, int maxScale);
    }

    public ParameterAdvanceSettingView2(Context context) {
        this(context, null);
    }

    public ParameterAdvanceSettingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dial = new Dial(context);
        dial.setBackgroundColor(0xB3000000);
        // 110 dp tall; its bottom margin is set when the view is shown.
        addView(dial, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (110 * density), Gravity.BOTTOM));
        tip = new TextView(context);
        tip.setTextColor(0xFFFFFFFF);
        tip.setShadowLayer(2f, 0f, 0f, 0xFF000000);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        currentType = 0;
        // Picks the first available type in the order white balance, exposure, ISO; the loop stops
        // once one is found.
        for (int type = TYPE_WHITE_BALANCE; type <= TYPE_ISO && currentType == 0; type++) {
            if (adapterOf(type) != null) {
                currentType = type;
            }
        }
        dial.invalidate();
    }

    public void setOnParamScaleChangedListener(OnParamScaleChangedListener listener) {
        this.listener = listener;
    }

    public void setWhiteBalance(String label) {
        select(TYPE_WHITE_BALANCE, label);
    }

    public void setISO(String label) {
        select(TYPE_ISO, label);
    }

    public void setExposureValue(String label) {
        select(TYPE_EXPOSURE, label);
    }

    private void select(int type, String label) {
        ArcSeekBarAdapter a = adapterOf(type);
        // Matches by label; an unknown label leaves the selection unchanged, and the listener is
        // not told.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i).getLabel().equals(label)) {
                selected[type] = i;
            }
        }
        dial.invalidate();
    }

    public void updateTip(String title, String value) {
        tip.setText(title + ": " + value);
        tip.setVisibility(VISIBLE);
    }

    /** Shows the view with the dial bottomOffset pixels above the bottom. */
    public void showParamAdvanceView(int bottomOffset) {
        ((LayoutParams) dial.getLayoutParams()).bottomMargin = bottomOffset;
        // The new margin takes effect at the next layout.
        dial.requestLayout();
        tip.setVisibility(GONE);
        // Alpha is restored because hideWithAnimation leaves it at the faded value.
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /** Fades the view out, from the given alpha on; the listener (may be null) hears the end. */
    public void hideWithAnimation(float toAlpha, final Animator.AnimatorListener endListener) {
        // Animates alpha to toAlpha over 200 ms; then the view goes GONE before the caller's
        // listener hears the end.
        animate().alpha(toAlpha).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (endListener != null) {
                    endListener.onAnimationEnd(animation);
                }
            }
        });
    }

    private ArcSeekBarAdapter adapterOf(int type) {
        if (adapter == null) {
            return null;
        }
        return type == TYPE_WHITE_BALANCE ? adapter.getWhiteBalanceAdapter()
                : type == TYPE_EXPOSURE ? adapter.getExposureAdapter() : adapter.getIsoAdapter();
    }

    private void turn(int steps) {
        ArcSeekBarAdapter a = adapterOf(currentType);
        if (a == null || steps == 0) {
            return;
        }
        // Clamped to the item range: with 9 items, index 7 and 3 steps give 8.
        int index = Math.max(0, Math.min(a.getCount() - 1, selected[currentType] + steps));
        if (index != selected[currentType]) {
            selected[currentType] = index;
            dial.invalidate();
            if (listener != null) {
                // The index is passed both as the value and as the scale, with the adapter's scale
                // count as the maximum; nothing is reported when the clamp leaves the index
                // unchanged.
                listener.onParamScaleChanged(currentType, index, index, a.getScaleCount());
            }
        }
    }

    /** The dial: the setting names on top, the chosen setting's marks below, the chosen mark centred. */
    private class Dial extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Spacing of the marks and the drag distance per step, 48 dp.
         */
        private final float step;
        private float lastX;
        /**
         * Drag distance not yet turned into whole steps.
         */
        private float dragged;

        Dial(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            step = 48 * density;
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            for (int type = TYPE_WHITE_BALANCE; type <= TYPE_ISO; type++) {
                paint.setColor(type == currentType ? 0xFFFFC107 : adapterOf(type) != null ? 0xFFFFFFFF : 0x55FFFFFF);
                // Names sit at a quarter, a half and three quarters of the width; amber marks the
                // current type, white the available ones, faint the others.
                canvas.drawText(TYPE_NAMES[type], w * type / 4f, h * 0.3f, paint);
            }
            ArcSeekBarAdapter a = adapterOf(currentType);
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // The selected mark is centred and the others are spaced one step apart per index
                // of distance.
                float x = w / 2f + (i - selected[currentType]) * step;
                // Marks sink with distance from the centre, up to 0.15 of the height at the edges,
                // which gives an arc.
                float dy = Math.abs(x - w / 2f) / w * h * 0.3f;
                paint.setColor(i == selected[currentType] ? 0xFFFFC107 : 0xFFFFFFFF);
                canvas.drawText(a.getItem(i).getLabel(), x, h * 0.75f + dy, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    dragged = 0;
                    if (event.getY() < getHeight() * 0.45f) {
                        // Inverse of the name positions: width 400 and x = 190 give round(1.9) =
                        // 2, exposure; taps near the left edge give 0 and are ignored, as are
                        // unavailable types.
                        int type = Math.round(event.getX() * 4f / getWidth());
                        if (type >= TYPE_WHITE_BALANCE && type <= TYPE_ISO && adapterOf(type) != null) {
                            currentType = type;
                            invalidate();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Dragging left adds positive distance, which moves to higher indexes and
                    // shifts the marks left.
                    dragged += lastX - event.getX();
                    lastX = event.getX();
                    // Whole steps are applied and the remainder kept, so slow drags add up: with a
                    // step of 96 px, 200 px gives 2 steps and keeps 8. The cast truncates toward
                    // zero, so this works in both directions.
                    int steps = (int) (dragged / step);
                    dragged -= steps * step;
                    turn(steps);
                    return true;
                default:
                    return true;
            }
        }
    }
}
