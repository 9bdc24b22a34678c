/*
 * A SwitchCompat that remembers its listener so the state can be changed silently, and that builds
 * its thumb and track tints from two theme colours.
 */
package com.talsabex.camera.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A switch in the theme colours: on, the thumb takes the emphasis colour and the track the
 * primary colour.
 */
public class CustomSwitchCompat extends SwitchCompat {
    private static final int OFF_THUMB = 0xFFECECEC;
    private static final int OFF_TRACK = 0xFFB0B0B0;

    /**
     * Copy of the listener given to setOnCheckedChangeListener, needed to reattach it after a
     * silent change.
     */
    private OnCheckedChangeListener listener;

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * @param notify false sets the state without telling the listener
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
            return;
        }
        // Calls super so the saved field stays intact while the switch has no listener, then puts
        // it back.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Order matters: the first matching state set wins, and the empty set matches every state,
        // so it must come last as the unchecked case.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[] {emphasisColor, OFF_THUMB}));
        setTrackTintList(new ColorStateList(states, new int[] {primaryColor, OFF_TRACK}));
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
