/*
 * Parses one store item from server JSON, and being Serializable it can be carried between
 * screens. Missing string fields become empty through optString, and missing numbers become 0. The
 * unlocked flag is never read from JSON: it starts false and only setUnlocked changes it, for
 * example after a purchase.
 */
package com.talsabex.camera.extra.module;

import com.talsabex.camera.extra.bean.PayableItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/** A sticker pack or theme of the store, as the server tells of it. */
public class ExtraModule implements PayableItem, Serializable {
    protected int mapId;
    protected String packageName, name, iconUrl, downloadUrl, downloadCount, price;
    protected String[] previews;
    protected int payType;
    protected boolean unlocked;

    public ExtraModule() {
    }

    public ExtraModule(JSONObject json) {
        mapId = json.optInt("mapId");
        packageName = json.optString("packageName");
        name = json.optString("name");
        iconUrl = json.optString("iconUrl");
        downloadUrl = json.optString("downloadUrl");
        downloadCount = json.optString("downloads");
        price = json.optString("price");
        payType = json.optInt("payType");
        previews = strings(json.optJSONArray("previews"));
    }

    /**
     * Returns null rather than an empty array when the key is absent, so callers of getPreviews
     * must check for null. Each element goes through optString, so a non-string entry is kept as
     * its text.
     */
    protected static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    public int getMapId() { return mapId; }
    @Override
    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }
    /** Where the server hands out the pack. */
    public String getDownloadUrl() { return downloadUrl; }
    public String getDownloadCount() { return downloadCount; }
    public String getPrice() { return price; }
    /** Picture URLs. */
    public String[] getPreviews() { return previews; }
    /** 1: paid. */
    public boolean isPayType(int type) { return payType == type; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
}
