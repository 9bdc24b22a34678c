/*
 * Exercises CollageActivity end to end under Robolectric. The bean helpers write one-colour PNGs
 * into the cache directory. start launches the screen through its static starters from a plain
 * host Activity, captures the intent that was started for a result, builds the activity from it
 * and calls settle. settle waits until the AsyncTask pool and the main looper are both quiet.
 * Because each cell holds one colour, reading a cell's centre pixel through colorOf identifies its
 * picture. The tests check templets, spacing, saving, replacing, filters, the magazine mode,
 * flipping and rotating, swapping cells and leaving the screen.
 */
package com.talsabex.camera.image.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.edit.FilterAdapter;
import com.talsabex.camera.image.collage.view.CollageFilterBarView;
import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.talsabex.camera.image.collage.view.TempletBarView;
import com.talsabex.camera.storage.FileStorage;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    /**
     * Opaque ARGB colours, so pixels read back from PNG-backed cells compare exactly with
     * assertEquals.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    /**
     * The host activity that starts the collage screen. Its shadow records the intent that start
     * reads.
     */
    private Activity gallery;

    /** A picture file of one colour, as the gallery's beans name them. */
    private static BitmapBean bean(String name, int color) throws Exception {
        // PNG, written by the overload below, is lossless, so each cell's pixels keep this exact
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bean(name, bitmap);
    }

    private static BitmapBean bean(String name, Bitmap bitmap) throws Exception {
        // Reusing a name overwrites the earlier file in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = file.getAbsolutePath();
        bean.mUri = Uri.fromFile(file);
        return bean;
    }

    /** Runs background tasks and the main looper until both are quiet. */
    public static void settle() throws InterruptedException {
        // The cast exposes the active count and the queue, which settle needs to tell whether
        // background loads are still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is idled before the check, because a finished task posts its result there
            // and that result may start more work. The loop runs at most 1000 rounds of 5 ms,
            // about 5 seconds, and gives up silently.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        }
    }

    /** The collage screen started the way the gallery's collage pick starts it, with the images loaded. */
    private CollageActivity start(boolean share, int... colors) throws Exception {
        BitmapBean[] beans = new BitmapBean[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Files are named p0, p1 and so on, in the order of the colours given.
            beans[i] = bean("p" + i, colors[i]);
        }
        return start(share, beans);
    }

    private CollageActivity start(boolean share, BitmapBean... picked) throws Exception {
        ArrayList<BitmapBean> beans = new ArrayList<>(Arrays.asList(picked));
        gallery = Robolectric.buildActivity(Activity.class).setup().get();
        if (share) {
            // The last argument, 7, comes back as the topicId extra in the share test.
            CollageActivity.startCollageActivityShare(gallery, beans, 106, 7);
        } else {
            CollageActivity.startCollageActivity(gallery, beans, 106);
        }
        // The starters use startActivityForResult, so the intent is read from the for-result
        // record.
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        // Images are decoded in the background, so the cells are only filled after settling.
        settle();
        return controller.get();
    }

    private static CollageRelativeLayout classic(Activity activity) {
        return (CollageRelativeLayout) activity.findViewById(R.id.z8);
    }

    private static int colorOf(View cell) {
        // Asks for a 40 pixel rendering of the cell and reads its centre. For a cell of one
        // colour, that centre pixel is the picture's colour.
        Bitmap b = ((CollagePathView) cell).getCurrentBitmap(40);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and metaState is 0, for every synthetic event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap on the centre of cell i of the layout. */
    private static void tap(CollageRelativeLayout layout, int i) {
        View cell = layout.getChildAt(i);
        // The layout receives coordinates relative to itself, which a child's left and top already
        // are.
        touch(layout, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        touch(layout, MotionEvent.ACTION_UP, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
    }

    /** The bar of that type in the bottom container (bars from stubs have no id). */
    private static ViewGroup bar(Activity activity, Class<?> type) {
        // Bars inflated from stubs have no id, so the bar is found by class among the container's
        // direct children. A missing bar gives null, and the caller's getChildAt then fails.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.za);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                return (ViewGroup) container.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The child index is used as the adapter position and as the id, which holds only while
        // the list shows its first item at index 0.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void threeImagesShowAThreeCellCollage() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        CollageRelativeLayout layout = classic(activity);
        assertEquals(3, layout.getChildCount());
        assertEquals(RED, colorOf(layout.getChildAt(0)));
        assertEquals(GREEN, colorOf(layout.getChildAt(1)));
        assertEquals(BLUE, colorOf(layout.getChildAt(2)));
        // A positive width shows the cells were laid out, not just added.
        assertTrue(layout.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void anUnreadableImageEndsTheScreen() throws Exception {
        ArrayList<BitmapBean> beans = new ArrayList<>();
        beans.add(bean("ok", RED));
        BitmapBean missing = new BitmapBean();
        missing.mPath = "/no/such/file.jpg";
        missing.mUri = Uri.fromFile(new File(missing.mPath));
        beans.add(missing);
        // Built by hand rather than through start, so no host activity is involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putParcelableArrayListExtra(CollageActivity.IMAGE_DATA, beans);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        settle();
        // One missing file among the images is enough for the screen to finish itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void templetAndSpacingChangeTheSavedPicture() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        CollageRelativeLayout layout = classic(activity);
        Bitmap first = layout.getCollageBitmap();
        // the second templet of three images: three rows instead of three columns
        AdapterView<?> templets = (AdapterView<?>) bar(activity, TempletBarView.class).getChildAt(1);
        clickItem(templets, 1);
        Bitmap second = layout.getCollageBitmap();
        assertEquals(first.getWidth(), second.getWidth());
        // At a sixth of the width and 20 pixels from the bottom, the first layout shows the left
        // cell, RED. The second templet shows the bottom row, BLUE.
        assertEquals(RED, first.getPixel(first.getWidth() / 6, first.getHeight() - 20));
        assertEquals(BLUE, second.getPixel(first.getWidth() / 6, second.getHeight() - 20));

        // zr is clicked first so that the distance bar is available before its progress is set.
        activity.findViewById(R.id.zr).performClick();
        ((SeekBar) activity.findViewById(R.id.collage_distance_bar)).setProgress(100);
        Bitmap spaced = layout.getCollageBitmap();
        assertEquals(100, layout.getDistanceProgress());
        // The unspaced collage has BLUE at the bottom centre 5 pixels up. With the maximum spacing
        // of 100, that spot is WHITE, the colour of the gap.
        assertEquals(BLUE, second.getPixel(second.getWidth() / 2, second.getHeight() - 5));
        assertEquals(WHITE, spaced.getPixel(spaced.getWidth() / 2, spaced.getHeight() - 5));
    }

    @Test
    public void saveWritesTheCollageAsJpegCountsItAndOpensTheShareStep() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        Bitmap collage = classic(activity).getCollageBitmap();
        int count = PrefUtils.getSaveCount();
        activity.findViewById(R.id.i2).performClick();
        settle();

        // Exactly one file is expected, so the save directory must hold nothing else when the test
        // starts.
        File[] saved = new File(FileStorage.getSaveDirectory()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("zcamera-.*\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The JPEG keeps the same size as the bitmap the layout reports.
        assertEquals(collage.getWidth(), jpeg.getWidth());
        assertEquals(collage.getHeight(), jpeg.getHeight());
        // Each save adds one to the persistent save count.
        assertEquals(count + 1, PrefUtils.getSaveCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), next.getComponent().getClassName());
        // The viewer opened next must point at the file that was just written.
        assertEquals(Uri.fromFile(saved[0]).getPath(), next.getData().getPath());
    }

    @Test
    public void saveInTheShareFlowPublishesTheSavedFile() throws Exception {
        CollageActivity activity = start(true, RED, GREEN);
        activity.findViewById(R.id.i2).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), next.getComponent().getClassName());
        // The published image is given as a file path in the imageUrl extra, and that file must
        // exist.
        assertTrue(new File(next.getStringExtra("imageUrl")).isFile());
        assertEquals(7, next.getIntExtra("topicId", 0));
    }

    @Test
    public void replacingACellThroughThePickResultChangesThatCell() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        CollageRelativeLayout layout = classic(activity);
        tap(layout, 1);
        // A tap on a cell opens the cell menu zk.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zk).getVisibility());
        activity.findViewById(R.id.zl).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // zl asks for a replacement picture by starting this action for a result.
        assertEquals("com.talsabex.camera.action.CHANGE_IMAGE_TO_COLLAGE", pick.getAction());

        Intent result = new Intent().putExtra(CollageActivity.IMAGE_DATA, bean("white", WHITE));
        // The result carries one bean under IMAGE_DATA, the same key used to open the screen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        settle();
        assertEquals(RED, colorOf(layout.getChildAt(0)));
        assertEquals(WHITE, colorOf(layout.getChildAt(1)));
        assertEquals(BLUE, colorOf(layout.getChildAt(2)));
        // The replacement also reaches mSourceBitmaps at the tapped index, not only the drawn
        // cell.
        assertEquals(WHITE, activity.mSourceBitmaps.get(1).getPixel(5, 5));
    }

    @Test
    public void aCellFilterChangesThatCellsPixelsOnlyAfterConfirm() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        CollageRelativeLayout layout = classic(activity);
        tap(layout, 0);
        activity.findViewById(R.id.zo).performClick();
        AdapterView<?> filters = (AdapterView<?>) bar(activity, CollageFilterBarView.class).getChildAt(0);
        FilterAdapter items = (FilterAdapter) filters.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The filter is chosen by name because its position depends on FilterAdapter's list.
            if (items.getFilter(i).getName().equals("Mono")) {
                clickItem(filters, i);
            }
        }
        settle();
        int grey = colorOf(layout.getChildAt(0));
        assertNotEquals(RED, grey);
        // Before confirming, only the cell's preview changes and the source bitmap stays RED.
        assertEquals(RED, activity.mSourceBitmaps.get(0).getPixel(5, 5));

        // a touch beside the collage while filtering keeps the preview
        touch(activity.findViewById(R.id.z7), MotionEvent.ACTION_DOWN, 1, 1);
        touch(activity.findViewById(R.id.z7), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(grey, colorOf(layout.getChildAt(0)));

        // rl confirms the filter, copying the preview into mSourceBitmaps for that cell only.
        activity.findViewById(R.id.rl).performClick();
        assertEquals(grey, activity.mSourceBitmaps.get(0).getPixel(5, 5));
        assertEquals(grey, colorOf(layout.getChildAt(0)));
        assertEquals(GREEN, colorOf(layout.getChildAt(1)));
        assertEquals(BLUE, colorOf(layout.getChildAt(2)));
        // after the confirm, a tap on a cell opens its menu again
        tap(layout, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zk).getVisibility());
    }

    @Test
    public void magazineShowsTheFirstPageWithEveryPicture() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        // z1 switches to the magazine layout z9 and hides the classic one. Doing so also clears
        // the beauty hint preference.
        activity.findViewById(R.id.z1).performClick();
        CollageRelativeLayout magazine = (CollageRelativeLayout) activity.findViewById(R.id.z9);
        assertEquals(View.VISIBLE, magazine.getVisibility());
        assertEquals(View.GONE, classic(activity).getVisibility());
        assertFalse(PrefUtils.isShowBeautyHint());
        // The page is drawn after a posted step, so the looper is drained before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap page = magazine.getCollageBitmap();
        // A width to height ratio of 0.75, within 0.02, means a 3:4 page.
        assertEquals(0.75f, page.getWidth() / (float) page.getHeight(), 0.02f);
        // The pixel near the corner, outside any cell, must equal this exact colour.
        assertEquals(0xFFF4E1C1, page.getPixel(2, 2));
        assertEquals(RED, colorOf(magazine.getChildAt(0)));
        assertEquals(BLUE, colorOf(magazine.getChildAt(2)));
    }

    @Test
    public void popMenuFlipsAndRotatesTheTappedCell() throws Exception {
        Bitmap split = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        split.eraseColor(RED);
        Canvas canvas = new Canvas(split);
        // Clipping to x 30 to 60 paints only the right half BLUE, leaving the left half RED, so
        // mirroring and turning are visible.
        canvas.clipRect(30, 0, 60, 60);
        canvas.drawColor(BLUE);
        CollageActivity activity = start(false, bean("split", split), bean("green", GREEN));
        CollagePathView cell = (CollagePathView) classic(activity).getChildAt(0);
        int w = cell.getWidth(), h = cell.getHeight();
        tap(classic(activity), 0);
        activity.findViewById(R.id.zn).performClick();
        Bitmap flipped = cell.getCurrentBitmap(Math.max(w, h));
        // After zn, BLUE is at the left edge and RED at the right, which is a horizontal mirror.
        assertEquals(BLUE, flipped.getPixel(2, h / 2));
        assertEquals(RED, flipped.getPixel(w - 3, h / 2));
        activity.findViewById(R.id.zm).performClick();
        Bitmap turned = cell.getCurrentBitmap(Math.max(w, h));
        // After zm, the BLUE half moves from the left to the top, consistent with a clockwise
        // quarter turn applied after the mirror.
        assertEquals(BLUE, turned.getPixel(w / 2, 2));
        assertEquals(RED, turned.getPixel(w / 2, h - 3));
    }

    @Test
    public void longPressAndDragSwapsTwoCells() throws Exception {
        CollageActivity activity = start(false, RED, GREEN, BLUE);
        CollageRelativeLayout layout = classic(activity);
        View from = layout.getChildAt(0), to = layout.getChildAt(2);
        touch(layout, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
        // Advancing the clock past the long press timeout lets the layout's long press fire before
        // the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(layout, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5);
        touch(layout, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5);
        settle();
        // from and to are the same view objects as before the drag. Only their pictures swap, and
        // the middle cell is untouched.
        assertEquals(BLUE, colorOf(from));
        assertEquals(RED, colorOf(to));
        assertEquals(GREEN, colorOf(layout.getChildAt(1)));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CollageActivity activity = start(false, RED, GREEN);
        // onKeyUp is called directly with a back key event.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The negative button closes the question and keeps the screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // yx asks again, and the positive button of the dialog captured earlier then finishes the
        // screen.
        activity.findViewById(R.id.yx).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
