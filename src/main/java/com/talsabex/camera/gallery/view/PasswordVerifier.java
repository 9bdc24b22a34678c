/*
 * Hashes a password with SHA-256 over a fixed prefix plus the UTF-8 text, and checks an entry
 * against a stored hash.
 */
package com.talsabex.camera.gallery.view;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The private box's password is kept only as a salted SHA-256 hash; an entry is checked by
 * hashing it the same way.
 */
public class PasswordVerifier {

    public static byte[] encrypt(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(("privatebox:" + password).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String input, byte[] stored) {
        // A null entry or null stored hash gives false; otherwise MessageDigest.isEqual compares
        // the two digests as whole arrays.
        return input != null && stored != null && MessageDigest.isEqual(encrypt(input), stored);
    }
}
