/*
 * Holds one stored pack's record as LocalFilterStore reads it back from its database, and can be
 * passed between screens as a Serializable extra. The int constants are the values kept in its
 * type, resource type and status fields, and in the database's status column. The fields are
 * plain, with getters and setters; nothing is checked or derived here.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/**
 * One filter the app has: built in (TYPE_LOCAL) or downloaded from the store (TYPE_DOWNLOADED),
 * with what the store shows of it.
 */
public class FilterConstants implements Serializable {
    /**
     * LocalFilterStore sets TYPE_DOWNLOADED on every record it reads.
     */
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_DOWNLOADED = 1;
    /** Where the filter's resources come from. */
    public static final int RES_TYPE_LOCAL = 0;
    public static final int RES_TYPE_ONLINE = 1;
    /** Download state of a store filter. */
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_FAILED = 2;

    /**
     * zipPath is the downloaded archive; filePath is derived by the store from the unpacked
     * folder, and is null until the pack is unpacked.
     */
    private String name, packageName, previewUrl, iconUrl, color, zipPath, filePath, price;
    /**
     * payType holds whatever pay type the FilterInfo had when the pack was added.
     */
    private int type, resourceType, status, payType;
    private boolean unlocked, isNew;
    /**
     * The zip's length in bytes when it was recorded; 0 for zips that were registered by name
     * only.
     */
    private long size;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    /** "#rrggbb" */
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getZipPath() { return zipPath; }
    public void setZipPath(String zipPath) { this.zipPath = zipPath; }
    /** The downloaded filter's file. */
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getResourceType() { return resourceType; }
    public void setResourceType(int resourceType) { this.resourceType = resourceType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
