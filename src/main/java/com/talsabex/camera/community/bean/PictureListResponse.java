/*
 * Parses one page of a user's pictures, together with the user's profile figures, from the
 * server's JSON.
 */
package com.talsabex.camera.community.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a user's pictures, with the user's stats.
 */
public class PictureListResponse {
    private int page;
    private int totalPages;
    private ArrayList<Picture> pictures = new ArrayList<Picture>();
    private ArrayList<StatItem> stats = new ArrayList<StatItem>();

    public PictureListResponse(JSONObject json) throws JSONException {
        // All four keys are required, and a missing one throws JSONException out of the
        // constructor. Missing fields inside an item fall back to defaults in Picture and StatItem
        // instead.
        page = json.getInt("page");
        totalPages = json.getInt("totalPages");
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            pictures.add(new Picture(items.getJSONObject(i)));
        }
        JSONArray figures = json.getJSONArray("stats");
        for (int i = 0; i < figures.length(); i++) {
            stats.add(new StatItem(figures.getJSONObject(i)));
        }
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    public ArrayList<StatItem> getStats() {
        return stats;
    }
}
