/*
 * Displays the bitmap that PipProcessTask delivers and keeps it, so that onSave can pass it to the
 * listener set in init. onCancel notifies that listener whether or not a result exists.
 */
package com.talsabex.camera.pip.activity.pip.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture-in-picture result that its task hands over; save passes it on to the listener.
 */
public class PipProcessView extends ImageView {
    /** Share of the picture's width and height that the inner picture takes. */
    public static final float INNER = 0.7f;

    private PipProcessListener listener;
    private Bitmap result;

    public PipProcessView(Context context) {
        super(context);
    }

    public PipProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Object source, PipProcessListener listener, int mode) {
        this.listener = listener;
    }

    /** Share of the picture (width, height in per mille) that the inner picture takes. */
    public int[] getCropImageSize() {
        // 0.7f times 1000 gives 700 for both sides, the same share as PipProcessTask's default
        // crop size.
        return new int[]{(int) (INNER * 1000), (int) (INNER * 1000)};
    }

    public void setResult(Bitmap bitmap) {
        // The bitmap is kept as well as shown, because onSave hands on this field rather than
        // reading the image back.
        result = bitmap;
        setImageBitmap(bitmap);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false: the view handles no activity result.
        return false;
    }

    /** Hands the result on; nothing happens before the task has delivered it. */
    public void onSave() {
        if (listener != null && result != null) {
            listener.onProcessDone(result);
        }
    }

    public void onCancel() {
        if (listener != null) {
            listener.onProcessCancel();
        }
    }
}
