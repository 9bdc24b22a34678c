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
    private String userName;
    private String imageUrl;
    private int type;
    private int likeCount;
    private boolean liked;

    public Picture(JSONObject json) {
        id = json.optLong("id");
        userName = json.optString("userName");
        imageUrl = json.optString("imageUrl");
        type = json.optInt("type", TYPE_IMAGE);
        likeCount = json.optInt("likeCount");
        liked = json.optBoolean("liked");
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }
}
