/*
 * Checks the camera page's core shooting path under Robolectric: preview start, shutter saves, a
 * filter and the HDR clash, the self-timer, camera switching, the image capture intent, a two-cell
 * collage and back-key handling. setUp registers both cameras and fixes stored preferences. start
 * drives MainActivity to visible and drains the main looper. Tests feed frames through
 * CameraDevice before clicking the shutter a6h, then wait for the saved broadcast and decode files
 * from the save path.
 */
package com.talsabex.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.preview.CameraPreviewView;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.ui.CollageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {
    private static final String SAVED = "action_update_gallary_icon";

    @Before
    public void setUp() {
        // Registered before every test, so each start finds cameras to open.
        CameraDevice.install();
        PrefUtils.setHomepageIndex(1);
        PrefUtils.setFocusGuideShown(true);
    }

    private MainActivity start(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheCameraPageWithARunningPreview() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        Camera camera = CameraDevice.camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        CameraDevice.deliverFrame(activity);
        // The first child of ih is the preview view; after one delivery it must hold a frame.
        CameraPreviewView preview = (CameraPreviewView) ((android.view.ViewGroup) activity.findViewById(R.id.ih)).getChildAt(0);
        assertNotNull(preview.getFrame());
    }

    @Test
    public void shutterTapWritesAJpegOfTheFrameSize() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        File[] files = new File(CameraSettings.getSavePath()).listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        Camera.Size size = CameraDevice.camera(activity).getParameters().getPreviewSize();
        // A tap saves at preview resolution: width and height must match exactly.
        assertEquals(size.width, saved.getWidth());
        assertEquals(size.height, saved.getHeight());
    }

    @Test
    public void chosenFilterChangesThePictureAndHdrIsRefusedWhileItIsOn() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.a6m).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HorizontalListView list = activity.findViewById(R.id.a0k);
        // Index 3 is checked by name first, so a reordered list fails on the name rather than on
        // the picture.
        int sepia = 3;
        assertEquals("Sepia", ((FilterConstants) list.getAdapter().getItem(sepia)).getName());
        list.performItemClick(list.getChildAt(sepia), sepia, sepia);
        // With Sepia on, the HDR button xi must show the je toast and leave HDR off.
        activity.findViewById(R.id.xi).performClick();
        assertEquals(activity.getString(R.string.je), ShadowToast.getTextOfLatestToast());
        assertFalse(CameraSettings.isHdrOn());

        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        Bitmap saved = BitmapFactory.decodeFile(new File(CameraSettings.getSavePath()).listFiles()[0].getPath());
        int grey = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        // The sampled pixel lies in the grey half, where the channels are equal before filtering;
        // red must now exceed blue by more than 30.
        assertTrue(Color.red(grey) - Color.blue(grey) > 30);
    }

    @Test
    public void threeSecondTimerShootsOnlyAfterThreeSeconds() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // One x_ click must select the timer value "3".
        activity.findViewById(R.id.x_).performClick();
        assertEquals("3", CameraSettings.getTimerValue());
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        // After 2.9 simulated seconds, plus 300 ms of real time for worker threads, nothing may be
        // saved yet. The next 200 ms reach 3.1 s, and the shot must then be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CameraDevice.sent(SAVED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CameraDevice.awaitBroadcasts(SAVED, 1);
        assertEquals(1, new File(CameraSettings.getSavePath()).listFiles().length);
    }

    @Test
    public void switchCameraOpensTheFrontCamera() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Start opens the back camera; after the xb click and one simulated second, the front
        // camera must be open and previewing.
        assertEquals(CameraDevice.BACK, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.xb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CameraDevice.FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraDevice.camera(activity)).isPreviewing());
    }

    @Test
    public void imageCaptureReturnsThePicturesUri() throws Exception {
        MainActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        // Capture-intent shots are waited for on action_activity_result rather than the gallery
        // action; the result URI must point to the one saved file.
        CameraDevice.awaitBroadcasts("action_activity_result", 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File picture = new File(shadowOf(activity).getResultIntent().getData().getPath());
        assertEquals(new File(CameraSettings.getSavePath()).listFiles()[0], picture);
    }

    @Test
    public void squareCollageOfTwoShotsSavesOneJoinedPicture() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // x9, afg and the second entry of afe choose a two-cell collage. Two frame-and-shutter
        // pairs fill it, and they must produce one saved picture.
        activity.findViewById(R.id.x9).performClick();
        activity.findViewById(R.id.afg).performClick();
        LinearLayout collages = activity.findViewById(R.id.afe);
        collages.getChildAt(1).performClick();
        assertEquals(2, ((CollageView) collages.getChildAt(1)).getCollage().getCellCount());
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        File[] files = new File(CameraSettings.getSavePath()).listFiles();
        assertEquals(1, files.length);
        Bitmap joined = BitmapFactory.decodeFile(files[0].getPath());
        // Equal width and height show that the two shots were joined into a square.
        assertEquals(joined.getWidth(), joined.getHeight());
    }

    @Test
    public void backClosesTheOpenPanelFirst() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // xc shows panel xd; the first back press hides it without finishing, and the second
        // finishes.
        activity.findViewById(R.id.xc).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xd).getVisibility());
        pressBack(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.xd).getVisibility());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        // Sends a down, then an up, then drains the looper so work posted by the key runs before
        // the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
