/*
 * Builds explicit ACTION_SEND intents for a chosen package and activity and starts them through
 * one helper that reports success as a boolean. It also lists send targets as ItemData for the
 * share grids, optionally leaving out the FACEBOOK package.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.MediaTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps that can take a share, and hands a text, picture or video to one of them.
 */
public class ShareImageTools {
    static final String FACEBOOK = "com.facebook.katana";

    /**
     * Installed means the package manager knows the package; a failed lookup gives false.
     */
    public static boolean getAppIsInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return getAppIsInstalled(context, FACEBOOK);
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    private static Intent send(String pkg, String cls, String type) {
        // setClassName sends the intent only to that one activity, with no chooser.
        return new Intent(Intent.ACTION_SEND).setType(type).setClassName(pkg, cls);
    }

    /** Sends the text to that app's activity; false when it cannot be started. */
    public static boolean startCommonShareTextActivity(Activity activity, String pkg, String activityName, String text) {
        return start(activity, send(pkg, activityName, "text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** Sends the bean's picture or video to that app's activity. */
    public static boolean startShareActivity(Activity activity, String pkg, String cls, BitmapBean bean) {
        // Any media type other than VIDEO is sent as an image.
        String type = bean.mType == MediaTypes.VIDEO ? "video/*" : "image/*";
        return start(activity, send(pkg, cls, type).putExtra(Intent.EXTRA_STREAM, bean.mUri));
    }

    public static boolean startInstagramShareActivity(Context context, String pkg, String cls, Uri uri, boolean isImage) {
        return start(context, send(pkg, cls, isImage ? "image/*" : "video/*").putExtra(Intent.EXTRA_STREAM, uri));
    }

    private static List<ShareImageItem.ItemData> targets(Context context, String type, boolean includeFacebook) {
        PackageManager pm = context.getPackageManager();
        List<ShareImageItem.ItemData> list = new ArrayList<ShareImageItem.ItemData>();
        // Targets come in the order the package manager returns them; the FACEBOOK package is
        // dropped unless includeFacebook is true.
        for (ResolveInfo ri : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(type), 0)) {
            String pkg = ri.activityInfo.packageName;
            if (includeFacebook || !FACEBOOK.equals(pkg)) {
                list.add(new ShareImageItem.ItemData(pkg, ri.activityInfo.name, ri.loadLabel(pm), ri.loadIcon(pm)));
            }
        }
        return list;
    }

    /** Every app that takes a shared text. */
    public static List<ShareImageItem.ItemData> getAllShareTextTools(Context context) {
        return targets(context, "text/plain", true);
    }

    /** The first count apps that take a text (or a picture), then a "more" entry. */
    public static List<ShareImageItem.ItemData> getTop3ShareTools(Context context, int count, boolean forImage,
                                                                  boolean includeFacebook) {
        List<ShareImageItem.ItemData> all = targets(context, forImage ? "image/*" : "text/plain", includeFacebook);
        // count must not be negative, and a count above the number of targets takes them all. The
        // copy lets the "more" entry be appended without touching the full list. With count 3 and
        // 7 targets, 4 items are returned.
        List<ShareImageItem.ItemData> top = new ArrayList<ShareImageItem.ItemData>(all.subList(0, Math.min(count, all.size())));
        // Only the label is set on the "more" entry.
        top.add(new ShareImageItem.ItemData(null, null, context.getString(R.string.share_more), null));
        return top;
    }
}
