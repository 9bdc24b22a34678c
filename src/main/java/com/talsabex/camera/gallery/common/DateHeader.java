/*
 * Pairs a heading's shown text with the key its count is stored under; the one-argument
 * constructor uses the text as the key too.
 */
package com.talsabex.camera.gallery.common;

/**
 * A date heading in a gallery list: the text shown, and the key its item count is kept under.
 */
public class DateHeader {
    private final String label;
    private final String key;

    public DateHeader(String label) {
        this(label, label);
    }

    public DateHeader(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
