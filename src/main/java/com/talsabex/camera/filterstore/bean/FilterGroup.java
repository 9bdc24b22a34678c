/*
 * Parses one JSON object of the server's filter reply into plain lists. Missing keys give 0 for
 * the ids and page numbers and leave the lists empty, because the opt accessors are used and each
 * loop stops at once on an absent array. A sub-module keeps only its moduleId, and each item
 * becomes a FilterInfo wrapped as a list row.
 */
package com.talsabex.camera.filterstore.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of the server's filter reply: the filter module with its sub-modules, or one page of a
 * sub-module's list.
 */
public class FilterGroup implements Serializable {
    private final int moduleId, totalPages, currentPage;
    private final ArrayList<SubModuleType> subModules = new ArrayList<SubModuleType>();
    private final ArrayList<FilterItemWrapper> items = new ArrayList<FilterItemWrapper>();

    public FilterGroup(JSONObject json) {
        moduleId = json.optInt("moduleId");
        totalPages = json.optInt("totalPages");
        currentPage = json.optInt("page");
        JSONArray list = json.optJSONArray("subModules");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Each element is read as an object, and only its moduleId is kept.
            subModules.add(new SubModuleType(list.optJSONObject(i).optInt("moduleId")));
        }
        list = json.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Items keep the server's order.
            items.add(new FilterItemWrapper(FilterInfo.from(list.optJSONObject(i))));
        }
    }

    public int getModuleId() { return moduleId; }
    /** The list's own module id, with which its next pages are asked for. */
    public int getSubModuleId() { return moduleId; }
    public ArrayList<SubModuleType> getSubModules() { return subModules; }
    public ArrayList<FilterItemWrapper> getItems() { return items; }
    public int getTotalPages() { return totalPages; }
    public int getCurrentPage() { return currentPage; }
}
