/*
 * BigEyesView calls it with true whenever its undo stack is empty.
 */
package com.talsabex.camera.image.beauty;

/**
 * Told whether the picture is back to its unmodified state.
 */
public interface StatusListener {
    void onStatusChanged(boolean isNoModify);
}
