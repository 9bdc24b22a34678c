/*
 * Drives MainActivity's camera page through Robolectric to check its features beyond a plain shot:
 * video and motion clips, device parameters changed by gestures and keys, zoom, stickers, the
 * gallery thumbnail and viewer, the filter store, capture intents and launch extras, a
 * config-driven banner, the focus guide, the no-camera error, the settings screen and the PIP
 * camera. Each test installs the cameras with CameraDevice, except the no-camera test, and starts
 * the activity. It then clicks or touches views by resource id and advances the main looper clock,
 * or waits for the saved broadcast. Finally it inspects saved files, shadows, or private fields
 * read through CameraDevice.
 */
package com.talsabex.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.activity.CameraSettingActivity;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The camera page's jobs beyond the photo: recording, parameters, zoom, stickers, gallery, extras, banners, guides, errors, PIP. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * Action of the broadcast treated as the sign that a picture or clip has been written; tests
     * wait for it before listing the save folder.
     */
    private static final String SAVED = "action_update_gallary_icon";

    /**
     * Fixes two stored preferences before every test: homepage index 1, and the focus guide marked
     * as seen, so the guide stays hidden except in the test that clears the flag.
     */
    @Before
    public void setUp() {
        PrefUtils.setHomepageIndex(1);
        PrefUtils.setFocusGuideShown(true);
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Runs the work that setup posted to the main looper, so the page has finished starting
        // before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Cameras must be registered before the activity is built; start alone leaves the shadow with
     * no cameras, as the error-dialog test relies on.
     */
    private static MainActivity startWithCameras(Intent intent) {
        CameraDevice.install();
        return start(intent);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs delayed messages that fall due in that
        // time, unlike a plain idle, which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both event times are the current uptime, and the looper is drained so handlers posted by
        // the touch run before the next step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectTab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.ub)).getTabAt(index).select();
        // Gives delayed work started by the tab change one simulated second to run.
        idle(1000);
    }

    /** The device's encoder: the shadow recorder writes nothing, so the test writes the clip's first bytes. */
    private static ShadowMediaRecorder encoding(MainActivity activity) throws Exception {
        // Reads the controller's private recorder field, so it must be called after recording has
        // begun and the field is set.
        MediaRecorder recorder = (MediaRecorder) CameraDevice.field(CameraController.class, "recorder")
                .get(CameraDevice.controller(activity));
        ShadowMediaRecorder shadow = Shadow.extract(recorder);
        // Writes to the output path the app gave the recorder, so the finished clip has content
        // when the page saves it.
        try (FileOutputStream out = new FileOutputStream(shadow.getOutputPath())) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return shadow;
    }

    private static File[] saved() {
        // listFiles returns null when the folder does not exist, so calling this before anything
        // was written ends in a NullPointerException at the caller.
        return new File(CameraSettings.getSavePath()).listFiles();
    }

    private static void setDevice(MainActivity activity, String... keyValues) throws Exception {
        Camera camera = CameraDevice.camera(activity);
        Camera.Parameters params = camera.getParameters();
        // Arguments come as key, value pairs; an odd count throws on keyValues[i + 1]. The
        // parameters are set back on the camera so that later getParameters calls see them.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.set(keyValues[i], keyValues[i + 1]);
        }
        camera.setParameters(params);
    }

    @Test
    public void videoRecordsWithItsClockPausesAndEndsInAClip() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        // Selects tab 0 first; the a6i click must then leave the shadow recorder in the recording
        // state.
        selectTab(activity, 0);
        activity.findViewById(R.id.a6i).performClick();
        ShadowMediaRecorder recorder = encoding(activity);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // After 2.1 simulated seconds of recording, the clock shows whole seconds: "00:00:02".
        idle(2100);
        TextView clock = activity.findViewById(R.id.xp);
        assertEquals("00:00:02", clock.getText().toString());
        // a6o is clicked twice around 3 idle seconds. One more second later the clock reads
        // "00:00:03", so the paused time is not counted: 2.1 + 1 = 3.1.
        activity.findViewById(R.id.a6o).performClick();
        idle(3000);
        activity.findViewById(R.id.a6o).performClick();
        idle(1000);
        assertEquals("00:00:03", clock.getText().toString());
        // A second a6i click ends the clip; exactly one .mp4 must then be in the save folder.
        activity.findViewById(R.id.a6i).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        assertEquals(1, saved().length);
        assertTrue(saved()[0].getName().endsWith(".mp4"));
    }

    @Test
    public void motionClipHeldOnTheButtonIsSavedAndShowsTheMotionTip() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        // On tab 2, a6j records while held: a press, one second of recording, then a release at
        // the same point inside the button.
        selectTab(activity, 2);
        View button = activity.findViewById(R.id.a6j);
        touch(button, MotionEvent.ACTION_DOWN, 2, 2);
        // Called after the press, so the recorder field has been set by the time it is read.
        encoding(activity);
        idle(1000);
        // The progress bar wy must have advanced during the held second.
        assertTrue(((ProgressBar) activity.findViewById(R.id.wy)).getProgress() > 0);
        touch(button, MotionEvent.ACTION_UP, 2, 2);
        CameraDevice.awaitBroadcasts(SAVED, 1);
        assertEquals(1, saved().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a77).getVisibility());
    }

    @Test
    public void swipeUpDialSetsTheWhiteBalance() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        // Offers three white balance values with auto current; the dial gesture below must end on
        // the third.
        setDevice(activity, "whitebalance-values", "auto,incandescent,daylight", "whitebalance", "auto");
        View root = activity.getSupportFragmentManager().findFragmentByTag("camera").getView();
        long t = SystemClock.uptimeMillis();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        // An upward swipe of 300 px from the centre of the fragment's root, sent straight to that
        // view, must show the first child of i8.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View dial = ((ViewGroup) activity.findViewById(R.id.i8)).getChildAt(0);
        assertTrue(dial.isShown());
        float dx = dial.getWidth() / 2f;
        // Two 48 dp steps turned into pixels, plus one so the move passes the second step; at
        // density 1.0 that is 97 px. Dragging left by this from auto must select daylight, two
        // entries on.
        float twoSteps = 2 * 48 * activity.getResources().getDisplayMetrics().density + 1;
        touch(dial, MotionEvent.ACTION_DOWN, dx, dial.getHeight() * 0.8f);
        touch(dial, MotionEvent.ACTION_MOVE, dx - twoSteps, dial.getHeight() * 0.8f);
        assertEquals("daylight", CameraDevice.camera(activity).getParameters().getWhiteBalance());
    }

    @Test
    public void zoomKeyZoomsTheLensAndTheBarHidesAfterTwoSeconds() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        // Marks zoom as supported with a maximum of 10, so one step up is allowed.
        setDevice(activity, "zoom-supported", "true", "max-zoom", "10");
        // One KEYCODE_ZOOM_IN press must raise the zoom index from 0 to 1 and show the bar ahk.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraDevice.camera(activity).getParameters().getZoom());
        View bar = activity.findViewById(R.id.ahk);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 2.1 simulated seconds is just past the two seconds after which the bar must be gone.
        idle(2100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void placedStickerIsDrawnIntoTheShot() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        // a6k shows the sticker bar afn. The nested path clicks the first child of the first child
        // of the bar's second child, and then afo is clicked.
        activity.findViewById(R.id.a6k).performClick();
        idle(1000);
        ViewGroup bar = activity.findViewById(R.id.afn);
        ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        activity.findViewById(R.id.afo).performClick();
        idle(1000);
        // A frame has to reach the preview callback before the shutter a6h is clicked.
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        Bitmap shot = BitmapFactory.decodeFile(saved()[0].getPath());
        boolean coloured = false;
        // Samples every fourth pixel in both directions and stops at the first coloured one.
        for (int y = 0; y < shot.getHeight() && !coloured; y += 4) {
            for (int x = 0; x < shot.getWidth() && !coloured; x += 4) {
                int c = shot.getPixel(x, y);
                // The frame decodes to greys with equal channels, e.g. (128, 128, 128) scores 0,
                // so a score above 60 shows colour drawn on top of the frame.
                coloured = Math.max(Math.abs(Color.red(c) - Color.blue(c)), Math.abs(Color.green(c) - Color.blue(c))) > 60;
            }
        }
        assertTrue(coloured);
    }

    @Test
    public void stickerPackAppliedFromTheStoreOpensTheCamerasStickerBarOnIt() throws Exception {
        // Builds a pack folder in app storage with two blank 8×8 PNGs and registers it in
        // ShareDataStore under com.test.pack.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pack");
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "sticker" + i + ".png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ShareDataStore.getInstance().save(new ShareDataStore.Entry(ShareDataStore.TYPE_STICKER, "Pack", "com.test.pack", null, true, dir.getPath()));
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // launchWithSticker is called from a plain activity; the intent it starts is taken from
        // that activity's shadow and used to start MainActivity.
        CameraLauncher.launchWithSticker(store, "com.test.pack");
        MainActivity activity = startWithCameras(shadowOf(store).getNextStartedActivity());
        idle(1000);
        StickBarView bar = activity.findViewById(R.id.afn);
        assertTrue(bar.isShown());
        assertEquals("com.test.pack", bar.getCurrentselectPackageName());
        // The bar's row must hold one child per PNG in the pack, so two files give two children.
        assertEquals(2, ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0)).getChildCount());
    }

    @Test
    public void galleryButtonShowsTheNewestPictureAndOpensIt() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        // Ten rounds of 50 ms real sleep plus 600 ms of simulated time give off-thread loading of
        // the newest picture time to post the thumbnail to a6c.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(600);
        }
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.a6c)).getDrawable()).getBitmap();
        // A quarter of the way across, the thumbnail shows the frame's grey half at luma 128, so
        // red must be 128 within 8.
        assertEquals(128, Color.red(thumbnail.getPixel(thumbnail.getWidth() / 4, thumbnail.getHeight() / 2)), 8);
        activity.findViewById(R.id.a6a).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The intent that a6a started is replayed into PictureViewActivity; the first child of its
        // content view must show the picture at the saved file's width.
        PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(BitmapFactory.decodeFile(saved()[0].getPath()).getWidth(), picture.getWidth());
    }

    @Test
    public void filterChosenInTheStoreIsApplied() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.a6m).performClick();
        idle(1000);
        HorizontalListView list = activity.findViewById(R.id.a0k);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // Picking the first entry of a0k must start an activity for result with request code 1006;
        // a result naming Sepia is then handed back.
        assertEquals(1006, store.requestCode);
        shadowOf(activity).receiveResult(store.intent, 123, new Intent().putExtra("extra_name", "Sepia"));
        idle(500);
        assertTrue(CameraDevice.controller(activity).isFilterOn());
    }

    @Test
    public void editCaptureRelaysTheEditorsResultToTheCaller() throws Exception {
        // With this action, the saved picture must be passed on to an activity started for result,
        // with the file's path as its data.
        MainActivity activity = startWithCameras(new Intent("com.talsabex.camera.action.IMAGE_CAPTURE_AND_EDIT"));
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(saved()[0].getPath(), edit.intent.getData().getPath());
        // After RESULT_OK comes back, the page must finish, with that data as its own result.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(edit.intent.getData()));
        assertTrue(activity.isFinishing());
        assertEquals(edit.intent.getData(), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void launchExtrasOpenTheFrontCameraInBeautyModeWithTheNamedFilterAndSwitchingIsRefused() throws Exception {
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN).putExtra("com.jb.zcamera.extra.BEAUTY_ON", true)
                .putExtra("com.jb.zcamera.extra.CAMERA_FACING", 1).putExtra("com.jb.zcamera.extra.FILTER_NAME", "Sepia"));
        idle(1000);
        // The facing extra 1 equals CameraDevice.FRONT, so the front camera must be the last one
        // opened, with beauty mode and the Sepia filter on.
        assertEquals(CameraDevice.FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraDevice.controller(activity).isBeautyMode());
        assertTrue(CameraDevice.controller(activity).isFilterOn());
        // Here the xb click must be refused, which shows the we toast.
        activity.findViewById(R.id.xb).performClick();
        assertEquals(activity.getString(R.string.we), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saleBannerOpensTheSubscriptionOnce() throws Exception {
        // The three config flags are set before the activity starts; the banner is must then show
        // with its background animation running.
        ConfigManager.putBoolean("promo_banner", true);
        ConfigManager.putBoolean("ad_switch", true);
        ConfigManager.putBoolean("promo_sale", true);
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        View banner = activity.findViewById(R.id.is);
        assertTrue(((AnimationDrawable) banner.getBackground()).isRunning());
        banner.performClick();
        Intent svip = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.vip.subscription.SVipActivity", svip.getComponent().getClassName());
        // One click hides the banner and sets pref_sale_vip_top.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(ConfigManager.getBoolean("pref_sale_vip_top"));
    }

    @Test
    public void focusGuideShowsOnTheFirstStartAndBackDismissesItForGood() throws Exception {
        // Clears the flag set in setUp, so this start shows the guide.
        PrefUtils.setFocusGuideShown(false);
        MainActivity activity = startWithCameras(new Intent(Intent.ACTION_MAIN));
        FocusController guide = (FocusController) CameraDevice.field(
                com.talsabex.camera.camera.fragment.CameraFragment.class, "focusController")
                .get(activity.getSupportFragmentManager().findFragmentByTag("camera"));
        assertTrue(guide.isShowing());
        // Back as a down, then an up: it must hide the guide, leave the activity open and store
        // the guide as shown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(PrefUtils.isFocusGuideShown());
    }

    @Test
    public void noCameraShowsTheErrorDialogWhoseOkCloses() {
        // No install call, so the shadow has no cameras and the page must show the cam_error_exit
        // dialog, whose positive button finishes it.
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.cam_error_exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensTheCameraSettingsWhoseTouchAndHdrTheCameraButtonsShow() {
        CameraDevice.install();
        // Keeps the controller so the page can be paused and resumed after the settings change.
        ActivityController<MainActivity> camera = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().visible();
        MainActivity activity = camera.get();
        activity.findViewById(R.id.xj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talsabex.camera.activity.CameraSettingActivity", settings.getComponent().getClassName());
        CameraSettingActivity screen = Robolectric.buildActivity(CameraSettingActivity.class, settings).setup().get();
        // Clicking the touch and hdr rows must leave both settings on.
        screen.findViewById(R.id.cam_setting_touch).performClick();
        screen.findViewById(R.id.cam_setting_hdr).performClick();
        assertTrue(CameraSettings.isTouchCapture() && CameraSettings.isHdrOn());
        // A pause and then a resume must make the top buttons xh and xi show the on drawables for
        // the new settings.
        camera.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.main_top_touch_on, shadowOf(((ImageView) activity.findViewById(R.id.xh)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.main_top_hdr_on, shadowOf(((ImageView) activity.findViewById(R.id.xi)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pipShotGoesToTheEditorsPictureInPictureTool() throws Exception {
        CameraDevice.install();
        PipRealTimeCameraActivity pip = Robolectric.buildActivity(PipRealTimeCameraActivity.class).setup().get();
        // The PIP activity holds its own camera in a private field, so the frame is fed to that
        // camera directly rather than through deliverFrame.
        Camera camera = (Camera) CameraDevice.field(PipRealTimeCameraActivity.class, "camera").get(pip);
        shadowOf(camera).invokePreviewCallback(CameraDevice.frame(camera));
        pip.findViewById(R.id.cam_pip_shutter).performClick();
        Intent edit = shadowOf(pip).getNextStartedActivity();
        assertEquals("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT", edit.getAction());
        // The editor intent must carry function id 22 and the shot's file as its data, and the PIP
        // activity must finish.
        assertEquals(22, edit.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0));
        Bitmap shot = BitmapFactory.decodeFile(edit.getData().getPath());
        // Compares areas rather than sides, so the shot may be the preview turned a quarter turn;
        // 640×480 and 480×640 both give 307200.
        assertEquals(camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height,
                shot.getWidth() * shot.getHeight());
        assertTrue(pip.isFinishing());
    }
}
