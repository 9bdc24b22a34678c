/*
 * Callbacks that PipProcessView sends: the kept result bitmap on save, and a plain notice on
 * cancel.
 */
package com.talsabex.camera.pip.activity.pip.view;

import android.graphics.Bitmap;

/**
 * Told when the picture-in-picture work starts, is saved (with the result) or is cancelled.
 */
public interface PipProcessListener {
    void onProcessDone(Bitmap bitmap);

    void onProcessCancel();

    void onProcessStart();
}
