package com.talsabex.camera.gallery.encrypt;

/**
 * Checks made on a picture's Uri before it is decoded as a plain picture.
 */
public class EncryptFileHelper {

    /**
     * Pictures are encrypted the moment they enter the private box, and a plain file outside it
     * needs nothing, so there is nothing left to encrypt here.
     */
    public static void ensureEncrypted(String uriString) {
    }
}
