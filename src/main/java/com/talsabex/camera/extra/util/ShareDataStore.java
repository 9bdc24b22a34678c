/*
 * Records installed sticker packs and themes as rows of an extras table in the LocalFilterStore
 * database. save always writes status 1 and updateStatus changes it, while find and list only see
 * rows with status 1. A removed pack therefore stays in the table but drops out of lookups until
 * it is saved again. Each cursor is closed by try-with-resources.
 */
package com.talsabex.camera.extra.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsabex.camera.filterstore.db.LocalFilterStore;

import java.util.ArrayList;

/**
 * The sticker packs and themes installed on the device (in filterstore.db): a pack's files are
 * in its folder ({@link Entry#getPath()}), as the store unpacked them. The editor's sticker tab
 * reads the packs from {@link #list}.
 */
public class ShareDataStore {
    public static final int TYPE_STICKER = 1;
    public static final int TYPE_THEME = 2;
    private static final ShareDataStore INSTANCE = new ShareDataStore();

    public static ShareDataStore getInstance() {
        return INSTANCE;
    }

    /** One installed pack. */
    public static class Entry {
        /**
         * All fields are final, and the row's status lives only in the table, not in the entry.
         */
        final String name, packageName, iconUrl, path;
        final boolean unlocked;
        final int type;

        public Entry(int type, String name, String packageName, String iconUrl, boolean unlocked, String path) {
            this.type = type;
            this.name = name;
            this.packageName = packageName;
            this.iconUrl = iconUrl;
            this.unlocked = unlocked;
            this.path = path;
        }

        public String getName() { return name; }
        public String getPackageName() { return packageName; }
        public String getIconUrl() { return iconUrl; }
        public boolean isUnlocked() { return unlocked; }
        /** The folder of the pack's files; null for a pack that is an app of its own. */
        public String getPath() { return path; }
    }

    /** The installed pack of that package and type, or null. */
    public Entry find(String packageName, int type) {
        // The type is passed as text in the selection arguments, and only the first matching row
        // is returned.
        try (Cursor c = LocalFilterStore.db().query("extras", null, "type=? AND package=? AND status=1",
                new String[]{"" + type, packageName}, null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /** The installed packs of the type, newest first. */
    public ArrayList<Entry> list(int type) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        // Ordering by rowid descending puts the most recently inserted rows first.
        try (Cursor c = LocalFilterStore.db().query("extras", null, "type=? AND status=1", new String[]{"" + type},
                null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                entries.add(read(c));
            }
        }
        return entries;
    }

    public void save(Entry entry) {
        ContentValues values = new ContentValues();
        values.put("type", entry.type);
        values.put("package", entry.packageName);
        values.put("name", entry.name);
        values.put("icon", entry.iconUrl);
        values.put("unlocked", entry.unlocked ? 1 : 0);
        values.put("dir", entry.path);
        values.put("status", 1);
        // Under CONFLICT_REPLACE, a row that breaks one of the table's uniqueness constraints is
        // deleted and the new values are inserted in its place. The new row is always marked
        // installed.
        LocalFilterStore.db().insertWithOnConflict("extras", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 1: installed, 0: removed. */
    public void updateStatus(String packageName, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Changes every row of the package, whatever its type.
        LocalFilterStore.db().update("extras", values, "package=?", new String[]{packageName});
    }

    private static Entry read(Cursor c) {
        // The unlocked column reads as true only when it holds 1; any other value reads as locked.
        return new Entry(c.getInt(c.getColumnIndexOrThrow("type")), c.getString(c.getColumnIndexOrThrow("name")),
                c.getString(c.getColumnIndexOrThrow("package")), c.getString(c.getColumnIndexOrThrow("icon")),
                c.getInt(c.getColumnIndexOrThrow("unlocked")) == 1, c.getString(c.getColumnIndexOrThrow("dir")));
    }
}
