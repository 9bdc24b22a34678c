/*
 * Parses one page of received likes from the server's JSON into a page number, a page count and
 * LikeItem rows.
 */
package com.talsabex.camera.community.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the likes that my pictures received.
 */
public class LikeListResult {
    private int currentPage;
    private int totalPages;
    private ArrayList<LikeItem> items = new ArrayList<LikeItem>();

    public LikeListResult(JSONObject json) throws JSONException {
        // The page number is read from the key page. page, totalPages and items are required, and
        // a missing one throws JSONException from the constructor.
        currentPage = json.getInt("page");
        totalPages = json.getInt("totalPages");
        JSONArray list = json.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            items.add(new LikeItem(list.getJSONObject(i)));
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<LikeItem> getItems() {
        return items;
    }
}
