package com.talsabex.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.storage.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /** Runs background tasks and the main looper until both are quiet. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
    }

    /** An 80x60 PNG: left half red, right half blue. */
    private static Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC04040);
        for (int y = 0; y < 60; y++) {
            for (int x = 40; x < 80; x++) {
                bitmap.setPixel(x, y, 0xFF4040C0);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor as the gallery's pick-to-edit flow starts it. */
    private static ImageEditActivity start(Intent intent) throws Exception {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Intent pickToEdit() throws Exception {
        return new Intent("com.talsabex.camera.action.PICK_TO_EDIT", picture(), RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("degree", 0).putExtra("isPrivate", false);
    }

    /** Taps the views in turn, letting each tap's work finish. */
    private static void tap(Activity activity, int... ids) throws Exception {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            settle();
        }
    }

    @Test
    public void anIntentWithoutAPictureFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
        assertTrue(Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void rotateConfirmSwapsWidthAndHeight() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl);
        Bitmap result = activity.getSrcBitmap();
        assertEquals(60, result.getWidth());
        assertEquals(80, result.getHeight());
        // the left (red) half is now on top
        assertEquals(0xFFC04040, result.getPixel(30, 10));
    }

    @Test
    public void cancelKeepsThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = activity.getSrcBitmap();
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.i1);
        assertSame(before, activity.getSrcBitmap());
        assertEquals(80, activity.getSrcBitmap().getWidth());
    }

    @Test
    public void saveWritesTheEditedJpegAndReturnsIt() throws Exception {
        ImageEditActivity activity = start(new Intent(Intent.ACTION_EDIT, picture(), RuntimeEnvironment.getApplication(), ImageEditActivity.class));
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl, R.id.i2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        File file = new File(saved.getPath());
        assertEquals(new File(FileStorage.getSaveDirPath()), file.getParentFile());
        assertTrue(file.getName().startsWith("zcamera-") && file.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(60, options.outWidth);
    }

    @Test
    public void backWithChangesAsksFirst() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
