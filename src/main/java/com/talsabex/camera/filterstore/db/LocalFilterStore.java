/*
 * Keeps a SQLite record of each store pack and its files, split by kind, so the filter store and
 * PipFilterStore share one packs table. A pack enters as a record in the downloading state,
 * pointing at its zip. Installing unpacks the zip into a folder named after the package under
 * rootDir, saves that folder and marks the pack downloaded; only then does getLocalFilters list
 * it. Reading a record turns the saved folder into the path of mainFile inside it. Subclasses
 * change only the kind, the folder and the main file name. Every query runs synchronously on the
 * calling thread.
 */
package com.talsabex.camera.filterstore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;

import java.io.File;
import java.util.ArrayList;

/**
 * The filters that the person has from the store (filterstore.db): a record per pack with its zip
 * in {@link BitmapSaver#getRootPath()} and, once installed, the zip unpacked into a folder of the
 * pack's name there (filter.json, lookup.png: its colour lookup table, preview.png, icon.png). The
 * filter lists (FilterPresets) take the installed ones from {@link #getLocalFilters()}; a filter's
 * file is its lookup table.
 */
public class LocalFilterStore {
    /**
     * Kept in the kind column; PipFilterStore uses its own value, so neither store sees the
     * other's rows.
     */
    static final int KIND_FILTER = 0;
    private static LocalFilterStore instance;
    /**
     * Shared by every store instance; db() rebuilds it when the application object changes.
     */
    private static Database database;

    private final int kind;

    protected LocalFilterStore(int kind) {
        this.kind = kind;
    }

    public static synchronized LocalFilterStore getInstance() {
        if (instance == null) {
            instance = new LocalFilterStore(KIND_FILTER);
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot build two helpers at once; rebuilt if CameraApp returns a
     * different application, so the helper never keeps an old context.
     */
    public static synchronized SQLiteDatabase db() {
        if (database == null || database.context != CameraApp.getApplication()) {
            database = new Database(CameraApp.getApplication());
        }
        return database.getWritableDatabase();
    }

    /** The folder the packs' zips and unpacked folders are kept in. */
    protected File rootDir() {
        return new File(BitmapSaver.getRootPath());
    }

    /** The file of an installed pack that the app uses. */
    protected String mainFile() {
        return "lookup.png";
    }

    public String getRootPath() {
        return rootDir().getPath();
    }

    /** The installed filters, newest first. */
    public ArrayList<FilterConstants> getLocalFilters() {
        ArrayList<FilterConstants> filters = new ArrayList<FilterConstants>();
        // Kind and status are bound as strings because selectionArgs is a String array, and SQLite
        // compares them with the integer columns by type affinity; e.g. kind 0 and status 1 become
        // {"0","1"}. An insert with CONFLICT_REPLACE gives the row a new rowid, so a pack that is
        // added again moves to the front.
        try (Cursor c = db().query("packs", null, "kind=? AND status=?",
                new String[]{"" + kind, "" + FilterConstants.STATUS_DOWNLOADED}, null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                filters.add(read(c));
            }
        }
        return filters;
    }

    public FilterConstants findByPackage(String packageName) {
        try (Cursor c = db().query("packs", null, "kind=? AND package=?", new String[]{"" + kind, packageName},
                null, null, null)) {
            // Null when the package has no record of this kind; the (kind, package) key allows
            // only one row.
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /** Registers the zips of these names in the root folder that the store doesn't know yet. */
    public void setLocalZipNames(ArrayList<String> zipNames) {
        // A name that is already recorded, in any status, is left alone.
        for (String zipName : zipNames) {
            if (findByPackage(zipName) == null) {
                ContentValues values = new ContentValues();
                values.put("package", zipName);
                values.put("name", zipName);
                // The zip is expected at root/name.zip; e.g. "warm" gives root/warm.zip.
                values.put("zip_path", new File(rootDir(), zipName + ".zip").getPath());
                values.put("res_type", FilterConstants.RES_TYPE_LOCAL);
                // Registered zips stay in the downloading state, and out of getLocalFilters, until
                // install is called for them.
                values.put("status", FilterConstants.STATUS_DOWNLOADING);
                insert(values);
            }
        }
    }

    /** Records a pack downloaded to zipPath, then installs it. */
    public void add(FilterInfo info, String zipPath) throws Exception {
        ContentValues values = new ContentValues();
        values.put("package", info.getPackageName());
        values.put("name", info.getName());
        values.put("preview", info.getPreviewUrl());
        values.put("icon", info.getIconUrl());
        values.put("color", info.getColor());
        values.put("price", info.getPrice());
        values.put("pay_type", info.getPayType());
        values.put("unlocked", info.isUnlocked() ? 1 : 0);
        values.put("is_new", info.isNew() ? 1 : 0);
        values.put("zip_path", zipPath);
        // The size is read from the file on disk; a missing file gives 0.
        values.put("size", new File(zipPath).length());
        values.put("res_type", FilterConstants.RES_TYPE_LOCAL);
        values.put("status", FilterConstants.STATUS_DOWNLOADING);
        // CONFLICT_REPLACE drops any earlier row for this kind and package first, so a re-download
        // starts from a fresh record with no folder until installZip saves one.
        insert(values);
        // Unpacking errors reach the caller, and the record stays in the downloading state.
        installZip(info.getPackageName());
    }

    /** Unpacks the pack's zip into its folder and marks it installed. */
    public void install(String packageName) {
        try {
            installZip(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            update(packageName, "status", FilterConstants.STATUS_FAILED);
        }
    }

    private void installZip(String packageName) throws Exception {
        FilterConstants pack = findByPackage(packageName);
        File dir = new File(rootDir(), packageName);
        // unzip empties the target folder first, so reinstalling replaces the old files.
        FilterDownloadManager.unzip(new File(pack.getZipPath()), dir);
        ContentValues values = new ContentValues();
        values.put("dir", dir.getPath());
        values.put("status", FilterConstants.STATUS_DOWNLOADED);
        // The folder and the downloaded status are written together in one update.
        db().update("packs", values, "kind=? AND package=?", new String[]{"" + kind, packageName});
    }

    public void markUnlocked(String packageName) {
        // Changes only this kind's record; a package with no record is left as it is.
        update(packageName, "unlocked", 1);
    }

    /** Forgets an installed pack and deletes its files. */
    public void remove(String packageName) {
        // Does nothing for a package with no record; otherwise the folder goes first, then the
        // zip, then the record.
        FilterConstants pack = findByPackage(packageName);
        if (pack != null) {
            FilterDownloadManager.delete(new File(rootDir(), packageName));
            new File(pack.getZipPath()).delete();
            db().delete("packs", "kind=? AND package=?", new String[]{"" + kind, packageName});
        }
    }

    private void insert(ContentValues values) {
        // The kind is added here, so every row is scoped to the store that wrote it.
        values.put("kind", kind);
        db().insertWithOnConflict("packs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void update(String packageName, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db().update("packs", values, "kind=? AND package=?", new String[]{"" + kind, packageName});
    }

    private FilterConstants read(Cursor c) {
        FilterConstants filter = new FilterConstants();
        filter.setPackageName(c.getString(c.getColumnIndexOrThrow("package")));
        filter.setName(c.getString(c.getColumnIndexOrThrow("name")));
        filter.setPreviewUrl(c.getString(c.getColumnIndexOrThrow("preview")));
        filter.setIconUrl(c.getString(c.getColumnIndexOrThrow("icon")));
        filter.setColor(c.getString(c.getColumnIndexOrThrow("color")));
        filter.setPrice(c.getString(c.getColumnIndexOrThrow("price")));
        filter.setZipPath(c.getString(c.getColumnIndexOrThrow("zip_path")));
        String dir = c.getString(c.getColumnIndexOrThrow("dir"));
        // A null dir (not unpacked yet) gives a null filePath; otherwise e.g. dir "/x/warm" gives
        // "/x/warm/lookup.png" for filters, or "/x/warm/frame.png" for pips.
        filter.setFilePath(dir == null ? null : new File(dir, mainFile()).getPath());
        filter.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
        filter.setPayType(c.getInt(c.getColumnIndexOrThrow("pay_type")));
        // Null integer columns read as 0, so flags that were never set read as false.
        filter.setUnlocked(c.getInt(c.getColumnIndexOrThrow("unlocked")) == 1);
        filter.setNew(c.getInt(c.getColumnIndexOrThrow("is_new")) == 1);
        filter.setResourceType(c.getInt(c.getColumnIndexOrThrow("res_type")));
        filter.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
        filter.setType(FilterConstants.TYPE_DOWNLOADED);
        return filter;
    }

    private static class Database extends SQLiteOpenHelper {
        final Context context;

        Database(Context context) {
            // Schema version 1; onUpgrade does nothing, so changing onCreate alone leaves
            // databases that already exist as they were.
            super(context, "filterstore.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // (kind, package) is the key; it is what makes CONFLICT_REPLACE overwrite a pack's
            // record and lets findByPackage expect a single row.
            db.execSQL("CREATE TABLE packs (kind INTEGER, package TEXT, name TEXT, preview TEXT, icon TEXT,"
                    + " color TEXT, price TEXT, zip_path TEXT, dir TEXT, size INTEGER, pay_type INTEGER,"
                    + " unlocked INTEGER, is_new INTEGER, res_type INTEGER, status INTEGER, PRIMARY KEY (kind, package))");
            db.execSQL("CREATE TABLE extras (type INTEGER, package TEXT, name TEXT, icon TEXT, unlocked INTEGER,"
                    + " status INTEGER, dir TEXT, PRIMARY KEY (type, package))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
