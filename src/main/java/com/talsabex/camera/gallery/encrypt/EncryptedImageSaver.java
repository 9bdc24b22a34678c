/*
 * Static helpers over GalleryEncryptManager, which writes an item with an Entry holding its
 * original path, date, type and degree, and can read that entry back. Moving a file in encrypts
 * it, then deletes the plain file and its media store row. Moving a file out decrypts it to its
 * original path or a free name beside it, then deletes the item and scans the new file.
 * decryptToFile leaves the item in place and writes a copy into the cache.
 */
package com.talsabex.camera.gallery.encrypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.talsabex.camera.CameraApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Moves pictures into and out of the private box and decrypts items for use. The box lives in
 * the app's own files: mediaDirPath holds the items (tempDirPath) and the box's data
 * (GalleryPaths.cacheDirPath); privateDirPath is where a restore is put together before it
 * replaces them.
 */
public class EncryptedImageSaver {
    /**
     * Computed once when the class loads, so CameraApp's application must exist before any of
     * these helpers is first used.
     */
    private static final String ROOT = CameraApp.getApplication().getFilesDir().getPath() + "/privatebox";
    public static String mediaDirPath = ROOT + "/media";
    public static String tempDirPath = mediaDirPath + "/encrypted";
    public static String privateDirPath = ROOT + "/restore";

    /**
     * The plain file of a private item, decrypted into the app's cache (a separate folder for
     * items picked for another app). A Uri outside the box is its own file. Null on failure.
     */
    public static File decryptToFile(Context context, Uri uri, boolean isPicked) {
        // A null Uri, or one with no path, gives null.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        if (!GalleryEncryptManager.isPrivateFile(file)) {
            // Files outside the box are returned as they are, as long as they exist as regular
            // files.
            return file.isFile() ? file : null;
        }
        GalleryEncryptManager.Entry entry = GalleryEncryptManager.getInstance().readEntry(file);
        if (entry == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), isPicked ? "picked" : "decrypted");
        // The copy is named after the original file, so two items with the same original name
        // share one cached file.
        File dest = new File(dir, new File(entry.originalPath).getName());
        return GalleryEncryptManager.getInstance().decryptTo(file, dest) ? dest : null;
    }

    /**
     * Saves a bitmap as JPEG straight into the box, as if it were saved to dir/name.jpg.
     */
    public static boolean saveEncrypted(Context context, Bitmap bitmap, int quality, String dir, String name,
                                        boolean special, EncryptSaveListener listener) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG is built in memory first; a null bitmap or a failed compress writes nothing.
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)) {
            return false;
        }
        // "shot" becomes shot.jpg while "shot.jpg" is kept as it is; no file is ever written at
        // this path.
        File origin = new File(dir, name.endsWith(".jpg") ? name : name + ".jpg");
        try {
            File file = GalleryEncryptManager.getInstance().encrypt(new ByteArrayInputStream(bytes.toByteArray()),
                    new GalleryEncryptManager.Entry(origin.getPath(), System.currentTimeMillis(), 0, 0));
            if (listener != null) {
                // The listener gets the would-be plain Uri and the encrypted file's Uri.
                listener.onSaved(Uri.fromFile(origin), Uri.fromFile(file));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves a plain picture into the box: the encrypted item is written, then the plain file is
     * deleted and dropped from the media store. Returns the item, or null when nothing changed.
     */
    public static File encryptFile(Context context, File src, long date, int type, int degree) {
        File file;
        // The stream is closed before the source is deleted.
        try (InputStream in = new FileInputStream(src)) {
            file = GalleryEncryptManager.getInstance().encrypt(in, new GalleryEncryptManager.Entry(src.getPath(), date, type, degree));
        } catch (IOException e) {
            return null;
        }
        // If the plain file cannot be deleted, the new encrypted copy is removed so the picture
        // does not exist twice.
        if (!src.delete()) {
            file.delete();
            return null;
        }
        forgetMedia(context, src);
        return file;
    }

    /**
     * Drops a deleted file from the media store; where there is none, the file is gone all the same.
     */
    public static void forgetMedia(Context context, File file) {
        try {
            // Removes rows whose DATA column equals the path; nothing matches when the file was
            // never scanned.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
        } catch (Exception e) {
            // no media store here
        }
    }

    /**
     * Moves an item out of the box to where it came from (a free name beside it if that is
     * taken). Returns the plain file, or null when the item stays in the box.
     */
    public static File decryptFile(Context context, File item) {
        GalleryEncryptManager.Entry entry = GalleryEncryptManager.getInstance().readEntry(item);
        if (entry == null) {
            return null;
        }
        File dest = new File(entry.originalPath);
        String name = dest.getName();
        int dot = name.lastIndexOf('.');
        // Each attempt starts again from the original name, so a taken a.jpg leads to a_1.jpg,
        // then a_2.jpg; a name without a dot gets the suffix at its end.
        for (int i = 1; dest.exists(); i++) {
            dest = new File(dest.getParentFile(), dot < 0 ? name + "_" + i : name.substring(0, dot) + "_" + i + name.substring(dot));
        }
        if (!GalleryEncryptManager.getInstance().decryptTo(item, dest)) {
            return null;
        }
        // The restored file gets back the date recorded in its entry.
        dest.setLastModified(entry.date);
        // The item is deleted only after decryption has succeeded; the new file is then scanned
        // into the media store.
        item.delete();
        MediaScannerConnection.scanFile(context, new String[]{dest.getPath()}, null, null);
        return dest;
    }
}
