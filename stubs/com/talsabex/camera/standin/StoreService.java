package com.talsabex.camera.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The store part of the stand-in server: the catalogue of filters, pip frames, stickers and themes
 * from stubs/server/store.json. Previews and the packs' zips are plain placeholders that the server
 * makes from each item's data: a filter (saturation and tint towards its colour) is a colour matrix,
 * its pack holds it as a lookup table and its "after" picture is it applied to a gradient; a sticker
 * pack holds one round sticker of its colour per count. Each zip download counts.
 * <pre>
 * GET /store/filters?module=&page=   module 206: {"groups": [the sub-modules (new, hot), a page of new]}
 *                                    module 207 (new) or 208 (hot): {"groups": [a page]}
 * GET /store/categories              {"categories": [{"subModules": [filter, sticker, theme, pip]}]}
 * GET /store/items?module=&page=     a page of stickers (301), themes (302) or pip frames (303)
 * GET /store/item/ID                 one item;  GET /store/related  popular stickers
 * GET /store/zip/ID                  the item's pack;  GET /store/files/ID/NAME  its pictures
 * </pre>
 */
public class StoreService {
    public static final int FILTER_ROOT = 206, NEW = 207, HOT = 208, STICKERS = 301, THEMES = 302, PIPS = 303;

    private final StandInServer server;
    private final int pageSize;
    private final List<JSONObject> filters = new ArrayList<JSONObject>();
    private final List<JSONObject> pips = new ArrayList<JSONObject>();
    private final List<JSONObject> stickers = new ArrayList<JSONObject>();
    private final List<JSONObject> themes = new ArrayList<JSONObject>();

    StoreService(StandInServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(new String(StandInServer.readFile(
                new File(StandInServer.DATA_DIR, "store.json")), "UTF-8"));
        pageSize = data.getInt("pageSize");
        load(data.getJSONArray("filters"), filters);
        load(data.getJSONArray("pips"), pips);
        load(data.getJSONArray("stickers"), stickers);
        load(data.getJSONArray("themes"), themes);
        server.route("/store/filters", this::filterPage);
        server.route("/store/categories", r -> new JSONObject().put("categories", new JSONArray().put(
                new JSONObject().put("id", 300).put("subModules", new JSONArray().put(module(FILTER_ROOT))
                        .put(module(STICKERS)).put(module(THEMES)).put(module(PIPS))))));
        server.route("/store/items", this::itemPage);
        server.route("/store/item/", r -> itemJson(find(Long.parseLong(r.rest))));
        server.route("/store/related", r -> new JSONObject().put("items", new JSONArray(json(sorted(stickers, true)))));
        server.route("/store/zip/", this::zip);
        server.route("/store/files/", this::file);
    }

    private static void load(JSONArray list, List<JSONObject> into) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            into.add(list.getJSONObject(i));
        }
    }

    private static JSONObject module(int id) throws Exception {
        return new JSONObject().put("moduleId", id);
    }

    private Object filterPage(StandInServer.Request r) throws Exception {
        int module = (int) r.longParam("module", FILTER_ROOT);
        if (module != FILTER_ROOT && module != NEW && module != HOT) {
            throw new FileNotFoundException("no module " + module);
        }
        JSONObject page = StandInServer.page(json(sorted(filters, module == HOT)), (int) r.longParam("page", 1), pageSize)
                .put("moduleId", module == FILTER_ROOT ? NEW : module);
        JSONArray groups = new JSONArray();
        if (module == FILTER_ROOT) {
            groups.put(module(FILTER_ROOT).put("subModules", new JSONArray().put(module(NEW)).put(module(HOT))));
        }
        return new JSONObject().put("groups", groups.put(page));
    }

    private Object itemPage(StandInServer.Request r) throws Exception {
        long module = r.longParam("module", 0);
        List<JSONObject> kind = module == STICKERS ? stickers : module == THEMES ? themes : module == PIPS ? pips : null;
        if (kind == null) {
            throw new FileNotFoundException("no module " + module);
        }
        return StandInServer.page(json(kind), (int) r.longParam("page", 1), pageSize).put("moduleId", module);
    }

    /** Newest (highest id) first, or the most downloaded first. */
    private static List<JSONObject> sorted(List<JSONObject> items, boolean byDownloads) {
        List<JSONObject> list = new ArrayList<JSONObject>(items);
        list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(byDownloads ? "downloads" : "id")).reversed());
        return list;
    }

    private List<JSONObject> json(List<JSONObject> items) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            list.add(itemJson(item));
        }
        return list;
    }

    private JSONObject find(long id) throws Exception {
        for (List<JSONObject> kind : List.of(filters, pips, stickers, themes)) {
            for (JSONObject item : kind) {
                if (item.getLong("id") == id) {
                    return item;
                }
            }
        }
        throw new FileNotFoundException("no item " + id);
    }

    private JSONObject itemJson(JSONObject item) throws Exception {
        long id = item.getLong("id");
        String files = server.getBaseUrl() + "/store/files/" + id + "/";
        JSONObject json = new JSONObject().put("mapId", id).put("packageName", item.getString("package"))
                .put("name", item.getString("name")).put("iconUrl", files + "icon.png")
                .put("downloadUrl", server.getBaseUrl() + "/store/zip/" + id)
                .put("downloads", item.getLong("downloads")).put("price", item.optString("price"))
                .put("color", item.optString("color", item.optString("primary")));
        if (stickers.contains(item) || themes.contains(item)) {
            JSONArray previews = new JSONArray();
            for (int i = 1; i <= item.optInt("count", 1); i++) {
                previews.put(files + "preview" + i + ".png");
            }
            JSONArray gifs = new JSONArray();
            for (int i = 1; i <= item.optInt("gifs"); i++) {
                gifs.put(files + "gif" + i + ".gif");
            }
            return json.put("payType", item.optInt("pay")).put("previews", previews)
                    .put("gifs", gifs.length() > 0 ? gifs : null);
        }
        boolean pip = pips.contains(item);
        return json.put("pip", pip).put("chargeType", item.optInt("charge")).put("unlockType", item.optInt("unlock"))
                .put("new", id > maxId(filters) - 3)
                .put("previewUrl", pip ? files + "after.png"
                        : files + "before.png##" + files + (item.optBoolean("gif") ? "after.gif" : "after.png"));
    }

    private static long maxId(List<JSONObject> items) {
        long max = 0;
        for (JSONObject item : items) {
            max = Math.max(max, item.optLong("id"));
        }
        return max;
    }

    private Object zip(StandInServer.Request r) throws Exception {
        JSONObject item = find(Long.parseLong(r.rest));
        item.put("downloads", item.getLong("downloads") + 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONObject manifest = new JSONObject().put("packageName", item.getString("package"))
                    .put("name", item.getString("name")).put("color", item.optString("color"));
            String kind;
            if (filters.contains(item)) {
                kind = "filter";
                add(zip, "lookup.png", png(lookupTable(matrix(item))));
                add(zip, "preview.png", picture(item, "after.png"));
            } else if (pips.contains(item)) {
                kind = "pip";
                add(zip, "frame.png", picture(item, "after.png"));
            } else if (stickers.contains(item)) {
                kind = "sticker";
                JSONArray names = new JSONArray();
                for (int i = 1; i <= item.getInt("count"); i++) {
                    names.put("sticker" + i + ".png");
                    add(zip, "sticker" + i + ".png", picture(item, "preview" + i + ".png"));
                }
                manifest.put("stickers", names);
            } else {
                kind = "theme";
                manifest.put("primary", item.getString("primary")).put("emphasis", item.getString("emphasis"));
                add(zip, "preview.png", picture(item, "preview1.png"));
            }
            add(zip, "icon.png", picture(item, "icon.png"));
            add(zip, kind + ".json", manifest.toString().getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private Object file(StandInServer.Request r) throws Exception {
        int slash = r.rest.indexOf('/');
        return picture(find(Long.parseLong(r.rest.substring(0, slash))), r.rest.substring(slash + 1));
    }

    /** The item's pictures, made from its data. */
    private byte[] picture(JSONObject item, String name) throws Exception {
        Color color = Color.decode(item.optString("color", item.optString("primary")));
        if (name.equals("before.png")) {
            return png(gradient());
        } else if (name.equals("after.png") && filters.contains(item)) {
            return png(filtered(gradient(), matrix(item)));
        } else if (name.equals("after.gif")) {
            return gif(gradient(), filtered(gradient(), matrix(item)));
        } else if (name.equals("after.png") || name.equals("icon.png")) {
            return png(shape(color, 48, 0.4f, pips.contains(item)));
        } else if (name.matches("preview\\d+\\.png")) {
            int n = Integer.parseInt(name.replaceAll("\\D", ""));
            return png(themes.contains(item) ? theme(item) : shape(color, 96, 0.2f + 0.05f * n, false));
        } else if (name.matches("gif\\d+\\.gif")) {
            return gif(shape(color, 96, 0.2f, false), shape(color, 96, 0.45f, false));
        }
        throw new FileNotFoundException(name);
    }

    /**
     * A filter's colour matrix (4 rows of r, g, b, a factors and an offset): its saturation, then
     * a tint towards its colour by its tint strength.
     */
    static float[] matrix(JSONObject filter) throws Exception {
        float s = (float) filter.optDouble("saturation", 1), t = (float) filter.optDouble("tint", 0);
        Color color = Color.decode(filter.getString("color"));
        float[] lum = {0.213f, 0.715f, 0.072f};
        float[] tint = {color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f};
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                float saturated = lum[col] * (1 - s) + (row == col ? s : 0);
                m[row * 5 + col] = (1 - t) * saturated + t * lum[col] * tint[row] * 1.5f;
            }
        }
        m[18] = 1;
        return m;
    }

    /**
     * The filter as a colour lookup table (GPUImageLookupFilter's form): 512x512, 8x8 tiles of
     * 64 blue levels, each tile 64 red levels across and 64 green levels down.
     */
    private static BufferedImage lookupTable(float[] m) {
        BufferedImage table = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                table.setRGB(x, y, new Color((x % 64) * 4, (y % 64) * 4, (y / 64 * 8 + x / 64) * 4).getRGB());
            }
        }
        return filtered(table, m);
    }

    private static BufferedImage gradient() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, new Color(x * 255 / 95, y * 255 / 95, 160).getRGB());
            }
        }
        return image;
    }

    private static BufferedImage filtered(BufferedImage image, float[] m) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                int[] out = new int[3];
                for (int row = 0; row < 3; row++) {
                    float v = m[row * 5] * c.getRed() + m[row * 5 + 1] * c.getGreen() + m[row * 5 + 2] * c.getBlue()
                            + m[row * 5 + 4];
                    out[row] = Math.max(0, Math.min(255, Math.round(v)));
                }
                image.setRGB(x, y, new Color(out[0], out[1], out[2]).getRGB());
            }
        }
        return image;
    }

    /** A round sticker, or for a pip frame a ring, of the colour on a clear ground. */
    private static BufferedImage shape(Color color, int size, float radius, boolean ring) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        int r = (int) (size * radius);
        g.fillOval(size / 2 - r, size / 2 - r, 2 * r, 2 * r);
        if (ring) {
            g.setColor(new Color(0, 0, 0, 0));
            g.setComposite(java.awt.AlphaComposite.Src);
            g.fillOval(size / 2 - r / 2, size / 2 - r / 2, r, r);
        }
        g.dispose();
        return image;
    }

    /** A theme's preview: its primary colour with a bar of its emphasis colour. */
    private static BufferedImage theme(JSONObject item) throws Exception {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(item.getString("primary")));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.decode(item.getString("emphasis")));
        g.fillRect(0, 72, 96, 24);
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static byte[] gif(BufferedImage... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                BufferedImage rgb = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
                rgb.createGraphics().drawImage(frame, 0, 0, Color.WHITE, null);
                writer.writeToSequence(new IIOImage(rgb, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return bytes.toByteArray();
    }
}
