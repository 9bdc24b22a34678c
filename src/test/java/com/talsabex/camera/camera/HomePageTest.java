/*
 * Robolectric tests that start MainActivity with the launcher's intent and check the home page.
 * They cover which views show, what each tap starts, the badges kept in preferences, the first-run
 * tip and store guide overlays, the exit dialog on back, and the switch to the camera page. Each
 * test gets a fresh CommunityServerRule server. setUp then marks every overlay as already handled,
 * so a test that wants an overlay sets its flag again before launch. The helpers idle the main
 * looper so posted work is finished before any assertion.
 */
package com.talsabex.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

import com.talsabex.camera.camera.fragment.HomePageFragment;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.extra.util.BadgeState;
import com.talsabex.camera.filterstore.utils.ServerConnection;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.TipCoverView;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    @Before
    public void setUp() {
        // Installed before every launch; the camera test later reads CameraDevice.camera(activity)
        // and checks through its shadow that a preview is running.
        CameraDevice.install();
        // These defaults keep the tip, store guide and focus guide from covering the page; a test
        // that needs one resets its flag before calling launch.
        PrefUtils.setTipShown(true);
        PrefUtils.setGuideNeeded(false);
        PrefUtils.setFocusGuideShown(true);
    }

    /** Launches the app as the launcher does. */
    private static MainActivity launch() {
        // The package manager's launch intent starts the activity with the launcher's action and
        // categories, not with a bare component intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start, resume and post-resume, and visible() attaches the window;
        // without visible() isShown would stay false for every view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        // Idling runs messages posted during startup, such as fragment transactions, so the "home"
        // fragment and its overlay children exist when launch returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // the tap started nothing; callers then fail with a NullPointerException on getComponent
        // or getAction.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pressBack(MainActivity activity) {
        // A full down and up pair is sent, as a real key press would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling afterwards lets dialogs or page switches posted by the back handling run before
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home page's child view of that type (the overlays its view stubs inflate). */
    private static View child(MainActivity activity, Class<?> type) {
        // Only the direct children of the home fragment's root are searched, in order, and the
        // first match is returned; the fragment must be tagged "home" or this line throws.
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("home").getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            // isInstance also matches subclasses, so asking for TextView returns the first child
            // that is any kind of TextView.
            if (type.isInstance(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        // Null means no child of that type, which the first test uses to prove the tip is absent
        // on a later launch.
        return null;
    }

    private static boolean shown(MainActivity activity, int id) {
        // The null check is needed because findViewById returns null for a view that was never
        // inflated; isShown also needs every ancestor to be visible.
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }

    @Test
    public void launchShowsTheHomePageWithTheFirstRunTipOnce() {
        // This test turns the tip back on, because setUp marked it as shown.
        PrefUtils.setTipShown(false);
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.xy) && shown(activity, R.id.y6) && shown(activity, R.id.ye));
        assertFalse(shown(activity, R.id.a6h));
        View tip = child(activity, TextView.class);
        assertTrue(tip.isShown());
        // One down event at (1, 1), with time 0 and no meta state, is enough to hide the tip.
        tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(tip.isShown());
        // A second launch in the same test has no TextView child, so the first touch must have
        // stored that the tip was seen.
        assertNull(child(launch(), TextView.class));
    }

    @Test
    public void settingsTileOpensSettings() {
        // Screens are compared by class name as a string, so the test needs no reference to the
        // target class.
        assertEquals("com.talsabex.camera.activity.SettingActivity", click(launch(), R.id.xw).getComponent().getClassName());
    }

    @Test
    public void galleryTileOpensTheGallery() {
        assertEquals("com.talsabex.camera.gallery.common.GalleryActivity", click(launch(), R.id.y6).getComponent().getClassName());
    }

    @Test
    public void collageTilePicksPicturesForACollage() {
        // Tiles that pick pictures are checked by the intent's action rather than by a component.
        assertEquals("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE", click(launch(), R.id.y9).getAction());
    }

    @Test
    public void editTilePicksAPictureToEdit() {
        assertEquals("com.talsabex.camera.action.PICK_TO_EDIT", click(launch(), R.id.yb).getAction());
    }

    @Test
    public void pipTileOpensThePipCamera() {
        assertEquals("com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity",
                click(launch(), R.id.ye).getComponent().getClassName());
    }

    @Test
    public void storeTileOpensTheBadgesStorePageAndAnAppliedFilterGoesToTheCamera() {
        // commit() writes the preference synchronously, so the badge exists before launch reads
        // it; with badge type 3 the store is expected to open on first page 2, with request code
        // 1006.
        PrefUtils.prefs().edit().putBoolean("badge_store", true).putInt("badge_store_type", 3).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.xy).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreNavigator.FILTER_STORE, store.intent.getComponent().getClassName());
        assertEquals(1006, store.requestCode);
        assertEquals(2, store.intent.getIntExtra(StoreNavigator.EXTRA_FIRST_PAGE, -1));
        // Opening the store clears the store badge.
        assertFalse(BadgeState.hasStoreBadge());
        // receiveResult sends result code 123 and an "extra_name" extra to the activity's result
        // handling under the original request code; view a6h is expected to show afterwards.
        shadowOf(activity).receiveResult(store.intent, 123, new Intent().putExtra("extra_name", "Sepia"));
        assertTrue(shown(activity, R.id.a6h));
    }

    @Test
    public void moreTileClearsTheCommunityBadge() {
        BadgeState.setCommunityBadge(true);
        MainActivity activity = launch();
        activity.findViewById(R.id.yh).performClick();
        // The tap clears the community badge, and view yi stays shown.
        assertFalse(BadgeState.hasCommunityBadge());
        assertTrue(shown(activity, R.id.yi));
    }

    @Test
    public void storeBadgeShowsItsPictureAndAFailedLoadKeepsTheIcon() throws Exception {
        // Both badge URLs point under /store/files/101/ on the rule's server: icon.png loads and
        // missing.png fails.
        String files = ServerConnection.getBaseUrl() + "/store/files/101/";
        PrefUtils.prefs().edit().putBoolean("badge_store", true).putString("badge_store_url", files + "icon.png").commit();
        final MainActivity activity = launch();
        // The picture arrives on a background thread, so the test polls: once the load succeeds y0
        // is shown and xz is hidden.
        CommunityServerRule.await(() -> shown(activity, R.id.y0));
        assertFalse(shown(activity, R.id.xz));

        PrefUtils.prefs().edit().putString("badge_store_url", files + "missing.png").commit();
        // A fresh activity is launched for the failing URL, so the views from the first launch do
        // not affect the result.
        final MainActivity other = launch();
        Thread.sleep(300);
        CommunityServerRule.await(() -> shown(other, R.id.xz));
        assertFalse(shown(other, R.id.y0));
    }

    @Test
    public void aPushedCommunityThumbThatFailsKeepsTheCommunityIcon() throws Exception {
        MainActivity activity = launch();
        ImageView icon = activity.findViewById(R.id.yi);
        // Clearing the drawable first means the non-null check below can only pass once something
        // has been set after the failed load.
        icon.setImageDrawable(null);
        ((HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("home"))
                .loadCommunityThumb(ServerConnection.getBaseUrl() + "/store/files/101/missing.png");
        CommunityServerRule.await(() -> icon.getDrawable() != null);
        // Pixels are compared with sameAs against the bundled homepage_community bitmap, because
        // the two drawables are different instances.
        Bitmap community = ((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.homepage_community)).getBitmap();
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(community));
    }

    @Test
    public void backShowsTheExitDialogOnceThenLeaves() {
        // Triggered before launch, so the first back press shows the exit dialog instead of
        // leaving.
        ExitDialogs.trigger();
        MainActivity activity = launch();
        pressBack(activity);
        assertTrue(ExitDialogs.isDisplayed());
        assertFalse(activity.isFinishing());
        // Cancelling the dialog lets the second back press finish the activity.
        ShadowDialog.getLatestDialog().cancel();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeGuideShowsWhenNeededAndATapOpensTheStore() {
        PrefUtils.setGuideNeeded(true);
        MainActivity activity = launch();
        // The store guide is the TipCoverView child of the home fragment's root;
        // setGuideNeeded(true) above makes it appear.
        View guide = child(activity, TipCoverView.class);
        assertTrue(guide.isShown());
        guide.performClick();
        assertFalse(guide.isShown());
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The default of 0 makes the assertion fail if the entrance extra is missing; after the
        // tap the guide flag is stored as false.
        assertEquals(StoreNavigator.Entrance.HOME_GUIDE, store.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, 0));
        assertFalse(PrefUtils.isGuideNeeded());
    }

    @Test
    public void cameraButtonShowsTheCameraAndBackReturnsHome() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.xx).performClick();
        // The page switch is posted, so the looper is idled before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.a6h));
        assertFalse(shown(activity, R.id.xy));
        assertTrue(shadowOf(CameraDevice.camera(activity)).isPreviewing());
        pressBack(activity);
        assertTrue(shown(activity, R.id.xy));
        // From the camera page, back returns to the home page instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startPageSettingOfTheCameraStartsThereAndItsHomeIconOpensTheHomePage() throws Exception {
        // A start-page index of 1 makes launch open the camera page; tapping x6 then swaps the two
        // pages.
        PrefUtils.setHomepageIndex(1);
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.a6h));
        assertFalse(shown(activity, R.id.xy));
        activity.findViewById(R.id.x6).performClick();
        assertTrue(shown(activity, R.id.xy));
        assertFalse(shown(activity, R.id.a6h));
    }
}
