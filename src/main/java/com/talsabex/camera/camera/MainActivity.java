/*
 * Keeps both pages in one FrameLayout and switches between them by hiding and showing fragments.
 * shownFragment is the single record of which page is in front, and every forwarding method checks
 * it. The camera page is always added first; the home page is added only when needed. After
 * recreation both pages are found again by tag. showPage commits at once and calls onShow only
 * when the page already has views; otherwise onStart does it.
 */
package com.talsabex.camera.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.fragment.BaseFragment;
import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.fragment.HomePageFragment;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.PrefUtils;

/**
 * The launcher screen: hosts the app's pages, the home page and the camera. It starts on the page
 * of PrefUtils' homepage index (or of EXTRA_PAGE); a shooting request from another app starts on
 * the camera. The home page's camera button and the camera page's home icons switch pages, and
 * BACK on the camera page goes to the home page when there is one. It hands
 * itself to a page before the page's views are built, shows the page, and forwards to the shown
 * page what it expects from its host: the layouts' android:onClick (clickedButton), the keys, the
 * menu key, results of screens started from the activity (1006 filter store, 1001 editor), new
 * intents (the page of EXTRA_PAGE, launch extras) and theme changes.
 */
public class MainActivity extends CustomThemeActivity {
    /** The page to show: 0 = the home page, 1 = the camera (PrefUtils' homepage index). */
    public static final String EXTRA_PAGE = "com.jb.zcamera.extra.PAGE";
    public static final int PAGE_HOME = 0;
    private static final String TAG_CAMERA = "camera";
    private static final String TAG_HOME = "home";
    private static final int RC_EDIT_REQUEST = 1001;
    private static final int RC_FILTER_STORE = 1006;

    private CameraFragment cameraFragment;
    private HomePageFragment homeFragment;
    private BaseFragment shownFragment;
    /**
     * Both sticker views may stay null; dispatchTouchEvent then leaves touches alone.
     */
    private StickBarView stickBarView;
    private PhotoStickerCanvasEditEmojiView canvasEditEmojiView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        setContentView(content);
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the pages, so looking them up
        // by tag keeps one instance of each instead of adding a second.
        cameraFragment = (CameraFragment) manager.findFragmentByTag(TAG_CAMERA);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            cameraFragment.setActivity(this);
            // commitNow adds the camera page at once, so showPage can hide it right after in the
            // same onCreate.
            manager.beginTransaction().add(R.id.main_content, cameraFragment, TAG_CAMERA).commitNow();
        } else {
            cameraFragment.setActivity(this);
        }
        // The camera is the front page by default; the checks below change that only when a home
        // page is visible or should be shown first.
        shownFragment = cameraFragment;
        homeFragment = (HomePageFragment) manager.findFragmentByTag(TAG_HOME);
        if (homeFragment != null) {
            homeFragment.setActivity(this);
            // A restored home page that is not hidden was the front page before recreation.
            if (!homeFragment.isHidden()) {
                shownFragment = homeFragment;
            }
        } else if (startsOnHome(getIntent())) {
            showPage(homePage());
        }
    }

    private static boolean startsOnHome(Intent intent) {
        String action = intent.getAction();
        // Only a plain launch (no action, or MAIN) may start on home; any other action keeps the
        // camera. Example: MAIN with EXTRA_PAGE 1 gives 1 != 0, so the camera shows. MAIN without
        // the extra and a homepage index of 0 gives home.
        return (action == null || Intent.ACTION_MAIN.equals(action))
                && intent.getIntExtra(EXTRA_PAGE, PrefUtils.getHomepageIndex()) == PAGE_HOME;
    }

    /**
     * Creates the home page on first need and reuses it afterwards; only showPage adds it to the
     * container.
     */
    private HomePageFragment homePage() {
        if (homeFragment == null) {
            homeFragment = new HomePageFragment();
            homeFragment.setActivity(this);
        }
        return homeFragment;
    }

    /** Hides the shown page and shows this one. */
    private void showPage(BaseFragment page) {
        // Showing the front page again would hide it and call hideFragment on it, so this returns
        // at once.
        if (page == shownFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(shownFragment);
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            // Only the home page is ever created outside onCreate, so a page not yet added gets
            // the home tag, which onCreate uses to find it again.
            transaction.add(R.id.main_content, page, TAG_HOME);
        }
        transaction.commitNow();
        // The old page is marked hidden only after the commit; shownFragment points at it until
        // the next line.
        shownFragment.hideFragment();
        shownFragment = page;
        // A page without views yet gets its onShow later, from onStart.
        if (page.getView() != null) {
            onPageShown();
        }
    }

    private void onPageShown() {
        shownFragment.onShow();
        if (shownFragment == homeFragment && PrefUtils.isGuideNeeded()) {
            // Posted so the guide runs after the home page's pending layout pass, not in the
            // middle of the switch.
            homeFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    homeFragment.showGuide();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the front page's onShow and the guide check repeat each time the
        // activity returns.
        onPageShown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent rather than the launch one.
        setIntent(intent);
        if (intent.hasExtra(EXTRA_PAGE)) {
            // Any value other than PAGE_HOME picks the camera.
            showPage(intent.getIntExtra(EXTRA_PAGE, PAGE_HOME) == PAGE_HOME ? homePage() : cameraFragment);
        }
        // Launch extras reach the camera only when it is the front page and already has its views.
        if (shownFragment == cameraFragment && cameraFragment.getView() != null) {
            cameraFragment.handleIntentExtras(intent);
        }
    }

    /** The android:onClick of the pages' layouts. */
    public void clickedButton(View v) {
        int id = v.getId();
        // xx switches to the camera and x6, xl and x0 switch to the home page; any other id is
        // handled by the front page itself.
        if (id == R.id.xx) {
            showPage(cameraFragment);
        } else if (id == R.id.x6 || id == R.id.xl || id == R.id.x0) {
            showPage(homePage());
        } else {
            shownFragment.clickedButton(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The front page gets the key first; only keys it leaves unhandled reach the default
        // handling.
        if (shownFragment == homeFragment) {
            if (homeFragment.handleBackKey(keyCode, event)) {
                return true;
            }
        } else if (cameraFragment.handleKeyDown(keyCode, event)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && homeFragment != null) {
            showPage(homeFragment);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (shownFragment == cameraFragment && cameraFragment.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (shownFragment == cameraFragment) {
            cameraFragment.handleMenuOpen(featureId, menu);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two results go to the camera page whichever page is in front.
        if (requestCode == RC_FILTER_STORE || requestCode == RC_EDIT_REQUEST) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
        // a filter applied in the store opened from the home page is shot with on the camera page
        if (requestCode == RC_FILTER_STORE && data != null && data.hasExtra("extra_name")) {
            showPage(cameraFragment);
        }
    }

    /** A touch away from the sticker bar and the placed stickers unselects the selected sticker. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, only while a sticker is selected, and only when the touch is
        // not on the visible sticker bar.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && canvasEditEmojiView != null
                && canvasEditEmojiView.getCurrentTouchRectf() != null && !isOn(stickBarView, ev)) {
            int[] at = new int[2];
            canvasEditEmojiView.getLocationOnScreen(at);
            // Subtracting the canvas's screen position moves the raw point into the canvas's own
            // coordinates, the space of the sticker's rect. Example: a canvas at (0, 200) and a
            // touch at (300, 500) give the tested point (300, 300).
            if (!canvasEditEmojiView.getCurrentTouchRectf().contains(ev.getRawX() - at[0], ev.getRawY() - at[1])) {
                canvasEditEmojiView.clearBound();
            }
        }
        // The event is always dispatched on as usual, so the touch still reaches the views under
        // it.
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isOn(View view, MotionEvent ev) {
        // A missing bar, or one that is not visible, never counts as touched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        return bounds.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    public void setStickBarView(StickBarView stickBarView) {
        this.stickBarView = stickBarView;
    }

    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView canvasEditEmojiView) {
        this.canvasEditEmojiView = canvasEditEmojiView;
    }

    @Override
    public void onThemeChanged() {
        // The home page gets drawables and colors. Other pages get only their drawables, and only
        // once their views exist.
        if (shownFragment == homeFragment) {
            homeFragment.applyTheme();
        } else if (shownFragment.getView() != null) {
            shownFragment.applyThemeDrawables();
        }
    }

    @Override
    public void onColorChanged() {
        // Colors need the page's views, so a page without them is skipped here;
        // BaseFragment.onStart applies the colors later.
        if (shownFragment.getView() != null) {
            shownFragment.applyThemeColors();
        }
    }
}
