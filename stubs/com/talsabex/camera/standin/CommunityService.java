package com.talsabex.camera.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The community part of the stand-in server: accounts (signed in by name), pictures with their
 * uploads, likes and follows. Seeded from stubs/server/community.json and the pictures in
 * stubs/server/files/; uploads, sign-ins and new posts are kept in memory.
 * <pre>
 * POST /account/signin?name=           {"code":1, "accountId", "name"}
 * POST /community/upload?account=&type=&name=  (body: the file)  {"code":1, "url"}
 * POST /community/publish?account=&topic=&type=&name=&video=  {"code":1, "url"}: posts the account's
 *      latest upload of that file name; code 10009 = unknown account
 * GET  /community/picture/ID           one picture
 * GET  /community/files/NAME           a picture's bytes
 * GET  /community/likes?account=&page=              likes on the account's pictures, newest first
 * GET  /community/pictures?user=&page=             a user's pictures, newest first, and "stats"
 * GET  /community/following?user=&page=             the accounts a user follows
 * </pre>
 * Pages hold {@link #PAGE_SIZE} items: {"page", "totalPages", "items"}.
 */
public class CommunityService {
    public static final int PAGE_SIZE = 10;
    static final int NOT_SIGNED_IN = 10009;

    private final StandInServer server;
    private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    private final List<JSONObject> pictures = new ArrayList<JSONObject>();
    /** {pictureId, accountId} pairs, oldest first. */
    private final List<long[]> likes = new ArrayList<long[]>();
    /** {accountId, followedId} pairs. */
    private final List<long[]> follows = new ArrayList<long[]>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** {accountId, file name, upload key}, oldest first. */
    private final List<String[]> uploadNames = new ArrayList<String[]>();
    private long nextId = 5000;

    CommunityService(StandInServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(new String(StandInServer.readFile(
                new File(StandInServer.DATA_DIR, "community.json")), "UTF-8"));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        }
        list = data.getJSONArray("pictures");
        for (int i = 0; i < list.length(); i++) {
            pictures.add(list.getJSONObject(i));
        }
        list = data.getJSONArray("likes");
        for (int i = 0; i < list.length(); i++) {
            likes.add(new long[]{list.getJSONArray(i).getLong(0), list.getJSONArray(i).getLong(1)});
        }
        list = data.getJSONArray("follows");
        for (int i = 0; i < list.length(); i++) {
            follows.add(new long[]{list.getJSONArray(i).getLong(0), list.getJSONArray(i).getLong(1)});
        }
        server.route("/account/signin", this::signIn);
        server.route("/community/upload", this::upload);
        server.route("/community/publish", this::publish);
        server.route("/community/picture/", r -> pictureJson(findPicture(Long.parseLong(r.rest))));
        server.route("/community/files/", this::file);
        server.route("/community/likes", this::likes);
        server.route("/community/pictures", this::pictures);
        server.route("/community/following", this::following);
    }

    private Object signIn(StandInServer.Request r) throws Exception {
        String name = r.param("name").trim();
        if (name.isEmpty()) {
            return new JSONObject().put("code", 0);
        }
        JSONObject user = null;
        for (JSONObject known : users.values()) {
            if (known.getString("name").equalsIgnoreCase(name)) {
                user = known;
            }
        }
        if (user == null) {
            user = new JSONObject().put("id", nextId++).put("name", name).put("avatar", "avatar.png");
            users.put(user.getLong("id"), user);
        }
        return new JSONObject().put("code", 1).put("accountId", user.getLong("id")).put("name", user.getString("name"));
    }

    private Object upload(StandInServer.Request r) throws Exception {
        if (!users.containsKey(r.longParam("account", 0))) {
            return new JSONObject().put("code", NOT_SIGNED_IN);
        }
        if (r.body.length == 0) {
            return new JSONObject().put("code", 0);
        }
        String key = "u" + (nextId++) + "-" + r.param("name").replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, r.body);
        uploadNames.add(new String[]{r.param("account"), r.param("name"), key});
        return new JSONObject().put("code", 1).put("url", fileUrl(key));
    }

    private Object publish(StandInServer.Request r) throws Exception {
        long account = r.longParam("account", 0);
        if (!users.containsKey(account)) {
            return new JSONObject().put("code", NOT_SIGNED_IN);
        }
        String file = null;
        for (String[] upload : uploadNames) {
            if (upload[0].equals(String.valueOf(account)) && upload[1].equals(r.param("name"))) {
                file = upload[2];
            }
        }
        if (file == null) {
            return new JSONObject().put("code", 0);
        }
        JSONObject picture = new JSONObject().put("id", nextId++).put("user", account)
                .put("topic", r.longParam("topic", 0)).put("type", r.longParam("type", 1))
                .put("file", file).put("video", r.param("video"));
        pictures.add(picture);
        return new JSONObject().put("code", 1).put("url", server.getBaseUrl() + "/community/picture/" + picture.getLong("id"));
    }

    private Object file(StandInServer.Request r) throws Exception {
        byte[] upload = uploads.get(r.rest);
        return upload != null ? upload : StandInServer.readFile(new File(StandInServer.DATA_DIR, "files/" + r.rest.replace("/", "")));
    }

    private Object likes(StandInServer.Request r) throws Exception {
        long account = r.longParam("account", 0);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JSONObject picture = findPicture(likes.get(i)[0]);
            if (picture.getLong("user") == account) {
                items.add(userJson(likes.get(i)[1]).put("pictureId", picture.getLong("id"))
                        .put("pictureUrl", fileUrl(picture.getString("file"))));
            }
        }
        return StandInServer.page(items, (int) r.longParam("page", 1), PAGE_SIZE);
    }

    private Object pictures(StandInServer.Request r) throws Exception {
        long user = r.longParam("user", 0);
        JSONObject owner = users.get(user);
        if (owner == null) {
            throw new FileNotFoundException("no user " + user);
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = pictures.size() - 1; i >= 0; i--) {
            if (pictures.get(i).getLong("user") == user) {
                items.add(pictureJson(pictures.get(i)));
            }
        }
        return StandInServer.page(items, (int) r.longParam("page", 1), PAGE_SIZE).put("stats", new JSONArray()
                .put(new JSONObject().put("type", 1001).put("count", owner.optLong("money")))
                .put(new JSONObject().put("type", 1002).put("count", owner.optLong("sold"))));
    }

    private Object following(StandInServer.Request r) throws Exception {
        long user = r.longParam("user", 0);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (long[] follow : follows) {
            if (follow[0] == user) {
                items.add(userJson(follow[1]));
            }
        }
        return StandInServer.page(items, (int) r.longParam("page", 1), PAGE_SIZE);
    }

    private JSONObject findPicture(long id) throws Exception {
        for (JSONObject picture : pictures) {
            if (picture.getLong("id") == id) {
                return picture;
            }
        }
        throw new FileNotFoundException("no picture " + id);
    }

    private JSONObject pictureJson(JSONObject picture) throws Exception {
        int likeCount = 0;
        for (long[] like : likes) {
            if (like[0] == picture.getLong("id")) {
                likeCount++;
            }
        }
        return userJson(picture.getLong("user")).put("id", picture.getLong("id"))
                .put("imageUrl", fileUrl(picture.getString("file"))).put("videoUrl", picture.optString("video"))
                .put("type", picture.getInt("type")).put("topicId", picture.optInt("topic"))
                .put("likeCount", likeCount);
    }

    private JSONObject userJson(long id) throws Exception {
        JSONObject user = users.get(id);
        return new JSONObject().put("accountId", id).put("userName", user.getString("name"))
                .put("avatarUrl", fileUrl(user.getString("avatar")));
    }

    private String fileUrl(String name) {
        return server.getBaseUrl() + "/community/files/" + name;
    }
}
