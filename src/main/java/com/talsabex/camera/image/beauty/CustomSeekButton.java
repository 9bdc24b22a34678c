/*
 * Builds its level buttons from a builder's item list. create replaces all children with
 * equal-width text views, one per item. refresh gives the one at curSelectIndex the emphasis
 * background and white text. A click first asks the listener and only stores the index if the
 * listener accepts it.
 */
package com.talsabex.camera.image.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of levels of which one is selected. A tap asks the listener first; a false answer keeps
 * the old level.
 */
public class CustomSeekButton extends LinearLayout {

    public static class CustomSeekButtonBuilder {
        private final ArrayList<String> items = new ArrayList<String>();

        public CustomSeekButtonBuilder addItem(String item) {
            items.add(item);
            return this;
        }
    }

    public interface SelectedListener {
        boolean onSelected(boolean fromUser, int curSelectIndex);
    }

    private int curSelectIndex;
    private SelectedListener selectedListener;
    /**
     * Background of the selected item; theme changes replace it, while unselected items get no
     * background.
     */
    private int emphasisColor = 0xFF2EC4B6;
    private int textColor = 0xFF666666;

    public CustomSeekButton(Context context) {
        this(context, null);
    }

    public CustomSeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void create(CustomSeekButtonBuilder builder) {
        removeAllViews();
        // curSelectIndex is not reset here, so it carries over to the new items; an index past the
        // end highlights none.
        for (int i = 0; i < builder.items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(builder.items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener every tap is accepted.
                    if (selectedListener == null || selectedListener.onSelected(true, index)) {
                        setCurSelectIndex(index, true);
                    }
                }
            });
            // Width 0 with weight 1 makes all items share the row equally.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refresh();
    }

    /** Selects a level without asking the listener. */
    public void setCurSelectIndex(int index, boolean fromUser) {
        curSelectIndex = index;
        refresh();
    }

    public int getCurSelectIndex() {
        return curSelectIndex;
    }

    public void setSelectedListener(SelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Only the emphasis colour is stored, and it shows at once through refresh.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        refresh();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so children must come from create only.
            TextView item = (TextView) getChildAt(i);
            boolean selected = i == curSelectIndex;
            item.setSelected(selected);
            item.setBackgroundColor(selected ? emphasisColor : 0);
            item.setTextColor(selected ? 0xFFFFFFFF : textColor);
        }
    }
}
