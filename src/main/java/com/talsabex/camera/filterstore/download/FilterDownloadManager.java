/*
 * Runs each download as one task on ServerConnection's executor. fetch marks the package
 * downloading and streams the URL into a zip while publishing percentages. It then runs an install
 * step on that same background thread, and on the main thread marks the package done, publishes
 * 100 and runs a finishing step. startDownload supplies the filter or pip store as the install
 * step and a broadcast as the finishing step; download supplies unpacking into a themes or
 * stickers folder plus a ShareDataStore record. Any exception, install included, deletes the zip
 * and marks the package failed.
 */
package com.talsabex.camera.filterstore.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.filterstore.db.PipFilterStore;
import com.talsabex.camera.filterstore.theme.ThemeItem;
import com.talsabex.camera.filterstore.utils.ServerConnection;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the store's packs from the server and installs them: filters and pip frames into
 * their stores (LocalFilterStore, PipFilterStore), then the broadcast {@link #ACTION_DOWNLOAD_FINISH};
 * sticker packs and themes unpacked into their folders and recorded in ShareDataStore, then the
 * open screens told ({@link ZipInstalledNotifyActivity}). Listeners hear the progress of the
 * package they watch on the main thread.
 */
public class FilterDownloadManager {
    /**
     * Sent only to this app's package, with the FilterInfo under "contentInfoBO".
     */
    public static final String ACTION_DOWNLOAD_FINISH = "com.talsabex.camera.filterstore.downloadfinish";
    /** Download states: no download, running, failed, installed. */
    public static final int STATE_IDLE = 1, STATE_DOWNLOADING = 2, STATE_FAILED = 3, STATE_DONE = 4;

    /**
     * Replaced when CameraApp returns a different application, which drops all states, progress
     * and listeners.
     */
    private static FilterDownloadManager instance;

    private final Context context = CameraApp.getApplication();
    /**
     * Package to state; a package with no entry reads as STATE_IDLE.
     */
    private final Map<String, Integer> states = new HashMap<String, Integer>();
    private final Map<String, Integer> progress = new HashMap<String, Integer>();
    /**
     * The FilterInfo of each filter download, kept so notifyDownloaded can broadcast the whole
     * item.
     */
    private final Map<String, FilterInfo> infos = new HashMap<String, FilterInfo>();
    /**
     * Copy-on-write so listeners can be removed while the loops below run; addListener skips a
     * listener that is already present, by equals.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public static synchronized FilterDownloadManager getInstance() {
        if (instance == null || instance.context != CameraApp.getApplication()) {
            instance = new FilterDownloadManager();
        }
        return instance;
    }

    public void init() {
    }

    public void release() {
    }

    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** Removes every listener of the owner. */
    public void removeListeners(String owner) {
        // Removing from a copy-on-write list while looping is allowed, because the loop walks a
        // snapshot.
        for (DownloadListener listener : listeners) {
            if (owner.equals(listener.getOwner())) {
                listeners.remove(listener);
            }
        }
    }

    /** Package to state, for the packages downloaded in this run. */
    public Map<String, Integer> getDownloadMap() {
        // Returns the live map, not a copy: changes made through it change the manager's states.
        return states;
    }

    public int getState(String packageName) {
        Integer state = states.get(packageName);
        return state == null ? STATE_IDLE : state;
    }

    public int getStatus(String packageName) {
        return getState(packageName);
    }

    public void setState(String packageName, int state) {
        states.put(packageName, state);
    }

    /** 0 to 100, or -1 when no download of the package ran. */
    public int getProgress(String packageName) {
        // -1 before any publish; a failure removes the entry, so a failed package reads -1 again.
        Integer percent = progress.get(packageName);
        return percent == null ? -1 : percent;
    }

    public void setProgress(String packageName, int percent) {
        progress.put(packageName, percent);
    }

    /** Downloads and installs a filter or pip frame. */
    public void startDownload(final FilterInfo info, int from) {
        // Keyed by package, so a later download of the same package replaces the kept info.
        infos.put(info.getPackageName(), info);
        final LocalFilterStore store = info.isPip() ? PipFilterStore.getInstance() : LocalFilterStore.getInstance();
        // e.g. package "warm" gives store root/warm.zip, the path that store.add records.
        final File zip = new File(store.getRootPath(), info.getPackageName() + ".zip");
        fetch(info.getPackageName(), info.getDownloadUrl(), zip, new Runnable() {
            @Override
            public void run() {
                try {
                    store.add(info, zip.getPath());
                } catch (Exception e) {
                    // Wrapped so it reaches fetch's catch, which treats it like a failed download.
                    throw new RuntimeException(e);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Only filters mark a new filter for the presets; pip frames skip this.
                if (!info.isPip()) {
                    FilterPresets.markNewFilter();
                }
                notifyDownloaded(context, info.getPackageName());
            }
        });
    }

    /** Downloads a sticker pack or a theme and unpacks it into its folder. */
    public void download(final ExtraModule module, int from) {
        final boolean theme = module instanceof ThemeItem;
        // e.g. a theme "blue" unpacks to external files/themes/blue, with its zip beside it as
        // blue.zip.
        final File dir = new File(context.getExternalFilesDir(null), (theme ? "themes/" : "stickers/")
                + module.getPackageName());
        final File zip = new File(dir.getPath() + ".zip");
        fetch(module.getPackageName(), module.getDownloadUrl(), zip, new Runnable() {
            @Override
            public void run() {
                try {
                    unzip(zip, dir);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The zip is removed once unpacked; on a failure before this point, fetch's catch
                // deletes it.
                zip.delete();
                ShareDataStore.getInstance().save(new ShareDataStore.Entry(theme ? ShareDataStore.TYPE_THEME
                        : ShareDataStore.TYPE_STICKER, module.getName(), module.getPackageName(),
                        module.getIconUrl(), module.isUnlocked(), dir.getPath()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                ZipInstalledNotifyActivity.notifyInstalled(module.getPackageName(), theme, true);
            }
        });
    }

    /** Tells the store screens that a filter or pip frame is installed. */
    public void notifyDownloaded(Context context, String packageName) {
        // Used when this run did not start the download: the name comes from the filter store's
        // record, or is the package name when there is none.
        FilterInfo info = infos.get(packageName);
        if (info == null) {
            FilterConstants pack = LocalFilterStore.getInstance().findByPackage(packageName);
            info = new FilterInfo();
            info.setPackageName(packageName);
            info.setName(pack != null ? pack.getName() : packageName);
        }
        // Marks the package done even when this is called directly.
        setState(packageName, STATE_DONE);
        context.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISH).setPackage(context.getPackageName())
                .putExtra("contentInfoBO", info));
    }

    /** Reads url into zip with progress, installs it in the background, then finishes on the main thread. */
    private void fetch(final String packageName, final String url, final File zip, final Runnable install,
                       final Runnable finished) {
        // These run on the caller's thread; publish posts, so listeners hear 0 on the main thread
        // after this returns.
        setState(packageName, STATE_DOWNLOADING);
        publish(packageName, 0);
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    // -1 when the server gives no length; then only 0 and 100 are published.
                    long length = connection.getContentLengthLong();
                    zip.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        // read returns -1 at the end of the stream, which stops the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (length > 0) {
                                // Capped at 99, so 100 means installed, not merely downloaded;
                                // e.g. 150000 of 200000 bytes gives 75.
                                publish(packageName, (int) Math.min(99, done * 100 / length));
                            }
                        }
                    }
                    // Install runs on the download thread before the main thread is told, so
                    // listeners see 100 only after the store or folder is ready.
                    install.run();
                    main(new Runnable() {
                        @Override
                        public void run() {
                            setState(packageName, STATE_DONE);
                            publish(packageName, 100);
                            finished.run();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial or complete zip is removed on any failure, install failures
                    // included.
                    zip.delete();
                    main(new Runnable() {
                        @Override
                        public void run() {
                            setState(packageName, STATE_FAILED);
                            // Progress is cleared so getProgress reads -1 again; the state stays
                            // STATE_FAILED until the next attempt.
                            progress.remove(packageName);
                            for (DownloadListener listener : listeners) {
                                // Only listeners watching this package hear of the failure; onFail
                                // forwards to onFailed unless it is overridden.
                                if (packageName.equals(listener.getWatchedPackage())) {
                                    listener.onFail(packageName);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void publish(final String packageName, final int percent) {
        main(new Runnable() {
            @Override
            public void run() {
                // The map is updated before listeners run, so a listener that reads getProgress
                // sees the same value.
                progress.put(packageName, percent);
                for (DownloadListener listener : listeners) {
                    if (packageName.equals(listener.getWatchedPackage())) {
                        listener.onProgress(packageName, percent);
                    }
                }
            }
        });
    }

    private static void main(Runnable runnable) {
        // Every post goes to the main looper in order, so progress reaches listeners before the
        // done step.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Unpacks the zip into dir (made empty first). */
    public static void unzip(File zip, File dir) throws IOException {
        // Clears any old folder, so files from an earlier pack do not remain.
        delete(dir);
        dir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entry names are used as relative paths under dir.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for files whose directory entry comes later or not at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // in.read reads only the current entry and returns -1 at its end.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so then only the file itself
        // is deleted; folders are emptied depth first before they are removed.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
