/*
 * Holds the stored password flag and bytes for PasswordStore and the password screens.
 */
package com.talsabex.camera.gallery.privatebox;

/**
 * The private box's password as stored: whether one is set, and its hashed form.
 */
public class PasswordRecord {
    private final boolean passwordSet;
    /**
     * The array is held as given, not copied, and unlike the flag it can be replaced later.
     */
    private byte[] password;

    public PasswordRecord(boolean passwordSet, byte[] password) {
        this.passwordSet = passwordSet;
        this.password = password;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }
}
