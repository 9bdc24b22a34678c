/*
 * Works on BitmapBean records from first lookup to saved file. Lookups turn a Uri or a folder into
 * a bean with path, type, date and EXIF rotation, and every later read goes through open, which
 * prefers the file path over the Uri. decode is the single decoding path (bounds pass,
 * power-of-two sample, full decode, rotation); the public loaders only choose its size limit.
 * Saves write a JPEG or copy a video, then tell the media scanner and the caller.
 */
package com.talsabex.camera.image;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.talsabex.camera.CameraApp;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.storage.FileStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Loading, rotating, scaling and saving pictures.
 */
public class ImageUtils {
    /** The screen size in pixels (both spellings are used). */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int screenWidth;
    public static int screenHeight;

    static {
        // System display metrics are available before any Context exists. The fields are set once
        // here when the class loads.
        android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        SCREEN_WIDTH = screenWidth = dm.widthPixels;
        SCREEN_HEIGHT = screenHeight = dm.heightPixels;
    }

    public static int dpToPx(Resources res, int dp) {
        // Adding 0.5 rounds half up: 5 dp at density 1.5 is 7.5, which gives 8.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /** A timestamp for file names, e.g. 20260801_123456_789. */
    public static String formatTime(long time) {
        // A new formatter per call, because one SimpleDateFormat must not be shared between
        // threads. Locale.US keeps ASCII digits; the default time zone applies.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    // ---- finding pictures ----

    /** The file path behind a file: or content: Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // A file: Uri yields its path even when no file exists there.
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Asks for the DATA column. try-with-resources closes the cursor and accepts a null
            // one.
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                // no such provider or column
            }
        }
        return null;
    }

    /** A bean for the picture or video at the Uri, or null if it cannot be read. */
    public static BitmapBean getBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.mUri = uri;
        bean.mPath = getPathFromUri(context, uri);
        // Opened and closed only to prove the item can be read; null means neither a file path nor
        // a Uri was usable.
        try (InputStream in = open(bean)) {
            if (in == null) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        String mime = context.getContentResolver().getType(uri);
        String name = bean.mPath != null ? bean.mPath : String.valueOf(uri.getPath());
        // The resolver's type wins: "video/mp4" gives VIDEO. With no type the extension decides,
        // so "clip.3GP" also gives VIDEO.
        bean.mType = (mime != null ? mime.startsWith("video") : isVideoName(name)) ? MediaTypes.VIDEO : MediaTypes.IMAGE;
        if (bean.mPath != null) {
            // Without a path, mDate stays 0.
            bean.mDate = new File(bean.mPath).lastModified();
        }
        if (bean.mType == MediaTypes.IMAGE) {
            // Only images get an EXIF degree; videos keep 0.
            bean.mDegree = readDegree(bean);
        }
        return bean;
    }

    public static BitmapBean decodeBitmapBean(Context context, Uri uri) {
        return getBitmapBean(context, uri);
    }

    public static BitmapBean resolveImage(Context context, Uri uri) {
        return getBitmapBean(context, uri);
    }

    /** The newest picture or video in the folder, or null. */
    public static BitmapBean getLatestMedia(Context context, String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toLowerCase(Locale.US);
                // Names are compared in lower case, so "IMG.JPG" counts as media.
                boolean media = isVideoName(n) || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
                // Strict comparison keeps the first file listed on a tie, and listFiles gives no
                // fixed order.
                if (f.isFile() && media && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest == null ? null : getBitmapBean(context, Uri.fromFile(latest));
    }

    private static boolean isVideoName(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".webm");
    }

    private static InputStream open(BitmapBean bean) throws IOException {
        // The path is used only for a regular file, so a content Uri whose DATA path cannot be
        // read falls back to the resolver.
        if (bean.mPath != null && new File(bean.mPath).isFile()) {
            return new FileInputStream(bean.mPath);
        }
        return bean.mUri == null ? null : CameraApp.getApplication().getContentResolver().openInputStream(bean.mUri);
    }

    private static int readDegree(BitmapBean bean) {
        try (InputStream in = open(bean)) {
            // Flipped and transposed orientations are not handled and fall to 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- decoding ----

    /** Decodes the bean's picture with its longer side near maxSide, turned by its degree; null on failure. */
    private static Bitmap decode(BitmapBean bean, int maxSide) {
        if (bean == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds pass consumes its stream, so the real decode opens a fresh one.
            try (InputStream in = open(bean)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int side = Math.max(opts.outWidth, opts.outHeight);
            // A failed bounds pass leaves width and height at -1, so unreadable data returns null
            // here.
            if (side <= 0) {
                return null;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // A longer side of 4000 with maxSide 1080 gives sample 2 (2000 px), because 4000/4 is
            // under 1080. With Integer.MAX_VALUE the sample stays 1.
            while (side / (opts.inSampleSize * 2) >= maxSide) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open(bean)) {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            }
            // A null decode passes through rotateBitmap as null.
            return rotateBitmap(bitmap, bean.mDegree);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    private static int screenSide() {
        // Never below 1080, even on smaller screens.
        return Math.max(1080, Math.max(SCREEN_WIDTH, SCREEN_HEIGHT));
    }

    /** The picture sized to fit the screen and turned upright. */
    public static Bitmap decodeBitmap(BitmapBean bean) {
        return decode(bean, screenSide());
    }

    /** A private-box picture: decrypted into the cache, then decoded like decodeBitmap. */
    public static Bitmap decodePrivateBitmap(BitmapBean bean) {
        // Decrypts to a plain file; the new bean carries only that path and the degree, not the
        // type.
        File plain = bean == null ? null : EncryptedImageSaver.decryptToFile(CameraApp.getApplication(), bean.mUri, false);
        if (plain == null) {
            return null;
        }
        BitmapBean decrypted = new BitmapBean();
        decrypted.mPath = plain.getAbsolutePath();
        decrypted.mDegree = bean.mDegree;
        return decodeBitmap(decrypted);
    }

    /** fitScreen false decodes at full size. */
    public static Bitmap loadBitmap(BitmapBean bean, boolean fitScreen) {
        return decode(bean, fitScreen ? screenSide() : Integer.MAX_VALUE);
    }

    /** One picture of a collage of templetNumber cells: the more cells, the smaller. */
    public static Bitmap loadBitmap(BitmapBean bean, int templetNumber) {
        // With screenSide 1920: 1 cell gives (1+1)/2=1 and 1920; 4 cells give 2 and 960; 12 cells
        // give 6 and 320; 20 cells give 192, raised to 320. Math.max(1, …) keeps 0 or negative
        // counts from dividing by zero.
        return decode(bean, Math.max(320, screenSide() / Math.max(1, (templetNumber + 1) / 2)));
    }

    /** All the collage's pictures, or null if one cannot be loaded. */
    public static ArrayList<Bitmap> loadBitmaps(ArrayList<BitmapBean> beans) {
        if (beans == null) {
            return null;
        }
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        for (BitmapBean bean : beans) {
            // Every picture is sized by the total count, so all cells of one collage get the same
            // limit.
            Bitmap b = loadBitmap(bean, beans.size());
            if (b == null) {
                // A single failure makes the whole result null.
                return null;
            }
            list.add(b);
        }
        return list;
    }

    // ---- transforming ----

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns the same instance when no turn is needed. Negative degrees turn the other way:
        // -90 is not a multiple of 360.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Builds a new bitmap and leaves the source untouched.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Turns the bitmap and crops it centred to width x height; recycle drops the source. */
    public static Bitmap rotateAndScale(Bitmap bitmap, int degree, int width, int height, boolean recycle) {
        Bitmap rotated = rotateBitmap(bitmap, degree);
        if (rotated == null || width <= 0 || height <= 0) {
            return rotated;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Centre-crop scale: 400x300 into 200x200 uses max(0.5, 0.667) = 0.667, giving about
        // 267x200 shifted left by about 33 px.
        float scale = Math.max((float) width / rotated.getWidth(), (float) height / rotated.getHeight());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate((width - rotated.getWidth() * scale) / 2, (height - rotated.getHeight() * scale) / 2);
        new Canvas(out).drawBitmap(rotated, m, null);
        // The intermediate is freed only when rotation actually made a new bitmap.
        if (rotated != bitmap) {
            rotated.recycle();
        }
        // The caller's bitmap is recycled only on request, and not on the early return above.
        if (recycle && bitmap != out) {
            bitmap.recycle();
        }
        return out;
    }

    /** A cropped picture as a mutable ARGB_8888 bitmap that the other tools can draw on. */
    public static Bitmap processCroppedBitmap(Bitmap bitmap) {
        // A bitmap that is already mutable ARGB_8888 comes back as the same instance; anything
        // else is copied and the source kept.
        if (bitmap == null || (bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // setBounds changes the drawable's own bounds, which every other user of that drawable
        // sees.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(b));
        return new BitmapDrawable(CameraApp.getApplication().getResources(), b);
    }

    // ---- saving ----

    /** Writes the bitmap as a JPEG file dir/name; false when it could not be written. */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String dir, String name) {
        return writeJpeg(bitmap, 100, dir, name) != null;
    }

    private static File writeJpeg(Bitmap bitmap, int quality, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return null;
        }
        File folder = new File(dir);
        // The mkdirs result is not checked; a missing folder shows up as an open failure and a
        // null return.
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return file;
            }
        } catch (IOException e) {
            // falls through
        }
        // Reached after a failed compress or an IOException, and removes any partial file.
        file.delete();
        return null;
    }

    /** Tells the media scanner about the file, then the callback (no scanner answers on the host). */
    private static void published(Context context, File file, String mime, FileStorage.MediaScanCallback callback) {
        // scanFile works asynchronously and no listener is given.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
        if (callback != null) {
            // The callback runs at once, before scanning finishes, with a file: Uri and 0.
            callback.onScanCompleted(file.getAbsolutePath(), Uri.fromFile(file), 0);
        }
    }

    /** Writes the JPEG dir/name; once written, registers it and calls the callback. */
    public static boolean saveBitmapAndScan(Context context, Bitmap bitmap, int quality, String dir, String name,
                                            FileStorage.MediaScanCallback callback) {
        File file = writeJpeg(bitmap, quality, dir, name);
        if (file == null) {
            return false;
        }
        published(context, file, "image/jpeg", callback);
        return true;
    }

    public static boolean saveImage(Context context, Bitmap bitmap, int quality, String dir, String name,
                                    FileStorage.MediaScanCallback callback) {
        return saveBitmapAndScan(context, bitmap, quality, dir, name, callback);
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name,
                                     FileStorage.MediaScanCallback callback) {
        // Always at quality 100.
        return saveBitmapAndScan(context, bitmap, 100, dir, name, callback);
    }

    /** Copies the video into the save folder, registers it and calls the callback. */
    public static boolean saveVideo(Context context, File src, FileStorage.MediaScanCallback callback) {
        // The name holds the current time to the millisecond and always ends in .mp4.
        File dest = new File(FileStorage.getSaveDir(), "VID_" + formatTime(System.currentTimeMillis()) + ".mp4");
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // The partial copy is removed; the source file stays in place either way.
            dest.delete();
            return false;
        }
        published(context, dest, "video/mp4", callback);
        return true;
    }
}
