package com.talsabex.camera.camera;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.fragment.BaseFragment;
import com.talsabex.camera.camera.fragment.CameraFragment;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.theme.CustomThemeActivity;

/**
 * The launcher screen: hosts the app's pages (the camera page; the home page joins it). It hands
 * itself to a page before the page's views are built, shows the page, and forwards to the shown
 * page what it expects from its host: the layouts' android:onClick (clickedButton), the keys, the
 * menu key, results of screens started from the activity (1006 filter store, 1001 editor), new
 * intents (launch extras) and theme changes.
 */
public class MainActivity extends CustomThemeActivity {
    /** The page to show: 0 = the home page, 1 = the camera (PrefUtils' homepage index). */
    public static final String EXTRA_PAGE = "extra_page";
    public static final int PAGE_HOME = 0;
    public static final int PAGE_CAMERA = 1;
    private static final String TAG_CAMERA = "camera";
    private static final int RC_EDIT_REQUEST = 1001;
    private static final int RC_FILTER_STORE = 1006;

    private CameraFragment cameraFragment;
    private BaseFragment shownFragment;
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
        cameraFragment = (CameraFragment) manager.findFragmentByTag(TAG_CAMERA);
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
            cameraFragment.setActivity(this);
            manager.beginTransaction().add(R.id.main_content, cameraFragment, TAG_CAMERA).commitNow();
        } else {
            cameraFragment.setActivity(this);
        }
        shownFragment = cameraFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        shownFragment.showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (shownFragment == cameraFragment && cameraFragment.getView() != null) {
            cameraFragment.handleIntentExtras(intent);
        }
    }

    /** The android:onClick of the pages' layouts. */
    public void clickedButton(View v) {
        shownFragment.clickedButton(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (shownFragment == cameraFragment && cameraFragment.handleKeyDown(keyCode, event)) {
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
        if (requestCode == RC_FILTER_STORE || requestCode == RC_EDIT_REQUEST) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A touch away from the sticker bar and the placed stickers unselects the selected sticker. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && canvasEditEmojiView != null
                && canvasEditEmojiView.getCurrentTouchRectf() != null && !isOn(stickBarView, ev)) {
            int[] at = new int[2];
            canvasEditEmojiView.getLocationOnScreen(at);
            if (!canvasEditEmojiView.getCurrentTouchRectf().contains(ev.getRawX() - at[0], ev.getRawY() - at[1])) {
                canvasEditEmojiView.clearBound();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean isOn(View view, MotionEvent ev) {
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
        if (shownFragment.getView() != null) {
            shownFragment.applyThemeDrawables();
        }
    }

    @Override
    public void onColorChanged() {
        if (shownFragment.getView() != null) {
            shownFragment.applyThemeColors();
        }
    }
}
