/*
 * Sends the app's community, store and VIP requests on ServerConnection's background executor and
 * turns each reply into a Message on the caller's Handler, so the answer arrives on the Handler's
 * thread. Most calls go through send, the VIP calls through askVipServer and the item calls
 * through item. Each of these builds a failure message first, marks it as a success only once the
 * reply has been parsed, and sends it in every case. prepareItems alone runs on the caller's
 * thread and makes no request.
 */
package com.talsabex.camera.filterstore.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talsabex.camera.community.bean.FollowListResponse;
import com.talsabex.camera.community.bean.PictureListResponse;
import com.talsabex.camera.community.model.LikeListResult;
import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.filterstore.bean.FilterGroup;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterItemWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The app's requests to its servers (through {@link ServerConnection}). Each runs in the
 * background and answers the given Handler with a Message: what == 1 and the result in obj on
 * success, what == 0 on failure (arg1 carries a tag or the server's code).
 */
public class ActivationTasks {
    /**
     * Both the server's code for success and the value put in what or arg1 when a request
     * succeeds.
     */
    private static final int OK = 1;

    /**
     * Creates a community post from the file at path, which CommunityApi.upload has uploaded:
     * obj = the post's URL; arg1 = 10009 when the account is not signed in.
     */
    public static void publish(final Handler handler, final int topicId, final int type, final String path,
                               final String publishedUrl) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // what and arg1 both start at 0, so an exception before the reply is read sends a
                // failure with arg1 0.
                Message msg = handler.obtainMessage(0);
                try {
                    JSONObject reply = ServerConnection.post("/community/publish", null,
                            "account", CommunityUtils.getAccountId(), "topic", topicId, "type", type,
                            "name", new File(path).getName(), "video", publishedUrl);
                    // arg1 keeps the server's code on failure as well, so the caller can tell one
                    // cause from another.
                    msg.arg1 = reply.optInt("code");
                    if (msg.arg1 == OK) {
                        msg.what = OK;
                        msg.obj = reply.getString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent outside the try, so the caller gets an answer even when the
                // request failed.
                handler.sendMessage(msg);
            }
        });
    }

    /** A page (1-based) of the likes that the account's pictures received: obj = LikeListResult. */
    public static void requestLikeMessages(Handler handler, final String accountId, final int page) {
        send(handler, 0, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The server's JSON reply is handed whole to LikeListResult; a failed request or
                // parse leaves what at 0.
                return new LikeListResult(ServerConnection.get("/community/likes", "account", accountId, "page", page));
            }
        });
    }

    /** A page of a user's pictures as seen by myId: arg1 = tag, obj = PictureListResponse. */
    public static void requestUserPictures(Handler handler, final String othersId, final String myId, int tag,
                                           final int page) {
        send(handler, tag, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new PictureListResponse(ServerConnection.get("/community/pictures",
                        "user", othersId, "viewer", myId, "page", page));
            }
        });
    }

    /** A page of the accounts that a user follows: arg1 = tag, obj = FollowListResponse. */
    public static void requestUserFollowing(Handler handler, final String othersId, int tag, final int page) {
        send(handler, tag, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new FollowListResponse(ServerConnection.get("/community/following", "user", othersId, "page", page));
            }
        });
    }

    /**
     * A page (1-based) of the store's filter lists: the filter module (206) gives its sub-modules
     * (new, hot) and the first list; a sub-module gives its page. Answers what with arg1 = 1 (or -1
     * on failure), arg2 = reqCode and obj = the ArrayList of FilterGroup; the first page of the module
     * is also kept in the cache "cache_filter_root".
     */
    public static void requestFilterList(final Activity activity, final Handler handler, final int subModuleId,
                                         final int page, final int what, final int reqCode) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // arg1 starts at -1 as the failure mark, and reqCode goes in arg2 so that the
                // caller can match the answer to its request.
                Message msg = handler.obtainMessage(what, -1, reqCode);
                try {
                    JSONArray groups = ServerConnection.get("/store/filters", "module", subModuleId, "page", page)
                            .getJSONArray("groups");
                    ArrayList<FilterGroup> list = new ArrayList<FilterGroup>();
                    for (int i = 0; i < groups.length(); i++) {
                        list.add(new FilterGroup(groups.getJSONObject(i)));
                    }
                    // Only the module's first page is cached, so the cache always holds the root
                    // list that a screen shows first. putCache catches its own failures, so they
                    // never change the message.
                    if (subModuleId == 206 && page == 1) {
                        FilterCacheManager.getInstance(activity).putCache("cache_filter_root", list);
                    }
                    msg.obj = list;
                    msg.arg1 = OK;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Activates a VIP code for a Google account: the handler gets what, with arg1 == 1 when the
     * server accepted the code.
     */
    public static void activate(Activity activity, String code, String account, Handler handler, int what) {
        // The code and account travel as URL parameters of a POST with an empty body.
        askVipServer(handler, what, "/vip/activate", "code", code, "account", account);
    }

    /** Asks the server whether the accounts bought VIP: what, arg1 == 1 when they own something. */
    public static void checkPurchases(Activity activity, String[] accounts, Handler handler, int what) {
        askVipServer(handler, what, "/vip/check", "accounts", join(accounts));
    }

    /** Asks the server for what the accounts own: what, arg1 == 1 when they own something. */
    public static void restorePurchases(Activity activity, String[] accounts, Handler handler, int what) {
        askVipServer(handler, what, "/vip/restore", "accounts", join(accounts));
    }

    private static void askVipServer(final Handler handler, final int what, final String path, final Object... params) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(what);
                try {
                    // Any code other than 1, or a missing code (optInt gives 0), sets arg1 to 0;
                    // after an exception arg1 stays at the 0 that obtainMessage gave it.
                    msg.arg1 = ServerConnection.post(path, null, params).optInt("code") == OK ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /** Marks the items that the person has installed or paid for as unlocked. */
    public static void prepareItems(ArrayList<FilterItemWrapper> items) {
        // Items are only ever set to unlocked and never locked again, so running this twice on the
        // same list changes nothing more.
        for (FilterItemWrapper item : items) {
            FilterInfo info = item.getFilterInfo();
            String pkg = info.getPackageName();
            // A purchase unlock is checked first. Failing that, a pip item counts as unlocked when
            // its pip pack is installed, and any other item when its filter is installed.
            if (ExtraUtils.getInstance().isUnlockedForDownload(pkg)
                    || (info.isPip() ? ExtraUtils.getInstance().isPipInstalled(pkg) : ExtraUtils.getInstance().isFilterInstalled(pkg))) {
                info.setUnlocked(true);
            }
        }
    }

    /** One filter or pip frame by its map id: arg1 = 1 and obj = FilterInfo, or arg1 = 0. */
    public static void loadDetails(Context context, Handler handler, final int mapId, boolean isPip) {
        item(handler, mapId, false);
    }

    /** The preview pictures of an item by its map id: arg1 = 1 and obj = String[] (one, or before and after). */
    public static void loadPreview(Context context, Handler handler, final int mapId) {
        item(handler, mapId, true);
    }

    private static void item(final Handler handler, final int mapId, final boolean preview) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // what is always 0 here; only arg1 tells success (1) from failure (0).
                Message msg = handler.obtainMessage(0, 0, 0);
                try {
                    FilterInfo info = FilterInfo.from(ServerConnection.get("/store/item/" + mapId));
                    // A preview string holds one or more URLs joined by "##", so "a.jpg##b.jpg"
                    // gives {"a.jpg", "b.jpg"}, and a string without "##" gives a one-element
                    // array.
                    msg.obj = preview ? info.getPreviewUrl().split("##") : info;
                    msg.arg1 = OK;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    private static String join(String[] accounts) {
        // A null array sends an empty list, and {"a", "b"} becomes "a,b".
        return accounts == null ? "" : TextUtils.join(",", accounts);
    }

    private static void send(final Handler handler, final int tag, final Callable<Object> request) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // arg1 carries the tag on success and on failure alike, so a screen that runs
                // several requests on one Handler can route each answer; what becomes 1 only when
                // the request returns without throwing.
                Message msg = handler.obtainMessage(0);
                msg.arg1 = tag;
                try {
                    msg.obj = request.call();
                    msg.what = OK;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
