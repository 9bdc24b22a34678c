/*
 * Holds the selected position and one item-selected listener for subclasses. Subclasses write
 * selectedPosition themselves, with -1 meaning none, and call fireSelected to report it.
 */
package com.talsabex.camera.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an adapter, one of them selected.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {
    private OnItemSelectedListener onItemSelectedListener;
    protected int selectedPosition = -1;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Does nothing until a listener is set. The listener receives this view as its parent
     * argument.
     */
    protected void fireSelected(View view, int position, long id) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, view, position, id);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TwoWayAdapterView<?> parent);
    }
}
