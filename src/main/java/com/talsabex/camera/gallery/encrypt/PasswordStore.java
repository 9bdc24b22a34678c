/*
 * Saves, reads and deletes the box's password record as one small file holding a flag, a length
 * and the password bytes, each under the object's own lock. RefCounter uses the same lock:
 * releasing it down to zero makes getRecord return null, and acquiring it again also makes
 * GalleryEncryptManager drop its cached key.
 */
package com.talsabex.camera.gallery.encrypt;

import com.talsabex.camera.gallery.privatebox.PasswordRecord;
import com.talsabex.camera.gallery.view.GalleryPaths;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps the private box's password record in a file in the box's data folder, so a backup and a
 * restore carry it with the pictures. While the reference is released (during a restore that
 * replaces the folder) no record is read.
 */
public class PasswordStore {
    private static final PasswordStore INSTANCE = new PasswordStore();
    private final RefCounter refCounter = new RefCounter();

    public static PasswordStore getInstance() {
        return INSTANCE;
    }

    private static File getFile() {
        return new File(GalleryPaths.cacheDirPath, "password");
    }

    /**
     * Null when no password was ever stored, or while released.
     */
    public synchronized PasswordRecord getRecord() {
        File file = getFile();
        // Reads are refused while the count is zero or below; save and clear do not check it.
        if (refCounter.references <= 0 || !file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            boolean set = in.readBoolean();
            // A corrupt length, negative or past the end of the file, throws and ends as null.
            byte[] password = new byte[in.readInt()];
            in.readFully(password);
            return new PasswordRecord(set, password);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void save(PasswordRecord record) {
        File file = getFile();
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBoolean(record.isPasswordSet());
            // A null password is stored as length 0, so it reads back as an empty array, not null.
            byte[] password = record.getPassword() != null ? record.getPassword() : new byte[0];
            out.writeInt(password.length);
            out.write(password);
        } catch (Exception e) {
            // A failed write removes the file so that a partial record is never read back.
            file.delete();
        }
    }

    /** Drops the record: no password is set any more. */
    public synchronized void clear() {
        getFile().delete();
    }

    public RefCounter getRefCounter() {
        return refCounter;
    }

    /**
     * Brackets a replacement of the box's data: acquiring again also drops the cached key, since
     * the key file may have been replaced.
     */
    public class RefCounter {
        /**
         * Starts at 1, so records can be read until the first release.
         */
        private int references = 1;

        public void releaseReference() {
            synchronized (PasswordStore.this) {
                references--;
            }
        }

        public void acquireReference() {
            synchronized (PasswordStore.this) {
                references++;
            }
            // Called outside the lock; the key is read again on its next use.
            GalleryEncryptManager.getInstance().refresh();
        }
    }
}
