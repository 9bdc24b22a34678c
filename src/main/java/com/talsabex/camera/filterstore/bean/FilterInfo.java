/*
 * Carries one store item from the server's JSON to the screens, the purchase helper and the
 * download manager, and is Serializable so it can travel in intents and broadcasts. from fills it
 * from a list item, using empty strings, 0 and false for missing keys. It also marks the item as a
 * downloaded type and starts its pay type from chargeType. Unlock state, progress and most other
 * fields are later changed through setters; mapId, pip, downloadUrl, the download count,
 * unlockType and chargeType are set only by from.
 */
package com.talsabex.camera.filterstore.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A filter or pip frame as the store offers it: what the server tells of it, and whether the person
 * has unlocked it.
 */
public class FilterInfo implements Serializable {
    private String packageName, name, previewUrl, iconUrl, color, price, zipPath, countText, downloadUrl;
    private int mapId, payType, type, progress, unlockType, chargeType;
    private boolean pip, unlocked, isNew;
    private long size;

    public FilterInfo() {
    }

    /** An item of the server's lists. */
    public static FilterInfo from(JSONObject json) {
        FilterInfo info = new FilterInfo();
        info.mapId = json.optInt("mapId");
        info.packageName = json.optString("packageName");
        info.name = json.optString("name");
        info.previewUrl = json.optString("previewUrl");
        info.iconUrl = json.optString("iconUrl");
        info.color = json.optString("color");
        info.price = json.optString("price");
        info.downloadUrl = json.optString("downloadUrl");
        // The server's "downloads" value is kept as text, to be shown as given rather than parsed.
        info.countText = json.optString("downloads");
        // pip decides which store and which folder FilterDownloadManager uses for the item.
        info.pip = json.optBoolean("pip");
        info.isNew = json.optBoolean("new");
        info.chargeType = json.optInt("chargeType");
        info.unlockType = json.optInt("unlockType");
        // payType starts equal to chargeType, but setPayType can change it while chargeType keeps
        // the server's value.
        info.payType = info.chargeType;
        // Every parsed item is TYPE_DOWNLOADED, whether it is installed yet or not.
        info.type = FilterConstants.TYPE_DOWNLOADED;
        return info;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getMapId() { return mapId; }
    public boolean isPip() { return pip; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    /** One picture, or two joined by "##": before and after (a GIF when it ends in .gif). */
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    /** "#rrggbb" */
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getZipPath() { return zipPath; }
    public void setZipPath(String zipPath) { this.zipPath = zipPath; }
    /** Where the server hands out the filter's pack. */
    public String getDownloadUrl() { return downloadUrl; }
    /** The number of downloads, as the server tells it. */
    public String getCountText() { return countText; }
    /** 3: unlocked by watching a video or buying; otherwise by sharing. */
    public int getUnlockType() { return unlockType; }
    /** 1: paid. */
    public int getChargeType() { return chargeType; }

    @Override
    public String toString() {
        // A short form for logs; e.g. mapId 12, package "a.b", name "Blue", pip gives
        // "FilterInfo{12, a.b, Blue, pip}".
        return "FilterInfo{" + mapId + ", " + packageName + ", " + name + (pip ? ", pip" : "") + "}";
    }
}
