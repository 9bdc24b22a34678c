/*
 * A single-method callback that hands over the decrypted file or null.
 */
package com.jb.zcamera.image.shareimage;

import java.io.File;

/**
 * Receives the plain file decrypted from a private-box item, or null when there was nothing to
 * decrypt or decryption failed. Called on the UI thread.
 */
public interface DecryptCallback {
    void onDecrypted(File file);
}
