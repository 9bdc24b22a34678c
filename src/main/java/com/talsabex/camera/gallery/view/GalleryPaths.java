/*
 * Derives one folder path. The string is built once when the class initialises, so a later change
 * to mediaDirPath does not move it.
 */
package com.talsabex.camera.gallery.view;

import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;

/**
 * The private box's data folder (its key and password), kept in the box's media folder so that a
 * backup carries it along with the pictures.
 */
public class GalleryPaths {
    public static String cacheDirPath = EncryptedImageSaver.mediaDirPath + "/data";
}
