/*
 * Passed to EncryptedImageSaver.saveEncrypted, which calls onSaved once the encrypted file is
 * written.
 */
package com.talsabex.camera.gallery.encrypt;

import android.net.Uri;

/**
 * Told when a picture was saved into the private box: the Uri it would have had as a plain file,
 * and the Uri of the encrypted file. May be called off the UI thread.
 */
public interface EncryptSaveListener {
    void onSaved(Uri origin, Uri encrypted);
}
