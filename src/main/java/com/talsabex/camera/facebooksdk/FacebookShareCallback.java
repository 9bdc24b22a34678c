/*
 * Reports a share as succeeded or not; a cancelled share counts as a failure.
 */
package com.talsabex.camera.facebooksdk;

/**
 * The outcome of a share through FacebookHelper.
 */
public interface FacebookShareCallback {
    void onSuccess();

    void onFailure();
}
