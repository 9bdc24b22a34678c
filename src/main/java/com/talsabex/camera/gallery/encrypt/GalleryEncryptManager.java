/*
 * Keeps each private-box picture as its own encrypted file and reads such files back as a header,
 * a plain copy or a bitmap. encrypt writes a plain random IV, then an AES/CBC stream holding a
 * fixed marker, the Entry fields and the picture bytes. open reads them back in that same order
 * and returns the stream at the picture bytes, which readEntry, decryptTo and decodeBitmap build
 * on. All of them share one cached key from getKey, which refresh drops so that the key file is
 * read again.
 */
package com.talsabex.camera.gallery.encrypt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talsabex.camera.gallery.util.GalleryImageLoader;
import com.talsabex.camera.gallery.view.GalleryPaths;
import com.talsabex.camera.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts pictures into the private box and reads them back. Each item is one file in the box:
 * a random IV, then AES/CBC over a header (where the picture came from, its date, type and
 * rotation) and the picture's bytes. The key is random, made once and kept in the box's data
 * folder, so a backup of the box stays readable after a restore.
 */
public class GalleryEncryptManager {
    /**
     * Written first inside the encrypted stream; open compares it to tell a readable item from a
     * foreign file or one written under another key.
     */
    private static final int MAGIC = 0x50424F58;
    private static final GalleryEncryptManager INSTANCE = new GalleryEncryptManager();
    private SecretKeySpec key;

    public static GalleryEncryptManager getInstance() {
        return INSTANCE;
    }

    /**
     * What an item's header says about the plain picture.
     */
    public static class Entry {
        public String originalPath;
        public long date;
        public int type;
        public int degree;

        public Entry(String originalPath, long date, int type, int degree) {
            this.originalPath = originalPath;
            this.date = date;
            this.type = type;
            this.degree = degree;
        }
    }

    /**
     * True only for a direct child of the box folder: the parent path must equal the box path as
     * File normalises it, with no canonical resolution, so a file in a subfolder does not count.
     */
    public static boolean isPrivateFile(File file) {
        File parent = file.getParentFile();
        return parent != null && parent.getPath().equals(new File(EncryptedImageSaver.tempDirPath).getPath());
    }

    /**
     * Forgets the key read from the data folder, which a restore may have replaced.
     */
    public synchronized void refresh() {
        key = null;
    }

    private synchronized SecretKeySpec getKey() throws IOException {
        File keyFile = new File(GalleryPaths.cacheDirPath, "key");
        // The key is reloaded when nothing is cached or the key file has gone. If the file is
        // missing, a fresh random key is written, and items made under the old key then read as
        // null.
        if (key == null || !keyFile.isFile()) {
            // 16 bytes, so AES-128.
            byte[] bytes = new byte[16];
            if (keyFile.isFile()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(keyFile))) {
                    in.readFully(bytes);
                }
            } else {
                new SecureRandom().nextBytes(bytes);
                keyFile.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(keyFile)) {
                    out.write(bytes);
                }
            }
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
    }

    /**
     * Builds a new Cipher on each call because a Cipher keeps state for one stream; security
     * errors are wrapped so that callers handle only IOException.
     */
    private Cipher cipher(int mode, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, getKey(), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the plain bytes from in as a new item of the box and returns its file.
     */
    public File encrypt(InputStream in, Entry entry) throws IOException {
        File dir = new File(EncryptedImageSaver.tempDirPath);
        dir.mkdirs();
        // Named p<date>_<random>.enc; createTempFile only supplies a unique name in the box
        // folder, and the file is kept.
        File file = File.createTempFile("p" + entry.date + "_", ".enc", dir);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try (OutputStream fileOut = new FileOutputStream(file)) {
            // The IV goes in the clear ahead of the ciphertext; open reads these 16 bytes back
            // before it builds its cipher.
            fileOut.write(iv);
            DataOutputStream out = new DataOutputStream(new CipherOutputStream(fileOut, cipher(Cipher.ENCRYPT_MODE, iv)));
            out.writeInt(MAGIC);
            // writeUTF fails for a path over 65535 encoded bytes; like any IOException here, that
            // deletes the half-written file.
            out.writeUTF(entry.originalPath);
            out.writeLong(entry.date);
            out.writeInt(entry.type);
            out.writeInt(entry.degree);
            FileUtils.copy(in, out);
            // Closing the cipher stream writes the last padded block; without it the item would be
            // cut short and fail to decrypt.
            out.close();
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        // The file time becomes the picture's date, taken as milliseconds since the epoch.
        file.setLastModified(entry.date);
        return file;
    }

    /**
     * Opens an item: its header is read into entry, and the stream goes on with the picture's
     * plain bytes.
     */
    public DataInputStream open(File file, Entry[] entry) throws IOException {
        // entry is a one-slot out parameter for the header. On success the caller owns the
        // returned stream, and closing it closes the file; on failure the file is closed here
        // before the exception is rethrown.
        InputStream fileIn = new FileInputStream(file);
        try {
            byte[] iv = new byte[16];
            new DataInputStream(fileIn).readFully(iv);
            DataInputStream in = new DataInputStream(new CipherInputStream(fileIn, cipher(Cipher.DECRYPT_MODE, iv)));
            // Reading with a wrong key or from a file that is not an item almost always yields
            // something other than the marker, so such files stop here.
            if (in.readInt() != MAGIC) {
                throw new IOException("not a private box item: " + file);
            }
            // Arguments are evaluated left to right, so the fields are read in the order encrypt
            // wrote them: path, date, type, degree.
            entry[0] = new Entry(in.readUTF(), in.readLong(), in.readInt(), in.readInt());
            return in;
        } catch (IOException e) {
            fileIn.close();
            throw e;
        }
    }

    /**
     * The item's header, or null when the file is not an item this key can read.
     */
    public Entry readEntry(File file) {
        Entry[] entry = new Entry[1];
        // Only the header is needed; the stream closes at once, and any failure, including a wrong
        // marker, becomes null.
        try (InputStream in = open(file, entry)) {
            return entry[0];
        } catch (IOException e) {
            return null;
        }
    }

    public boolean decryptTo(File file, File dest) {
        // dest must have a parent. A failed copy deletes the partial output so that no truncated
        // picture is left.
        dest.getParentFile().mkdirs();
        try (InputStream in = open(file, new Entry[1]); OutputStream out = new FileOutputStream(dest)) {
            FileUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }

    /**
     * The item's picture with both sides at least size (0 for full size), or null.
     */
    public Bitmap decodeBitmap(File file, int size) {
        // The whole plain picture is held in memory so that it can be decoded twice, once for its
        // bounds and once for its pixels.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = open(file, new Entry[1])) {
            FileUtils.copy(in, bytes);
        } catch (IOException e) {
            return null;
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // The bounds-only pass fills outWidth and outHeight without pixels; sampleSize turns
            // them and size into the subsampling step.
            options.inSampleSize = GalleryImageLoader.sampleSize(options.outWidth, options.outHeight, size);
            options.inJustDecodeBounds = false;
        }
        // With size 0 the options stay default and the full picture is decoded; BitmapFactory
        // returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
