/*
 * Two callbacks that a tool bar's owner implements, one for each of the bar's buttons.
 */
package com.talsabex.camera.image.edit;

/**
 * Confirm and cancel of a tool bar.
 */
public interface BarCallback {
    void onConfirm();

    void onCancel();
}
