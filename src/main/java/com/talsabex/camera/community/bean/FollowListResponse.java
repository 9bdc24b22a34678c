/*
 * Parses one page of followed accounts from the server's JSON: the page, the total page count and
 * the items array, each item made into a UserInfo.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the accounts that a user follows.
 */
public class FollowListResponse {
    private int page;
    private int totalPages;
    private List<UserInfo> list = new ArrayList<UserInfo>();

    public FollowListResponse(JSONObject json) throws JSONException {
        // page, totalPages and items are required. getInt and getJSONArray throw JSONException
        // when a key is missing, and the constructor passes it on, so no partial page is returned.
        page = json.getInt("page");
        totalPages = json.getInt("totalPages");
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            list.add(new UserInfo(items.getJSONObject(i)));
        }
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<UserInfo> getList() {
        return list;
    }
}
