/*
 * Caches, in one shared instance, the activities that answer an image send intent. The package
 * manager is read at most once unless refresh is asked for. bind and isServiceBound are the same
 * calls as prepare and isPrepared.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The share component: before a save ends, the screens get the list of apps that take a shared
 * picture ready (prepare, or bind in the editor), so the share step after the save opens at once.
 */
public class ShareImageManager {
    private static ShareImageManager instance;
    /**
     * volatile, so a list stored on one thread is seen by callers on another.
     */
    private volatile List<ResolveInfo> shareTargets;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ShareImageManager getInstance() {
        if (instance == null) {
            instance = new ShareImageManager();
        }
        return instance;
    }

    /** Reads the apps that take a shared picture; again only when refresh is true. */
    public void prepare(Context context, boolean refresh) {
        if (shareTargets == null || refresh) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
            shareTargets = context.getApplicationContext().getPackageManager().queryIntentActivities(send, 0);
        }
    }

    public void bind(Context context, boolean refresh) {
        prepare(context, refresh);
    }

    public boolean isPrepared() {
        return shareTargets != null;
    }

    public boolean isServiceBound() {
        return isPrepared();
    }
}
