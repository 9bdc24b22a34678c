/*
 * Drives ImageEditActivity under Robolectric through its tools, save paths and entry intents, and
 * checks the results on the pixels of the editor's bitmap. Every test starts from picture(), a
 * generated 80x60 image with known pixel values, so sizes and colours can be asserted exactly. Red
 * is 3x. Blue is 64 on the left half and 192 on the right. Green is 64 above row 45 and alternates
 * 58 and 70 below it. The helpers tap, drag, touch, swipe and waitFor each call settle from
 * CollageActivityTest after acting, so the next step sees the state the previous one left.
 */
package com.talsabex.camera.activity;

import static com.talsabex.camera.image.collage.CollageActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.encrypt.GalleryEncryptManager;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.emoji.util.EmojiStickerManager;
import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /** An 80x60 PNG: red growing left to right, the right half bluer, fine grain at the bottom. */
    private static Uri picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 80; x++) {
                // Below row 45, (x + y) % 2 picks 58 or 70 for green, so (10, 50) gets 58 and (11,
                // 50) gets 70, a grain of 12 between neighbours. Red, x * 3, stays within 0..237.
                bitmap.setPixel(x, y, Color.rgb(x * 3, y < 45 ? 64 : 58 + (x + y) % 2 * 12, x < 40 ? 64 : 192));
            }
        }
        // Every call rewrites the same cache file, so a second call overwrites the file the first
        // call produced.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The editor as the gallery's pick-to-edit flow starts it. */
    private static ImageEditActivity start(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume before settle is called.
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Intent pickToEdit() throws Exception {
        // An explicit intent carrying the PNG as data, plus degree 0 and isPrivate false. Tests
        // that need another action build their own intent with edit().
        return new Intent("com.talsabex.camera.action.PICK_TO_EDIT", picture(), RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("degree", 0).putExtra("isPrivate", false);
    }

    /** Taps the views in turn, letting each tap's work finish. */
    private static void tap(Activity activity, int... ids) throws Exception {
        for (int id : ids) {
            // Ids are clicked in order, so a sequence such as a04, zm, rotate_right, rl depends on
            // each view existing once the earlier taps have run.
            activity.findViewById(id).performClick();
            settle();
        }
    }

    /** Drags the seek bar to the value, as a finger would. */
    private static void drag(Activity activity, int id, int progress) throws Exception {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // Calls the listener with fromUser true. SeekBar.setProgress reports fromUser false, which
        // code that reacts only to user changes would ignore.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        settle();
    }

    /** A tap at a picture point on a view that shows the picture through its image matrix. */
    private static void touch(ImageView view, float x, float y) throws Exception {
        float[] pt = {x, y};
        // The image matrix maps picture coordinates to view coordinates, so (40, 30) lands
        // wherever the picture's centre is drawn, whatever its scale.
        view.getImageMatrix().mapPoints(pt);
        long t = SystemClock.uptimeMillis();
        // Both events carry the same timestamp, so no time passes between down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
        settle();
    }

    /** A finger drawn across the middle of the view. */
    private static void swipe(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The stroke runs 80 view pixels in one MOVE, from 40 left of the centre to 40 right of
        // it.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 40, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx + 40, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + 40, cy, 0));
        settle();
    }

    /** Lets the clock run for the tool's timed steps. */
    private static void waitFor(int millis) throws Exception {
        // The clock moves in 100 ms steps with a settle after each, so timed work can post
        // follow-ups. A value of 2000 gives 20 steps, and any remainder below 100 is dropped.
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** The beauty tool's result, confirmed in the tool and then in the editor. */
    private static Bitmap confirmBeauty(ImageEditActivity activity) throws Exception {
        tap(activity, R.id.rl, R.id.rl);
        return activity.getSrcBitmap();
    }

    private static float mean(Bitmap b) {
        // A long accumulator; the result is the average over all three channels, in the range 0 to
        // 255.
        long sum = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
        }
        // For the unedited picture(), red averages 118.5, green 64 and blue 128, so mean gives
        // 103.5.
        return sum / (3f * b.getWidth() * b.getHeight());
    }

    private static int distance(int a, int b) {
        // Sum of the absolute channel differences: 0 for equal colours, up to 765 for black
        // against white. Alpha is ignored.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                // Whole ARGB ints are compared. b must be at least as large as a, or getPixel
                // throws.
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    private static Bitmap copy(ImageEditActivity activity) {
        // A separate immutable copy, so later edits to the editor's bitmap cannot change the
        // before pixels.
        return activity.getSrcBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void anIntentWithoutAPictureFinishes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class);
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        // With no data URI, the editor is already finishing once setup returns.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void rotateConfirmSwapsWidthAndHeight() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl);
        Bitmap result = activity.getSrcBitmap();
        assertEquals(60, result.getWidth());
        assertEquals(80, result.getHeight());
        // A clockwise quarter turn of an 80x60 picture maps (x, y) to (59 - y, x), so (10, 29)
        // goes to (30, 10).
        assertEquals(before.getPixel(10, 29), result.getPixel(30, 10));
    }

    @Test
    public void cancelKeepsThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = activity.getSrcBitmap();
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.i1);
        // assertSame checks for the very same bitmap object, so ending on R.id.i1 instead of
        // R.id.rl must leave the editor's bitmap unreplaced.
        assertSame(before, activity.getSrcBitmap());
        assertEquals(80, activity.getSrcBitmap().getWidth());
    }

    @Test
    public void saveWritesTheEditedJpegAndReturnsIt() throws Exception {
        // This uses ACTION_EDIT rather than the pick-to-edit action, and the asserts below expect
        // a result intent and a finishing activity.
        ImageEditActivity activity = start(new Intent(Intent.ACTION_EDIT, picture(), RuntimeEnvironment.getApplication(), ImageEditActivity.class));
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl);
        Bitmap edited = copy(activity);
        tap(activity, R.id.i2);
        // Three seconds of main looper time pass before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        File file = new File(saved.getPath());
        // The file must land directly in FileStorage's save directory, with a name of the form
        // zcamera-*.jpg.
        assertEquals(new File(FileStorage.getSaveDirPath()), file.getParentFile());
        assertTrue(file.getName().startsWith("zcamera-") && file.getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // A width of 60 shows that the rotated edit was saved, not the 80-wide original.
        assertEquals(60, jpeg.getWidth());
        // the default watermark sits in the bottom right corner
        assertTrue(distance(edited.getPixel(53, 77), jpeg.getPixel(53, 77)) > 60);
        // (10, 10) lies far from that corner, so it may differ only by compression loss, which is
        // kept under 30 of a possible 765.
        assertTrue(distance(edited.getPixel(10, 10), jpeg.getPixel(10, 10)) < 30);
        assertEquals(PictureViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithChangesAsksFirst() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl);
        // onKeyUp is called directly. With an edit applied, back must leave the activity running
        // and show a dialog, and the dialog's positive button then finishes it.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropConfirmGivesTheCropSize() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a84, R.id.crop_1_1, R.id.rl);
        // The largest 1:1 square that fits in 80x60 is 60x60.
        assertEquals(60, activity.getSrcBitmap().getWidth());
        assertEquals(60, activity.getSrcBitmap().getHeight());
    }

    @Test
    public void filterConfirmChangesThePixels() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) activity.findViewById(R.id.a0j)).getChildAt(0);
        int mono = 0;
        // Scans the adapter for the item named Mono in the list that is the first child of
        // R.id.a0j.
        while (!"Mono".equals(((FilterConstants) list.getAdapter().getItem(mono)).getName())) {
            mono++;
        }
        list.performItemClick(null, mono, mono);
        tap(activity, R.id.rl);
        int c = activity.getSrcBitmap().getPixel(10, 10);
        // (10, 10) starts as red 30, green 64, blue 64, so equal channels after confirming show
        // the grey filter was applied.
        assertEquals(Color.red(c), Color.green(c));
        assertEquals(Color.green(c), Color.blue(c));
    }

    @Test
    public void adjustBrightnessBrightensThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        float before = mean(activity.getSrcBitmap());
        tap(activity, R.id.a03, R.id.adjust_brightness);
        drag(activity, R.id.inside_bar_seekbar, 90);
        tap(activity, R.id.rl);
        // The unedited mean is 103.5, so the adjusted picture must average above 123.5.
        assertTrue(mean(activity.getSrcBitmap()) > before + 20);
    }

    @Test
    public void tiltShiftBlursOutsideTheSharpBand() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a89, R.id.tilt_linear, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        // Column 39 borders the step in blue from 64 to 192 at column 40, so any blur there
        // changes the pixel. The middle row must stay sharp, while row 1 must not.
        assertEquals(before.getPixel(39, 30), after.getPixel(39, 30));
        assertNotEquals(before.getPixel(39, 1), after.getPixel(39, 1));
    }

    @Test
    public void doodleDrawsOntoThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a88);
        swipe(activity.findViewById(R.id.a09));
        tap(activity, R.id.rl);
        assertTrue(changed(before, activity.getSrcBitmap()) > 20);
        // Corner (2, 2) is far from the stroke across the middle and must be untouched.
        assertEquals(before.getPixel(2, 2), activity.getSrcBitmap().getPixel(2, 2));
    }

    @Test
    public void textIsDrawnIntoThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a8_);
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hello");
        tap(activity, R.id.rl);
        assertTrue(changed(before, activity.getSrcBitmap()) > 20);
    }

    @Test
    public void aStickerIsDrawnIntoThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a85);
        ((ViewGroup) activity.findViewById(R.id.emoji_items)).getChildAt(0).performClick();
        tap(activity, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        // The sticker is expected over the picture centre (40, 30), not over the corner.
        assertNotEquals(before.getPixel(40, 30), after.getPixel(40, 30));
        assertEquals(before.getPixel(2, 2), after.getPixel(2, 2));
    }

    @Test
    public void whitenBrightensTheMean() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        float before = mean(activity.getSrcBitmap());
        tap(activity, R.id.a04, R.id.a86, R.id.a1v);
        ((SeekBar) activity.findViewById(R.id.hg)).setProgress(100);
        // The unedited mean is 103.5, so the result must average above 108.5.
        assertTrue(mean(confirmBeauty(activity)) > before + 5);
    }

    @Test
    public void bigEyesChangesPixelsOnlyNearTheTap() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a86, R.id.a1z);
        ((SeekBar) activity.findViewById(R.id.hg)).setProgress(100);
        touch((ImageView) activity.findViewById(R.id.a0d), 40, 30);
        tap(activity, R.id.rl, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        assertTrue(changed(before, after) > 0);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 80; x++) {
                // Every pixel outside the 17x17 square centred on the tap at (40, 30) must keep
                // its exact ARGB value.
                if (Math.abs(x - 40) > 8 || Math.abs(y - 30) > 8) {
                    assertEquals(before.getPixel(x, y), after.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void mirrorShowsThePictureBesideItsMirrorImage() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.zn, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        assertEquals(after.getWidth(), after.getHeight());
        int w = after.getWidth(), h = after.getHeight();
        // Pixels an eighth of the width in from the left and from the right, on the middle row,
        // must match, as a mirror about the vertical centre line requires.
        assertEquals(after.getPixel(w / 8, h / 2), after.getPixel(w - 1 - w / 8, h / 2));
    }

    @Test
    public void pictureInPictureFramesTheSmallerPicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a8a);
        // The tool is given two seconds of main looper time before R.id.rl is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(activity, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        // 0xFFFFFFFF is opaque white. The unedited picture has no white anywhere, because green
        // never exceeds 70.
        assertEquals(0xFFFFFFFF, after.getPixel(40, 8));
    }

    @Test
    public void frameIsDrawnAroundThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a8b, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        // The corner pixel must differ once the frame tool is confirmed.
        assertNotEquals(before.getPixel(0, 0), after.getPixel(0, 0));
    }

    @Test
    public void magazinePutsThePictureOnATempletPage() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a8c, R.id.rl);
        Bitmap after = activity.getSrcBitmap();
        // The test passes if the result changes either the width or any pixel.
        assertTrue(after.getWidth() != before.getWidth() || changed(before, after) > 0);
    }

    @Test
    public void watermarkChoiceIsKeptOnConfirm() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a0g);
        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.a3_);
        cells.getChildAt(3).performClick();
        tap(activity, R.id.rl);
        // The default of 1 differs from the expected 3, so the test fails if nothing was stored.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_watermark_id", 1));
    }

    private static Intent edit(String action) throws Exception {
        return new Intent(action, picture(), RuntimeEnvironment.getApplication(), ImageEditActivity.class);
    }

    @Test
    public void shareFlowSavesAnUneditedPictureOfTheAppsFolderAsksThenGoesHome() throws Exception {
        File own = new File(FileStorage.getSaveDir(), "own.png");
        // Moving the PNG into FileStorage.getSaveDir puts the source in the same folder where the
        // edited copy is expected.
        new File(picture().getPath()).renameTo(own);
        ImageEditActivity activity = start(new Intent("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE", Uri.fromFile(own),
                RuntimeEnvironment.getApplication(), ImageEditActivity.class));
        tap(activity, R.id.i2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exactly one file ending in -edit.jpg must exist there after the save.
        assertEquals(1, new File(FileStorage.getSaveDir()).list((dir, name) -> name.endsWith("-edit.jpg")).length);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's negative button must then start MainActivity and finish the editor.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareFlowLeftUnsavedOpensChristmas() throws Exception {
        ImageEditActivity activity = start(edit("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE"));
        // With nothing saved, tapping R.id.yx must start ChristmasActivity and finish the editor.
        tap(activity, R.id.yx);
        assertEquals(ChristmasActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publishFlowHandsTheEditedPictureToTheReleaseScreen() throws Exception {
        ImageEditActivity activity = start(edit("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH")
                .putExtra("com.jb.zcamera.extra.TOPIC_ID", 7).putExtra("com.jb.zcamera.extra.FUNCTION_ID", 13));
        // No R.id.a04 tap comes first here; rotate_right is tapped straight after start.
        tap(activity, R.id.rotate_right, R.id.rl, R.id.i2);
        Intent release = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertEquals(7, release.getIntExtra("topicId", 0));
        assertTrue(release.getBooleanExtra("needSave", false));
        // The release screen receives a file path, and the picture in that file is the rotated
        // edit, 60 wide.
        assertEquals(60, BitmapFactory.decodeFile(release.getStringExtra("imageUrl")).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureSharedFromAnotherAppIsOpened() throws Exception {
        // ACTION_SEND carries the picture in EXTRA_STREAM rather than as the intent's data.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra(Intent.EXTRA_STREAM, picture());
        assertEquals(80, start(send).getSrcBitmap().getWidth());
    }

    @Test
    public void aPrivatePictureIsSavedBackIntoTheBox() throws Exception {
        File plain = new File(picture().getPath());
        File locked = EncryptedImageSaver.encryptFile(RuntimeEnvironment.getApplication(), plain, 1000, 0, 0);
        ImageEditActivity activity = start(new Intent("com.talsabex.camera.action.PICK_TO_EDIT", Uri.fromFile(locked),
                RuntimeEnvironment.getApplication(), ImageEditActivity.class).putExtra("isPrivate", true));
        tap(activity, R.id.a04, R.id.zm, R.id.rotate_right, R.id.rl, R.id.i2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Uri saved = shadowOf(activity).getResultIntent().getData();
        // The saved result must itself be a private file, and decrypting it must give the rotated
        // picture, 60 wide.
        assertTrue(GalleryEncryptManager.isPrivateFile(new File(saved.getPath())));
        File open = EncryptedImageSaver.decryptToFile(activity, saved, false);
        assertEquals(60, BitmapFactory.decodeFile(open.getPath()).getWidth());
    }

    @Test
    public void aStickerFromTheStoreOpensInTheRunningEditor() throws Exception {
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, pickToEdit()).setup();
        settle();
        ImageEditActivity activity = controller.get();
        // The static starter only records an intent. The test takes that intent and delivers it
        // itself through newIntent to the same controller.
        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(activity, EmojiStickerManager.BUILT_IN_PACKAGE);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        settle();
        assertEquals(R.id.a85, activity.getCurId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emoji_panel).getVisibility());
    }

    @Test
    public void aFilterPickedInTheStoreIsApplied() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) activity.findViewById(R.id.a0j)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        // Item 0 opens another activity for a result, which the test answers with result code 123
        // and extra_name Mono.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(store, 123, new Intent().putExtra("extra_name", "Mono"));
        settle();
        tap(activity, R.id.rl);
        int c = activity.getSrcBitmap().getPixel(70, 10);
        // The unedited (70, 10) is red 210 and blue 192, so equal values after confirming show
        // that Mono came back through the result.
        assertEquals(Color.red(c), Color.blue(c));
    }

    @Test
    public void recreationDecodesThePictureAgain() throws Exception {
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, pickToEdit()).setup();
        settle();
        // recreate() runs a full destroy-and-create cycle, and the bitmap must still be the
        // 80-wide picture afterwards.
        controller.recreate();
        settle();
        assertEquals(80, controller.get().getSrcBitmap().getWidth());
    }

    @Test
    public void decryptWritesThePrivatePictureToAFile() throws Exception {
        File locked = EncryptedImageSaver.encryptFile(RuntimeEnvironment.getApplication(), new File(picture().getPath()), 1000, 0, 0);
        ImageEditActivity activity = start(pickToEdit());
        // A one-element array, because the lambda may only capture effectively final locals.
        File[] out = new File[1];
        activity.decryptImage(Uri.fromFile(locked), file -> out[0] = file, false);
        settle();
        assertEquals(80, BitmapFactory.decodeFile(out[0].getPath()).getWidth());
    }

    @Test
    public void oneKeyBeautyChangesThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        Bitmap before = copy(activity);
        tap(activity, R.id.a04, R.id.a86, R.id.a1t);
        waitFor(2000);
        // More than 2400 of the 4800 pixels, which is over half, must change.
        assertTrue(changed(before, confirmBeauty(activity)) > 2400);
    }

    @Test
    public void smoothingEvensOutTheGrain() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a86, R.id.a1u);
        waitFor(2000);
        Bitmap after = confirmBeauty(activity);
        // Before smoothing, (10, 50) and (11, 50) have green values of 58 and 70, 12 apart. A gap
        // under 6 shows the grain was evened out.
        assertTrue(Math.abs(Color.green(after.getPixel(10, 50)) - Color.green(after.getPixel(11, 50))) < 6);
    }

    @Test
    public void skinToneWarmsThePicture() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        // (20, 30) starts as red 60, green 64, blue 64, so red minus blue is -4, and the result
        // must exceed that.
        int before = activity.getSrcBitmap().getPixel(20, 30);
        tap(activity, R.id.a04, R.id.a86, R.id.a1w);
        ((SeekBar) activity.findViewById(R.id.hg)).setProgress(100);
        int after = confirmBeauty(activity).getPixel(20, 30);
        assertTrue(Color.red(after) - Color.blue(after) > Color.red(before) - Color.blue(before));
    }

    @Test
    public void hairAndLipColourArePaintedWhereTheFingerWent() throws Exception {
        // Each pair is a tool button plus the view the finger is drawn across, and each tool gets
        // a fresh editor.
        for (int[] tool : new int[][]{{R.id.a1x, R.id.a0a}, {R.id.a1y, R.id.a0f}}) {
            ImageEditActivity activity = start(pickToEdit());
            Bitmap before = copy(activity);
            tap(activity, R.id.a04, R.id.a86, tool[0]);
            swipe(activity.findViewById(tool[1]));
            Bitmap after = confirmBeauty(activity);
            assertTrue(changed(before, after) > 20);
            assertEquals(before.getPixel(2, 2), after.getPixel(2, 2));
        }
    }

    @Test
    public void tallerStretchesTheLowerPart() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a86, R.id.a20);
        drag(activity, R.id.hg, 80);
        Bitmap after = confirmBeauty(activity);
        // The width must stay 80 while the height grows past 60.
        assertEquals(80, after.getWidth());
        assertTrue(after.getHeight() > 60);
    }

    @Test
    public void holdingThePictureComparesWithTheOriginal() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a86, R.id.a1v);
        View picture = activity.findViewById(R.id.hx);
        long t = SystemClock.uptimeMillis();
        // The events go straight to R.id.hx. Holding down must show R.id.a06, and a cancel must
        // hide it again.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a06).getVisibility());
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.a06).getVisibility());
    }

    @Test
    public void theBeautyGuideClosesOnBackAndStaysClosed() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a86, R.id.a1x);
        assertTrue(activity.isTipsOn());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isTipsOn());
        assertFalse(activity.isFinishing());
        // Back closes the tip without finishing the editor, and PrefUtils.shouldShowGuide
        // returning false shows the closing was stored.
        assertFalse(PrefUtils.shouldShowGuide());
    }

    @Test
    public void theStickerPickOpensTheChosenPackage() throws Exception {
        ImageEditActivity activity = start(edit("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT")
                .putExtra("com.jb.zcamera.extra.PACKAGE_NAME", EmojiStickerManager.BUILT_IN_PACKAGE));
        assertEquals(R.id.a85, activity.getCurId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emoji_panel).getVisibility());
    }

    @Test
    public void theNewBadgeStaysUntilBeautyAndMagazineWereOpened() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a05).getVisibility());
        tap(activity, R.id.a04, R.id.a86, R.id.i1);
        // Each check starts a fresh editor, so the badge state must persist between instances. It
        // is still visible after only R.id.a86 was opened, and gone once R.id.a8c was opened too.
        assertEquals(View.VISIBLE, start(pickToEdit()).findViewById(R.id.a05).getVisibility());
        tap(activity, R.id.a8c, R.id.i1);
        assertEquals(View.GONE, start(pickToEdit()).findViewById(R.id.a05).getVisibility());
    }

    @Test
    public void aStickerPackInstalledMeanwhileShowsOnTheStickerTab() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        tap(activity, R.id.a04, R.id.a85);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.emoji_tabs);
        int before = tabs.getChildCount();
        File dir = new File(activity.getFilesDir(), "pack");
        dir.mkdirs();
        Bitmap sticker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sticker1.png"))) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The entry describes a sticker pack in dir, which holds the 8x8 PNG written just above,
        // and it is saved before the install notice is sent.
        ShareDataStore.getInstance().save(new ShareDataStore.Entry(ShareDataStore.TYPE_STICKER, "Pack", "com.test.pack", null, true, dir.getPath()));
        ZipInstalledNotifyActivity.notifyInstalled("com.test.pack", false, true);
        // The editor that is already open must gain exactly one tab without the tool being
        // reopened.
        assertEquals(before + 1, tabs.getChildCount());
    }

    @Test
    public void aNewThemeColourRepaintsTheEditor() throws Exception {
        ImageEditActivity activity = start(pickToEdit());
        int primary = activity.getPrimaryColor();
        activity.setPrimaryColor(0xFF123456);
        activity.onCurrentThemeUpdated("com.test.theme");
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.yv).getBackground()).getColor());
        // Puts the earlier primary colour back after the check.
        activity.setPrimaryColor(primary);
    }
}
