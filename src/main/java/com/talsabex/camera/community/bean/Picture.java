/*
 * One community picture parsed from the server's JSON. It is Serializable, so it can be put into
 * an Intent extra.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A community picture as the server lists it. The type constants are also what is sent when
 * publishing.
 */
public class Picture implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_GIF = 3;

    private long id;
    private String imageUrl;
    private int likeCount;

    public Picture(JSONObject json) {
        // The opt readers never throw. A missing id or likeCount reads 0 and a missing imageUrl
        // reads as an empty string, so a partial item still builds.
        id = json.optLong("id");
        imageUrl = json.optString("imageUrl");
        likeCount = json.optInt("likeCount");
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
