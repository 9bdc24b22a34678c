package com.talsabex.camera.filterstore.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talsabex.camera.community.bean.FollowListResponse;
import com.talsabex.camera.community.bean.PictureListResponse;
import com.talsabex.camera.community.model.LikeListResult;
import com.talsabex.camera.community.utils.CommunityUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The app's requests to its servers (through {@link ServerConnection}). Each runs in the
 * background and answers the given Handler with a Message: what == 1 and the result in obj on
 * success, what == 0 on failure (arg1 carries a tag or the server's code).
 */
public class ActivationTasks {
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
                Message msg = handler.obtainMessage(0);
                try {
                    JSONObject reply = ServerConnection.post("/community/publish", null,
                            "account", CommunityUtils.getAccountId(), "topic", topicId, "type", type,
                            "name", new File(path).getName(), "video", publishedUrl);
                    msg.arg1 = reply.optInt("code");
                    if (msg.arg1 == OK) {
                        msg.what = OK;
                        msg.obj = reply.getString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /** A page (1-based) of the likes that the account's pictures received: obj = LikeListResult. */
    public static void requestLikeMessages(Handler handler, final String accountId, final int page) {
        send(handler, 0, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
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
     * Activates a VIP code for a Google account: the handler gets what, with arg1 == 1 when the
     * server accepted the code.
     */
    public static void activate(Activity activity, String code, String account, Handler handler, int what) {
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
                    msg.arg1 = ServerConnection.post(path, null, params).optInt("code") == OK ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        });
    }

    private static String join(String[] accounts) {
        return accounts == null ? "" : TextUtils.join(",", accounts);
    }

    private static void send(final Handler handler, final int tag, final Callable<Object> request) {
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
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
