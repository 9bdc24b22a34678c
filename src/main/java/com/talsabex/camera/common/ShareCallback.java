/*
 * Called by the share panel after it has started the chosen app and closed.
 */
package com.talsabex.camera.common;

/**
 * Told when a share target has been chosen and started.
 */
public interface ShareCallback {
    void onShareDone();
}
