/*
 * Plain mutable holder read by the grid cells, the selection controller and the share, edit and
 * move paths. Every field has a getter and a setter, and none of them checks its value.
 */
package com.talsabex.camera.gallery.common;

import android.net.Uri;

/**
 * One picture or video in a gallery list: its file, date (ms), whether it is checked, Uri,
 * rotation and kind (MediaTypes). In the private box, path is the encrypted item's file.
 */
public class ThumbnailBean {
    private String path;
    /**
     * Milliseconds; sortNewestFirst orders by it, and listFolder fills it from the file's
     * last-modified time.
     */
    private long date;
    /**
     * The flag SelectionController flips and GalleryItem draws.
     */
    private boolean checked;
    private Uri uri;
    /**
     * For pictures listed by listFolder, the EXIF rotation as 0, 90, 180 or 270; always 0 for
     * videos.
     */
    private int degree;
    private int type;

    public ThumbnailBean() {
    }

    public ThumbnailBean(String path, long date, boolean checked, Uri uri, int degree, int type) {
        this.path = path;
        this.date = date;
        this.checked = checked;
        this.uri = uri;
        this.degree = degree;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
