package com.talsabex.camera.store.bean;

import org.json.JSONObject;

/** A sticker pack shown under another one's details. */
public class RelatedSticker {
    private final String packageName, name, iconUrl, downloadCount;
    private final int mapId;

    public RelatedSticker(JSONObject json) {
        packageName = json.optString("packageName");
        name = json.optString("name");
        iconUrl = json.optString("iconUrl");
        downloadCount = json.optString("downloads");
        mapId = json.optInt("mapId");
    }

    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }
    public String getDownloadCount() { return downloadCount; }
    public int getMapId() { return mapId; }
}
