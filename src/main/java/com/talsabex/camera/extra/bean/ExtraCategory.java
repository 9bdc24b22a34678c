/*
 * Builds a store category from server JSON, keeping only each listed section's moduleId, in server
 * order. A missing subModules array leaves the list empty.
 */
package com.talsabex.camera.extra.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The store's category: its sections in order (filter, sticker, theme, pip). */
public class ExtraCategory {
    private final ArrayList<ExtraSubModule> subModules = new ArrayList<ExtraSubModule>();

    public ExtraCategory(JSONObject json) {
        JSONArray list = json.optJSONArray("subModules");
        for (int i = 0; list != null && i < list.length(); i++) {
            // An entry without a moduleId becomes section 0, from optInt's default.
            subModules.add(new ExtraSubModule(list.optJSONObject(i).optInt("moduleId")));
        }
    }

    public ArrayList<ExtraSubModule> getSubModules() {
        return subModules;
    }
}
