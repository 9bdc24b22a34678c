/*
 * One community account parsed from JSON. It uses opt getters, so a missing id reads 0 and a
 * missing name or avatar URL reads as an empty string.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONObject;

/**
 * A community account as the server lists it (for example in a following list).
 */
public class UserInfo {
    private long accountId;
    private String userName;
    private String avatarUrl;

    public UserInfo(JSONObject json) {
        accountId = json.optLong("accountId");
        userName = json.optString("userName");
        avatarUrl = json.optString("avatarUrl");
    }

    public long getAccountId() {
        return accountId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
