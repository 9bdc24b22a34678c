/*
 * One received like parsed from JSON: the liker's name and avatar URL and the liked picture's URL.
 * A missing key reads as an empty string.
 */
package com.talsabex.camera.community.model;

import org.json.JSONObject;

/**
 * One like that a picture of mine received: who liked which picture.
 */
public class LikeItem {
    private String userName;
    private String avatarUrl;
    private String pictureUrl;

    public LikeItem(JSONObject json) {
        userName = json.optString("userName");
        avatarUrl = json.optString("avatarUrl");
        pictureUrl = json.optString("pictureUrl");
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
