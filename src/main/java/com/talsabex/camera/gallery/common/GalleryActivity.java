/*
 * Runs a three-tab media gallery in a GalleryViewPager: a common album, an other-folders view and
 * a password-guarded private box, with the tabs list indexed by the TYPE_FRAGMENT constants.
 * onCreate maps the launch intent to intentType and dataType, builds the views and tabs, and may
 * preload images into the collage bar. Tabs report back through selectionListener and tabListener,
 * which drive the top-panel buttons and titles. Private-box backup, recovery, password results and
 * decryption run here on AsyncTask, and finish() may first show an exit ad that onStart loaded.
 */
package com.talsabex.camera.gallery.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jb.zcamera.image.shareimage.DecryptCallback;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.activity.AppLockActivity;
import com.talsabex.camera.activity.GOSpeedActivity;
import com.talsabex.camera.ad.AdLoader;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.ad.AdRequestParams;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.ad.wrapper.AdmobInterstitialWrapper;
import com.talsabex.camera.ad.wrapper.InterstitialAdWrapper;
import com.talsabex.camera.ad.wrapper.NativeAdWrapper;
import com.talsabex.camera.background.BackgroundConfig;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.gallery.animation.ImageViewAnimator;
import com.talsabex.camera.gallery.encrypt.EncryptFileHelper;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.other.OtherGalleryTab;
import com.talsabex.camera.gallery.other.OtherSelectionController;
import com.talsabex.camera.gallery.privatebox.MoreMenuDialog;
import com.talsabex.camera.gallery.privatebox.PasswordRecord;
import com.talsabex.camera.gallery.privatebox.PrivateGalleryTab;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.util.ImageCacheManager;
import com.talsabex.camera.gallery.util.MimeUtils;
import com.talsabex.camera.gallery.util.PathUtils;
import com.talsabex.camera.gallery.util.SelectionListener;
import com.talsabex.camera.gallery.view.GalleryPaths;
import com.talsabex.camera.gallery.view.PrivateBoxLock;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.image.collage.CollageActivity;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.image.folder.FolderUtils;
import com.talsabex.camera.report.ReportManager;
import com.talsabex.camera.screenlock.setting.ScreenLockSettings;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.AppUtils;
import com.talsabex.camera.utils.FileUtils;
import com.talsabex.camera.utils.PackageUtils;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every tab lookup indexes tabs by the TYPE_FRAGMENT constants, so initViews must keep adding the
 * tabs in the order common, other, private to give indices 0, 1 and 2. The casts to
 * OtherGalleryTab and PrivateGalleryTab throughout the class depend on that order.
 */
public class GalleryActivity extends CustomThemeActivity implements View.OnClickListener {
    /**
     * Read only for the function-edit action, where it defaults to 10 when the extra is absent;
     * every other action leaves it at 0.
     */
    private int editFunctionId;
    public static final int TYPE_FRAGMENT_GALLERY = 0;
    public static final int TYPE_FRAGMENT_OTHER_GALLERY = 1;
    public static final int TYPE_FRAGMENT_PRIVATE_GALLERY = 2;
    /**
     * PageChangeHandler scrolls this view horizontally by one third of the screen width per tab.
     */
    private View tabScrollTarget;
    private View indicatorView;
    public static final String TYPE = "type";
    public static final String WITH_DATA = "with_data";
    public static final String DATA = "data";
    /**
     * True when the intent asked for preloaded data and carried a BitmapBean under DATA. It is
     * cleared after the preloaded list has been handed on once, or straight away when the bean is
     * absent.
     */
    private boolean hasPreloadData;
    private ArrayList<ThumbnailBean> preloadedThumbnails;

    /**
     * Holds one of the INTENT_ACTION constants and is set only by parseIntentAction; every
     * is...Mode check reads it.
     */
    private int intentType;
    private String dataType = null;
    private String stickerPkgName;
    private PageChangeHandler pageChangeHandler;

    private ProgressDialog decryptDialog;
    public static final String EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY = "extra_from_confirm_pwd_activity";
    public static final String EXTRA_BACKUP_PATH = "extra_backup_path";
    private ProgressDialog backupDialog;
    private AlertDialog backupConfirmDialog;

    private AlertDialog recoveryConfirmDialog;
    public static final String EXTRA_RECOVERY_PATH = "extra_recovery_path";
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_MODIFY_PASSWORD = 102;
    public static final int REQUEST_CODE_RESET_PASSWORD = 103;
    public static final int REQUEST_CODE_BACKUP = 104;
    public static final int REQUEST_CODE_RECOVERY = 105;

    public static final String ENTRANCE_NORMAL = "normal";
    public static final String ENTRANCE_WIDGET = "widget";
    public static final String ENTRANCE_SHORTCUT = "shortcut";
    public static final String EXTRA_ENTRANCE = "entrance";
    public static final String ACTION_REFRESH_GALLERY = "action_refresh_gallery";

    /**
     * A plain launch with no recognised action; only in this mode does the photo button stay
     * visible and clickable.
     */
    public static final int INTENT_ACTION_NONE = 0;

    private int selectedTextColor;
    private int textColor;

    public static final int INTENT_ACTION_PICK = 1;
    public static final int INTENT_ACTION_GET_CONTENT = 2;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_SHARE = 3;
    public static final int INTENT_ACTION_PICK_TO_COLLAGE = 4;

    /**
     * Created only by parseIntentAction, for the two collage actions and the screen-lock action,
     * and null in every other mode. addCollageBitmap and the start-button branch of onClick must
     * therefore run only in those modes.
     */
    private ArrayList<BitmapBean> collageBitmaps;
    private LinearLayout collageBottomBar;
    private View collageBottomDivider;
    private HorizontalScrollView collageScrollView;
    private LinearLayout collageContainer;
    private TextView collageCountText;
    private Button collageStartButton;

    private RelativeLayout rootLayout;

    public static final int INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE = 12;
    public static final int INTENT_ACTION_CHANGE_TO_COLLAGE = 5;
    public static final int INTENT_ACTION_PICK_TO_EDIT = 6;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH = 7;
    public static final int INTENT_ACTION_PICK_SCREEN_LOCK_BG = 8;
    public static final int INTENT_ACTION_PICK_TO_ADD_STICKER = 9;
    public static final int INTENT_ACTION_PICK_TO_PIP_EDIT = 10;
    public static final int INTENT_ACTION_PICK_TO_FUNCTION_EDIT = 11;
    public static final int REQUEST_CODE_COLLAGE = 106;
    public static final int REQUEST_CODE_PICK_TO_EDIT = 107;

    /**
     * Index into tabs of the visible tab. It starts at the common gallery, is replaced by the TYPE
     * extra in initViews, and is then changed by showFragment, switchTab and showFragmentWithData.
     */
    private int currentTab = TYPE_FRAGMENT_GALLERY;
    /**
     * Per-activity copies of the static header keys. onStart reloads both these copies and the
     * statics from resources, and uniformData passes both forms to DateHeader.
     */
    private String todayKey = GalleryActivity.TODAY_KEY;
    private String yesterdayKey = GalleryActivity.YESTERDAY_KEY;
    private String monthKey = GalleryActivity.MONTH_KEY;
    /**
     * Flipped by the select button to select or deselect everything on the current tab, reset to
     * false by doCancel, and also set from the tab through onSelectAllChanged.
     */
    private boolean selectMode = false;

    /**
     * onTabChange re-shows the current tab, first handing any preloaded item to the private tab.
     * onTabRefresh marks a tab so that it reloads; both the refresh broadcast and the photo button
     * use it.
     */
    private TabListener tabListener = new TabListener() {
        @Override
        public void onTabChange(int position) {
            if (position == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                // The preloaded list is used once only: the flag is cleared before the list is
                // shown, so a later change to the private tab takes the normal path.
                if (hasPreloadData && preloadedThumbnails != null) {
                    if (preloadedThumbnails.size() != 0) {
                        hasPreloadData = false;
                        showFragmentWithData(currentTab, preloadedThumbnails, 0);
                        return;
                    }
                }
                // With a password, mode 1 is chosen when the record reports the password is set.
                // Mode 2 is chosen otherwise, including when the record is null.
                PrivateGalleryTab fragment = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                if (fragment.hasPassword()) {
                    if (fragment.getPasswordRecord() != null && fragment.getPasswordRecord().isPasswordSet()) {
                        fragment.setMode(1);
                    } else {
                        fragment.setMode(2);
                    }
                }
            }
            // Only a change aimed at the visible tab runs showFragment again; changes to
            // background tabs take effect when those tabs are next shown.
            if (position == currentTab) {
                showFragment(currentTab);
            }
        }

        @Override
        public void onTabRefresh(int position) {
            // The other tab in mode 1 turns on move mode instead of being marked for refresh.
            // Every other tab, and the other tab in any other mode, is marked to refresh.
            if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryTab fragment = (OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY);
                if (fragment.getMode() == 1) {
                    fragment.setMoveMode(true);
                } else {
                    fragment.setNeedRefresh(true);
                }
            } else
                ((GalleryTab) tabs.get(position)).setNeedRefresh(true);
        }
    };

    /**
     * Keeps the top panels and action buttons in step with what the tabs report. The counts stored
     * here feed getCheckedImageNum and getCheckedVideoNum.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectModeChanged(boolean isSelectMode) {
            // INVISIBLE keeps the normal panel's layout space while it is hidden; the select panel
            // uses GONE instead and gives up its space.
            if (isSelectMode) {
                topPanel.setVisibility(View.INVISIBLE);
                selectTopPanel.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                selectTopPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onVideoCountChanged(boolean isSelectMode, int videoCount) {
            checkedVideoCount = videoCount;
        }

        @Override
        public void onCheckedCountChanged(boolean isSelectMode, int checkedCount) {
            // The label shows checked items over the current tab's count, for example 3/20.
            // Disabled buttons are dimmed to alpha 0.6 and enabled ones are drawn at 1.
            checkedTotal = checkedCount;
            checkedCountText.setText(checkedCount + "/" + tabs.get(currentTab).getCount());
            if (currentTab == TYPE_FRAGMENT_GALLERY) {
                // Unchecking the last item on the common tab leaves select mode entirely through
                // doCancel, not just disables the buttons.
                if (checkedCount == 0) {
                    shareButton.setAlpha(0.6f);
                    moveButton.setAlpha(0.6f);
                    shareButton.setEnabled(false);
                    moveButton.setEnabled(false);

                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionController selectionController = ((GalleryTab) tabs.get(currentTab)).getSelectionController();
                    if (selectionController != null)
                        doCancel(selectionController);
                } else {
                    moveButton.setAlpha(1f);
                    moveButton.setEnabled(true);

                    shareButton.setAlpha(1f);
                    deleteButton.setAlpha(1f);

                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                if (checkedCount == 0) {
                    moveButton.setAlpha(0.6f);
                    moveButton.setEnabled(false);

                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionController selectionController = ((GalleryTab) tabs.get(currentTab)).getSelectionController();
                    if (selectionController != null)
                        doCancel(selectionController);
                } else {
                    // Share on the private tab handles one item only: it is enabled for exactly
                    // one checked item and disabled for two or more. With none checked, the share
                    // state is left as it was.
                    if (checkedCount == 1) {
                        shareButton.setAlpha(1f);
                        shareButton.setEnabled(true);
                    } else {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                    }
                    moveButton.setAlpha(1f);
                    moveButton.setEnabled(true);

                    deleteButton.setAlpha(1f);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryTab otherGalleryTab = (OtherGalleryTab) tabs.get(currentTab);
                // In mode 1 the other tab offers share, move and delete. In any other mode only
                // delete is updated. In both cases, reaching zero clears the tab's checks.
                if (otherGalleryTab.getMode() == 1) {
                    if (checkedCount == 0) {
                        shareButton.setAlpha(0.6f);
                        moveButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        moveButton.setEnabled(false);

                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherGalleryTab.clearChecked();
                    } else {
                        moveButton.setAlpha(1f);
                        moveButton.setEnabled(true);
                        shareButton.setAlpha(1f);
                        deleteButton.setAlpha(1f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (checkedCount == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        otherGalleryTab.clearChecked();
                    } else {
                        deleteButton.setAlpha(1f);
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onSelectAllChanged(boolean isSelectAll) {
            selectMode = isSelectAll;
        }
    };


    /**
     * Registered in onCreate for screen-off and ACTION_REFRESH_GALLERY, and unregistered in
     * onDestroy. Screen-off sets the static PrivateBoxLock.locked flag. The refresh action marks
     * only the common and other tabs for reload and leaves the private tab alone.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                PrivateBoxLock.locked = true;
            } else if (intent.getAction().equals(ACTION_REFRESH_GALLERY)) {
                tabListener.onTabRefresh(TYPE_FRAGMENT_GALLERY);
                tabListener.onTabRefresh(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        }
    };

    /**
     * exitAdLoaded is set by loadAd when the wrapped ad reports it is loaded. adLoading blocks a
     * second request while one is running. exitAdShown lets finish() close the activity once the
     * ad has been shown.
     */
    private boolean exitAdShown = false;
    private boolean exitAdLoaded = false;
    private boolean adLoading = false;
    /**
     * Each loadAd callback creates the wrapper that matches the ad object's class. showExitAd and
     * loadExitAdIfNeeded try the wrappers in the order native, interstitial, AdMob.
     */
    private NativeAdWrapper nativeAdWrapper;
    private InterstitialAdWrapper interstitialAdWrapper;
    private AdmobInterstitialWrapper admobAdWrapper;
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleItem;
    private android.app.AlertDialog adDialog;

    @Override
    protected void onDestroy() {
        // Releases the subscription dialog and the ad wrappers, then clears GalleryCache and
        // unregisters the receiver inside a catch. A Throwable from either call, such as the
        // IllegalArgumentException for a receiver that is not registered, is only printed.
        super.onDestroy();
        AdManager.getInstance().unregister(this);
        if (subscriptionDialog != null) {
            subscriptionDialog.release();
        }
        if (nativeAdWrapper != null) {
            nativeAdWrapper.release();
        }
        if (interstitialAdWrapper != null) {
            interstitialAdWrapper.release();
        }
        admobAdWrapper = null;
        try {
            GalleryCache.getInstance().clear();
            unregisterReceiver(refreshReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragment or view state, so the tabs built in initViews always start fresh.
        super.onCreate(null);
        setContentView(R.layout.e6);
        // The order matters. parseIntentAction sets intentType and collageBitmaps; initViews reads
        // intentType for the photo button and the collage bar; loadPickedImages then adds to the
        // list and views that the two earlier steps created.
        parseIntentAction();
        initViews();
        loadPickedImages();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_REFRESH_GALLERY);
        registerReceiver(refreshReceiver, filter);
        Intent intent = getIntent();
        // The entrance extra selects one of three events; a missing or unknown value is logged as
        // a normal entrance.
        String entrance = intent.getStringExtra(EXTRA_ENTRANCE);
        if (ENTRANCE_WIDGET.equals(entrance)) {
            EventTracker.logEvent("custom_gallery_c_wg");
        } else if (ENTRANCE_SHORTCUT.equals(entrance)) {
            EventTracker.logEvent("custom_gallery_c_sc");
            AppUtils.markShortcutEntry();
        } else {
            EventTracker.logEvent("custom_gallery_c_no");
        }
        // Marked not visible here; onStart marks it visible again.
        AdManager.getInstance().setVisible(this, false);
        ReportManager.getInstance().sendGalleryReport();
    }

    /**
     * Only screen-lock background mode preloads images, from the URI array extra. A background
     * thread passes each non-null URI to EncryptFileHelper.ensureEncrypted and decodes it. Each
     * bean that decodes is added to the collage bar on the UI thread without the duplicate check;
     * URIs that decode to null are skipped.
     */
    private void loadPickedImages() {
        if (isPickScreenLockBg()) {
            Intent intent = getIntent();
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra("com.jb.zcamera.extra.URI_ARRAY");
            if (uris != null && uris.size() > 0) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        for (Uri uri : uris) {
                            if (uri != null) {
                                EncryptFileHelper.ensureEncrypted(uri.toString());
                            }
                            final BitmapBean bean = ImageUtils.decodeBitmapBean(CameraApp.getApplication(), uri);
                            if (bean != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addCollageBitmap(new ThumbnailBean(bean.mPath, bean.mDate, true, bean.mUri, bean.mDegree, bean.mType), false);
                                    }
                                });
                            }
                        }
                    }
                };
                thread.start();
            }
        }
    }

    public String getPickParams() {
        String params = "0";
        if (isPickMode()) {
            if (isPickToPipEditMode()) {
                params = "1";
            } else if (isPickToEditMode() || isPickToEditAndPublishMode()) {
                params = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "1" : "3";
            } else {
                String type = getDataType();
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("image/*") || MimeUtils.isImageType(MimeUtils.normalize(type))) {
                        params = "1";
                    } else if (type.equalsIgnoreCase("video/*") || MimeUtils.isVideoType(MimeUtils.normalize(type))) {
                        params = "2";
                    } else if (type.equalsIgnoreCase("zcameraDynamic/*")) {
                        params = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "1" : "4";
                    } else if (type.equalsIgnoreCase("editMedia/*")) {
                        params = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "1" : "3";
                    }
                }
            }
        }
        return params;
    }

    public String getDataType() {
        return dataType;
    }

    public int getIntentType() {
        return intentType;
    }

    /**
     * True for every INTENT_ACTION constant except NONE; any other value counts as not picking.
     */
    public boolean isPickMode() {
        return intentType == INTENT_ACTION_GET_CONTENT ||
                intentType == INTENT_ACTION_PICK ||
                intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE ||
                intentType == INTENT_ACTION_PICK_TO_COLLAGE ||
                intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE ||
                intentType == INTENT_ACTION_CHANGE_TO_COLLAGE ||
                intentType == INTENT_ACTION_PICK_TO_EDIT ||
                intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH ||
                intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG ||
                intentType == INTENT_ACTION_PICK_TO_ADD_STICKER ||
                intentType == INTENT_ACTION_PICK_TO_PIP_EDIT ||
                intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }


    public boolean isPickToEditModeAndShare() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
    }

    public boolean isPickToEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT;
    }


    public boolean isPickToPipEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_PIP_EDIT;
    }


    public boolean isPickToEditAndPublishMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
    }

    /**
     * Includes the collage-and-share action, so both collage actions show the collage bar and keep
     * their own title in pick mode.
     */
    public boolean isPickToCollageMode() {
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isPickToCollageShareMode() {
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isChangeToCollageMode() {
        return intentType == INTENT_ACTION_CHANGE_TO_COLLAGE;
    }

    public boolean isPickScreenLockBg() {
        return intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG;
    }

    public boolean isPickToAddSticker() {
        return intentType == INTENT_ACTION_PICK_TO_ADD_STICKER;
    }

    public boolean isPickToFunctionEdit() {
        return intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }

    /**
     * Returns false when there is no intent or when the extra is absent.
     */
    public boolean isNeedShare() {
        Intent i = getIntent();
        return i != null ? i.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false) : false;
    }

    /**
     * Returns the current tab index, not an intent type.
     */
    public int getType() {
        return currentTab;
    }

    /**
     * Maps the intent action to intentType and reads the MIME type. Both are set before getPickParams,
     * which reads them. Only the collage, collage-share and screen-lock actions create
     * collageBitmaps, which addCollageBitmap and the collage start button rely on. Unknown actions
     * fall back to NONE with a null type.
     */
    private void parseIntentAction() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            intentType = INTENT_ACTION_GET_CONTENT;
            dataType = getIntent().getType();
            String params = getPickParams();
            if (params.equals("1")) {
                EventTracker.logEvent("custom_intent_getcontent_i");
            } else if (params.equals("2")) {
                EventTracker.logEvent("custom_intent_getcontent_v");
            }
        } else if (Intent.ACTION_PICK.equals(action)) {
            intentType = INTENT_ACTION_PICK;
            dataType = getIntent().getType();
            String params = getPickParams();
            if (params.equals("1")) {
                EventTracker.logEvent("custom_intent_pick_i");
            } else if (params.equals("2")) {
                EventTracker.logEvent("custom_intent_pick_v");
            }
        } else if ("com.talsabex.camera.action.IMAGE_PICK_TO_EDIT_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
            dataType = getIntent().getType();
            if (getPickParams().equals("1")) {
                EventTracker.logEvent("custom_pick_image_edit");
            }
        } else if ("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE;
            dataType = getIntent().getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.SELECT_IMAGE_TO_COLLAGE_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
            dataType = getIntent().getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG".equals(action)) {
            intentType = INTENT_ACTION_PICK_SCREEN_LOCK_BG;
            dataType = getIntent().getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.talsabex.camera.action.CHANGE_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_CHANGE_TO_COLLAGE;
            dataType = getIntent().getType();
        } else if ("com.talsabex.camera.action.PICK_TO_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT;
            EventTracker.logEvent("custom_pick_to_edit");
        } else if ("com.talsabex.camera.action.PICK_TO_EDIT_AND_PUBLISH".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
        } else if ("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_ADD_STICKER;
            dataType = getIntent().getType();
            stickerPkgName = getIntent().getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
        } else if ("com.talsabex.camera.action.PICK_TO_PIP_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_PIP_EDIT;
        } else if ("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
            dataType = getIntent().getType();
            editFunctionId = getIntent().getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
        } else {
            intentType = INTENT_ACTION_NONE;
            dataType = null;
        }
    }

    /**
     * Read from the application's resources when the class first loads, so
     * CameraApp.getApplication() must already return the application at that point. onStart
     * overwrites all three, and uniformData uses them as groupData keys.
     */
    public static String TODAY_KEY = CameraApp.getApplication().getString(R.string.si);
    public static String YESTERDAY_KEY = CameraApp.getApplication().getString(R.string.uz);
    public static String MONTH_KEY = CameraApp.getApplication().getString(R.string.sa);

    private TextView titleView;
    private View topPanel;

    private ImageView moreButton;
    private ImageView photoButton;
    private ImageView duplicateButton;
    private View selectBanner;
    private View selectTopPanel;
    private ImageView cancelButton;

    private View selectButton;
    private TextView checkedCountText;
    private ImageView superscriptIcon;

    private ImageView shareButton;

    private ImageView moveButton;

    private ImageView deleteButton;

    private TextView myAlbumTab;
    private TextView privateTab;
    private TextView otherTab;
    private GalleryViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ArrayList<GalleryTab> tabs;
    private ImageView backButton;
    private SubscriptionDialog subscriptionDialog;


    /**
     * Finds the views, wires the listeners, builds the three tabs and the pager, then reads the
     * start tab and any preloaded item from the intent. It must run after parseIntentAction, and
     * it ends with onThemeChanged, which needs every view found here.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.g5);
        viewPager = findViewById(R.id.vv);
        titleView = findViewById(com.hp.mss.hpprint.R.id.title);
        backButton = findViewById(R.id.k6);
        topPanel = findViewById(R.id.k5);
        moreButton = findViewById(R.id.vz);
        photoButton = findViewById(R.id.vy);
        duplicateButton = findViewById(R.id.vx);
        moreButton.setOnClickListener(this);
        if (intentType == INTENT_ACTION_NONE) {
            photoButton.setOnClickListener(this);
        } else {
            photoButton.setVisibility(View.GONE);
        }
        duplicateButton.setOnClickListener(this);
        // The duplicate button is visible only when both AdSwitch and the background config allow
        // it; its click reaches onClick through the id branch.
        if (AdSwitch.isEnabled() && BackgroundConfig.getInstance().isDuplicateEnabled()) {
            duplicateButton.setVisibility(View.VISIBLE);
        } else {
            duplicateButton.setVisibility(View.GONE);
        }
        selectBanner = findViewById(R.id.ux);
        selectTopPanel = findViewById(R.id.w0);
        cancelButton = findViewById(R.id.i1);
        selectButton = findViewById(R.id.w1);
        checkedCountText = findViewById(R.id.vg);
        superscriptIcon = findViewById(R.id.w2);
        shareButton = findViewById(R.id.w3);
        moveButton = findViewById(R.id.w4);
        deleteButton = findViewById(R.id.w5);

        collageBottomBar = findViewById(R.id.wd);
        collageBottomDivider = findViewById(R.id.uw);
        collageScrollView = findViewById(com.hp.mss.hpprint.R.id.scrollView);
        collageContainer = findViewById(R.id.wg);
        collageCountText = findViewById(R.id.we);
        collageStartButton = findViewById(R.id.wf);

        // The collage bar appears in both collage actions and in screen-lock mode. The start
        // button gets its listener only here, which matches the modes where collageBitmaps exists.
        if (isPickToCollageMode() || isPickScreenLockBg()) {
            collageBottomBar.setVisibility(View.VISIBLE);
            collageBottomDivider.setVisibility(View.VISIBLE);
            collageCountText.setText(getString(R.string.p0, 0));
            collageStartButton.setOnClickListener(this);
            if (isPickScreenLockBg()) {
                collageStartButton.setText(R.string.p3);
            }
        }

        cancelButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        myAlbumTab = findViewById(R.id.w7);
        privateTab = findViewById(R.id.w9);
        otherTab = findViewById(R.id.w8);
        myAlbumTab.setOnClickListener(this);
        privateTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);

        tabScrollTarget = findViewById(R.id.w_);
        indicatorView = findViewById(R.id.wa);

        // Created before currentTab is read from the intent further down, so its constructor
        // always sees the common gallery tab.
        pageChangeHandler = new PageChangeHandler();
        viewPager.setOnPageChangeListener(pageChangeHandler);

        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color, R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);
        backButton.setOnClickListener(this);

        // The order in which tabs are added fixes the indices 0, 1 and 2 that every TYPE_FRAGMENT
        // lookup relies on.
        tabs = new ArrayList<GalleryTab>();
        tabs.add(new CommonGalleryTab(selectionListener, tabListener));
        tabs.add(new OtherGalleryTab(selectionListener, tabListener));
        PrivateGalleryTab fragment = new PrivateGalleryTab(selectionListener, tabListener);
        fragment.setPasswordRecord(PasswordStore.getInstance().getRecord());
        tabs.add(fragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        // A limit of the count minus one, 2 for three tabs, keeps every tab's page alive while it
        // is off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);

        Intent intent = getIntent();
        // The start tab comes from the TYPE extra and defaults to the common gallery.
        currentTab = intent.getIntExtra(TYPE, TYPE_FRAGMENT_GALLERY);
        hasPreloadData = intent.getBooleanExtra(WITH_DATA, false);
        // A preloaded item is copied field by field from the parcelled BitmapBean into a one-item
        // list. An absent bean turns the flag back off and drops the list.
        if (hasPreloadData) {
            preloadedThumbnails = new ArrayList<>(1);
            BitmapBean bitmapBean = intent.getParcelableExtra(DATA);
            if (bitmapBean != null) {
                ThumbnailBean thumbnailBean = new ThumbnailBean();
                thumbnailBean.setUri(bitmapBean.mUri);
                thumbnailBean.setType(bitmapBean.mType);
                thumbnailBean.setDate(bitmapBean.mDate);
                thumbnailBean.setDegree(bitmapBean.mDegree);
                thumbnailBean.setPath(bitmapBean.mPath);
                preloadedThumbnails.add(thumbnailBean);
            } else {
                hasPreloadData = false;
                preloadedThumbnails = null;
            }
        }
        // The preference is switched off before the tip is shown, so later pick launches skip the
        // tip for as long as the preference stays off.
        if (isPickMode() && PrefUtils.shouldShowLongPressTip()) {
            PrefUtils.setShowLongPressTip(false);
            showLongPressPreviewTips();
        }
        onThemeChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the password-confirmation extra is acted on here, and it tells the private tab that
        // the password was confirmed. getIntent() is not replaced, so the values onCreate read
        // from the first intent stay in force.
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isFromConfirmPwdActivity = intent.getBooleanExtra(EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, false);
            if (isFromConfirmPwdActivity) {
                ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).onPasswordConfirmed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Top-panel, tab-label and collage-start clicks are matched by comparing the view with the
        // stored fields; the last two branches match by view id instead.
        if (v == selectButton) {
            // Selection on all tabs is reset first. The flipped selectMode then selects or
            // deselects everything on the current tab.
            clearTabSelection();
            selectMode = !selectMode;
            setAllSelected(selectMode);
        } else if (v == backButton) {
            // The current tab gets the first chance to handle back. finish runs only when the tab
            // returns false, and finish may show the exit ad first.
            if (!tabs.get(currentTab).onBackClick(v)) {
                finish();
            }
        } else if (v == moreButton) {
            // The menu is anchored at the more button's right edge and top, and the event records
            // which tab was open.
            getMoreDialog(currentTab).showAt(moreButton.getRight(), moreButton.getTop());
            EventTracker.logEventWithValue("gallery_cli_more", "" + currentTab);
        } else if (v == cancelButton) {
            tabs.get(currentTab).onCancelClick(v);
        } else if (v == shareButton) {
            tabs.get(currentTab).onShareClick(v);
        } else if (v == moveButton) {
            clearTabSelection();
            tabs.get(currentTab).onMoveClick(v);
        } else if (v == deleteButton) {
            clearTabSelection();
            tabs.get(currentTab).onDeleteClick(v);
        } else if (v == myAlbumTab) {
            if (currentTab != TYPE_FRAGMENT_GALLERY)
                showFragment(TYPE_FRAGMENT_GALLERY);
        } else if (v == privateTab) {
            if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
                clearTabSelection();
                showFragment(TYPE_FRAGMENT_PRIVATE_GALLERY);
            }
        } else if (v == photoButton) {
            // Brings MainActivity to the front on page 1, clearing any activities above it. The
            // common and other tabs are marked to refresh, so they reload when they are shown
            // again.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(MainActivity.EXTRA_PAGE, 1);
            startActivity(intent);
            tabListener.onTabRefresh(TYPE_FRAGMENT_GALLERY);
            tabListener.onTabRefresh(TYPE_FRAGMENT_OTHER_GALLERY);
            overridePendingTransition(R.anim.a1, R.anim.a2);
            EventTracker.logEvent("custom_click_g_gmain");
        } else if (v == otherTab) {
            if (currentTab != TYPE_FRAGMENT_OTHER_GALLERY) {
                clearTabSelection();
                showFragment(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        } else if (v == collageStartButton) {
            // This listener is set only in collage and screen-lock modes, where collageBitmaps
            // exists. An empty list shows a toast. Screen-lock mode hands the list to
            // ScreenLockSettings and closes. Collage modes start CollageActivity for
            // REQUEST_CODE_COLLAGE, and an OK result later finishes this activity.
            if (collageBitmaps.size() > 0) {
                if (isPickScreenLockBg()) {
                    ScreenLockSettings.getInstance().setBackgroundBitmaps(collageBitmaps);
                    finish();
                } else {
                    if (isPickToCollageShareMode()) {
                        CollageActivity.startCollageActivityShare(this, collageBitmaps, REQUEST_CODE_COLLAGE, getTopicIdFromIntent());
                    } else {
                        CollageActivity.startCollageActivity(this, collageBitmaps, REQUEST_CODE_COLLAGE);
                    }
                    EventTracker.logEventWithValue("cus_enter_c_number", "" + collageBitmaps.size());
                }
            } else {
                Toast.makeText(CameraApp.getApplication(), R.string.gal_collage_pick_one, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.vo) {
            EventTracker.logEvent("custom_cli_g_no_ad");
            if (subscriptionDialog == null) {
                subscriptionDialog = new SubscriptionDialog(this);
            }
            subscriptionDialog.showFrom(4);
        } else if (v.getId() == R.id.vx) {
            EventTracker.logEvent("duplicate_p_cli_button");
            if (!PackageUtils.isGoSpeedInstalled(this)) {
                Intent intent = new Intent(this, GOSpeedActivity.class);
                intent.putExtra("com.jb.zcamera.extra.GA_LINK",
                        "market://details?id=com.gto.zero.zboost&referrer=utm_source%3Dcom.vigor.camera_duplicatephoto%26utm_medium%3DHyperlink%26utm_campaign%3Dduplicatephoto");
                startActivity(intent);
            }
        }
    }

    /**
     * Resets the common tab's selection, cancels the other tab's selection and pauses the private
     * tab, in that order, whichever tab is currently shown.
     */
    private void clearTabSelection() {
        ((CommonGalleryTab) tabs.get(TYPE_FRAGMENT_GALLERY)).resetSelection();
        ((OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY)).cancelSelection();
        ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).pause();
    }

    private void clearOtherSelection() {
        OtherGalleryTab tab = ((OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY));
        tab.scroller.scrollTo(0, -1);
    }

    /**
     * Clears selectMode and deactivates the given controller. The overload below does the same for
     * the other tab's controller type.
     */
    public void doCancel(SelectionController selectionController) {
        selectMode = false;
        selectionController.setActive(false);
    }

    public void doCancel(OtherSelectionController selectionController) {
        selectMode = false;
        selectionController.setActive(false);
    }

    /**
     * The other tab has its own selectAll. The remaining tabs go through their
     * SelectionController, and nothing happens when that controller is null.
     */
    private void setAllSelected(boolean isSelectAll) {
        if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {
            ((OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY)).selectAll(isSelectAll);
        } else {
            SelectionController selectionController = tabs.get(currentTab).getSelectionController();
            if (selectionController != null) {
                selectionController.selectAll(isSelectAll);
            }
        }
    }

    @Override
    protected void onStart() {
        // Marks the activity visible to AdManager and reloads the header keys from resources,
        // which picks up the current locale's strings. It then refreshes the shown tab and the
        // private tab, closes any open menu or confirm dialog, and finally loads or reuses the
        // exit ad.
        super.onStart();
        AdManager.getInstance().setVisible(this, true);
        todayKey = getString(R.string.si);
        yesterdayKey = getString(R.string.uz);
        monthKey = getString(R.string.sa);

        TODAY_KEY = todayKey;
        YESTERDAY_KEY = yesterdayKey;
        MONTH_KEY = monthKey;
        tabs.get(currentTab).refreshData();
        // The private tab is refreshed even when it is hidden; this check only stops it from being
        // refreshed twice.
        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY).refreshData();
        }
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        if (backupConfirmDialog != null && backupConfirmDialog.isShowing())
            backupConfirmDialog.dismiss();
        if (recoveryConfirmDialog != null && recoveryConfirmDialog.isShowing())
            recoveryConfirmDialog.dismiss();
        loadExitAdIfNeeded();
    }

    /**
     * Saves the private tab's state first when another tab is shown, then lets the current tab
     * open its preview with REQUEST_CODE_PREVIEW. onActivityResult passes the result back to
     * whichever tab is current at that time.
     */
    public void startImagePreviewActivity(ThumbnailBean thumbnailBean) {
        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).saveState();
        }
        GalleryTab tab = tabs.get(currentTab);
        tab.previewImage(thumbnailBean, REQUEST_CODE_PREVIEW);
    }

    /**
     * Handles taps and code-driven switches. It ends select mode on the tab being left, clears the
     * other tab's checks, snaps the tab scroll target, then moves the pager without animation.
     * Because currentTab is updated before setCurrentItem, onPageSelected sees no change and does
     * not run switchTab as well.
     */
    public void showFragment(final int fragment) {
        SelectionController selectionController = tabs.get(currentTab).getSelectionController();
        if (selectionController != null)
            doCancel(selectionController);
        ((OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY)).clearChecked();
        clearOtherSelection();
        pageChangeHandler.scrollToTab(fragment);

        if (fragment == TYPE_FRAGMENT_GALLERY) {
            currentTab = TYPE_FRAGMENT_GALLERY;
            viewPager.setCurrentItem(currentTab, false);
            tabs.get(currentTab).onShow();
            setMoreBtType(0);
            updateTitleForMode(fragment);
            EventTracker.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_my_album");
            }
        } else if (fragment == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryTab privateTab = (PrivateGalleryTab) tabs.get(currentTab);
            privateTab.prepare();
            // With a password, mode 1 or 2 follows the record as in tabListener, and the more menu
            // gets type 0. Without a password the mode is left alone and the menu gets type 2.
            if (privateTab.hasPassword()) {
                if (privateTab.getPasswordRecord().isPasswordSet()) {
                    viewPager.setCurrentItem(currentTab, false);
                    privateTab.setMode(1);
                    privateTab.onShow();
                    updateTitleForMode(fragment);
                } else {
                    viewPager.setCurrentItem(currentTab, false);
                    privateTab.setMode(2);
                    privateTab.onShow();
                    updateTitleForMode(fragment);
                }
                setMoreBtType(0);
            } else {
                viewPager.setCurrentItem(currentTab, false);
                privateTab.onShow();
                setMoreBtType(2);
                updateTitleForMode(fragment);
            }
            EventTracker.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_private_album");
            }
        } else if (fragment == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;
            viewPager.setCurrentItem(currentTab, false);
            tabs.get(currentTab).onShow();
            setMoreBtType(1);
            updateTitleForMode(fragment);
            EventTracker.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Runs the same steps as showFragment without moving the pager or the tab scroll target.
     * onPageSelected calls it after a swipe, when the pager is already on the new page.
     */
    private void switchTab(final int fragment) {
        SelectionController selectionController = tabs.get(currentTab).getSelectionController();
        if (selectionController != null) {
            doCancel(selectionController);
        }
        ((OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY)).clearChecked();
        clearOtherSelection();

        if (fragment == TYPE_FRAGMENT_GALLERY) {
            currentTab = TYPE_FRAGMENT_GALLERY;
            tabs.get(currentTab).onShow();
            setMoreBtType(0);
            updateTitleForMode(fragment);
            EventTracker.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_my_album");
            }
        } else if (fragment == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryTab privateTab = (PrivateGalleryTab) tabs.get(currentTab);
            privateTab.prepare();
            if (privateTab.hasPassword()) {
                if (privateTab.getPasswordRecord().isPasswordSet()) {
                    privateTab.setMode(1);
                    privateTab.onShow();
                    updateTitleForMode(fragment);
                } else {
                    privateTab.setMode(2);
                    privateTab.onShow();
                    updateTitleForMode(fragment);
                }
                setMoreBtType(0);
            } else {
                privateTab.onShow();
                setMoreBtType(2);
                updateTitleForMode(fragment);
            }
            EventTracker.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_private_album");
            }
        } else if (fragment == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;
            tabs.get(currentTab).onShow();
            setMoreBtType(1);
            updateTitleForMode(fragment);
            EventTracker.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                EventTracker.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                EventTracker.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Acts only for the private tab and does nothing for other values. It passes the list and
     * start position to showDataList with mode 2, without the hasPassword branch that showFragment
     * runs.
     */
    public void showFragmentWithData(final int fragment, final ArrayList<ThumbnailBean> data, final int position) {
        if (fragment == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateGalleryTab privateTab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
            privateTab.prepare();
            viewPager.setCurrentItem(TYPE_FRAGMENT_PRIVATE_GALLERY, false);
            privateTab.showDataList(2, data, position);
            updateTitleForMode(fragment);
            pageChangeHandler.scrollToTab(currentTab);
        }
    }

    /**
     * Sets the title, the share and move visibility, the move icon and the three tab-label colours
     * for the given tab; the private tab uses a different move icon from the other two. For the
     * other tab only modes 0 and 1 change anything. Pick modes other than collage then replace the
     * title, whichever tab is shown.
     */
    private void updateTitleForMode(int fragment) {
        if (fragment == TYPE_FRAGMENT_GALLERY) {
            titleView.setText(R.string.gal_my_album);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            myAlbumTab.setTextColor(selectedTextColor);
            privateTab.setTextColor(textColor);
            otherTab.setTextColor(textColor);
        } else if (fragment == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            titleView.setText(R.string.o0);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_out_private_icon));
            myAlbumTab.setTextColor(textColor);
            privateTab.setTextColor(selectedTextColor);
            otherTab.setTextColor(textColor);
        } else if (fragment == TYPE_FRAGMENT_OTHER_GALLERY) {
            OtherGalleryTab otherGalleryTab = (OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY);
            if (otherGalleryTab.getMode() == 0) {
                titleView.setText(R.string.mz);
                shareButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
                myAlbumTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherTab.setTextColor(selectedTextColor);
            } else if (otherGalleryTab.getMode() == 1) {
                titleView.setText(otherGalleryTab.getTitle(otherGalleryTab.getCurrentTitleId()));
                shareButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
                moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
                myAlbumTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherTab.setTextColor(selectedTextColor);
            }
        }
        if (isPickMode()) {
            if (!isPickToCollageMode()) {
                titleView.setText(R.string.p1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionDialog != null && subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_CODE_PREVIEW) {
            GalleryTab tab = tabs.get(currentTab);
            tab.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only an OK result with a non-null password byte array updates the private
                    // record; in every other case the old password stays.
                    byte[] password = data.getByteArrayExtra("password");
                    if (password != null) {
                        ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getPasswordRecord().setPassword(password);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RESET_PASSWORD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    // A successful reset turns verification off, stores any returned password and
                    // sets mode 0. Mode 0 is set even when the password array is absent.
                    tab.setNeedVerify(false);
                    byte[] password = data.getByteArrayExtra("password");
                    if (password != null) {
                        tab.getPasswordRecord().setPassword(password);
                    }
                    tab.setMode(0);
                }
            } else {
                // Any non-OK reset result turns verification back on and sets the state holder to
                // (1, 3).
                PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                tab.setNeedVerify(true);
                tab.getStateHolder().setState(1, 3);
            }
        } else if (requestCode == REQUEST_CODE_BACKUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String backupDir = data.getStringExtra(EXTRA_BACKUP_PATH);
                    if (!TextUtils.isEmpty(backupDir)) {
                        // A fixed suffix is appended to the chosen path before the backup starts;
                        // an empty or absent path does nothing.
                        backupToPath(backupDir + ".zcamerabackup");
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOVERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String recoveryDir = data.getStringExtra(EXTRA_RECOVERY_PATH);
                    if (!TextUtils.isEmpty(recoveryDir)) {
                        recoverFromPath(recoveryDir);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_COLLAGE) {
            // An OK result from collage or pick-to-edit closes the gallery as well, through
            // finish, which may show the exit ad first.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_PICK_TO_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    public boolean isEncryption() {
        return ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getPasswordRecord().isPasswordSet();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first hides a visible long-press tip. Otherwise the current tab may consume the
        // key, and only after that does the activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && hideLongPressTips()) {
            return true;
        } else if (tabs.get(currentTab).onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Creates the menu with this type when none exists yet; otherwise it only updates the existing
     * menu's type.
     */
    public void setMoreBtType(int type) {
        if (moreDialog != null) {
            moreDialog.setType(type);
        } else {
            getMoreDialog(type);
        }
    }

    public void resetPassword() {
        PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
        tab.startResetPassword(REQUEST_CODE_RESET_PASSWORD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logState("2");
    }

    /**
     * Same rules as updateTitleForMode for the other tab when its mode changes. position selects
     * the folder title.
     */
    public void changeUIForMode(int type, int position) {
        if (type == 0) {
            titleView.setText(R.string.mz);
            shareButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        } else if (type == 1) {
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            OtherGalleryTab otherGalleryTab = (OtherGalleryTab) tabs.get(TYPE_FRAGMENT_OTHER_GALLERY);
            titleView.setText(otherGalleryTab.getTitle(position));
        }
        if (isPickMode()) {
            if (!isPickToCollageMode()) {
                titleView.setText(R.string.p1);
            }
        }
    }

    /**
     * Built lazily by getMoreDialog and reused afterwards; onStart dismisses it if it is showing.
     */
    private MoreMenuDialog moreDialog;

    /**
     * The dialog and its listener are built once, so type matters only on the first call; later
     * changes go through setMoreBtType. The password and extra items are matched by identity, the
     * other three by view id. Every branch dismisses the dialog.
     */
    public MoreMenuDialog getMoreDialog(int type) {
        if (moreDialog == null) {
            moreDialog = new MoreMenuDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == moreDialog.getModifyPasswordItem()) {
                        PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                        tab.startPasswordActivity(REQUEST_CODE_MODIFY_PASSWORD);
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_click_modify_pwd");
                    } else if (v == moreDialog.getForgetPasswordItem()) {
                        PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                        tab.forgetPassword();
                        moreDialog.dismiss();
                    } else if (v == moreDialog.getExtraItem()) {
                        moreDialog.onExtraItemClick();
                        moreDialog.dismiss();
                    } else if (v.getId() == R.id.a6y) {
                        Intent intent = new Intent(GalleryActivity.this, AppLockActivity.class);
                        startActivity(intent);
                        moreDialog.dismiss();
                        EventTracker.logEventWithValue("custom_g_cli_applock", "" + currentTab);
                    } else if (v.getId() == R.id.a6z) {
                        showBackupConfirm();
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_cli_g_bkup");
                    } else if (v.getId() == R.id.a70) {
                        showRecoveryDialog();
                        moreDialog.dismiss();
                        EventTracker.logEvent("custom_cli_g_rst");
                    }
                }
            }, type);
        }
        return moreDialog;
    }

    /**
     * A null uri calls back with null at once and starts no task. Otherwise the shared progress
     * dialog is shown, EncryptedImageSaver decrypts on AsyncTask.executor, and the callback
     * receives the file on the main thread after the dialog closes.
     */
    public void decryptImage(final Uri uri, final DecryptCallback callback, final boolean isPicked) {
        if (uri == null) {
            if (callback != null)
                callback.onDecrypted(null);
            return;
        }
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built once with a custom view. setContentView runs after show
                // because the dialog installs its own layout when it is first shown, and that
                // layout would otherwise replace the custom view. Later calls re-show the same
                // dialog, dismissing it first if it is still up.
                if (decryptDialog == null) {
                    View view = getLayoutInflater().inflate(R.layout.hr, null, false);
                    decryptDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_TRADITIONAL);
                    decryptDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    decryptDialog.setCancelable(true);
                    decryptDialog.setCanceledOnTouchOutside(false);
                    decryptDialog.show();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    decryptDialog.setContentView(view, params);
                } else {
                    if (decryptDialog.isShowing()) {
                        decryptDialog.dismiss();
                    }
                    decryptDialog.show();
                }
            }

            @Override
            protected File doInBackground(Void... params) {
                return EncryptedImageSaver.decryptToFile(GalleryActivity.this, uri, isPicked);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (decryptDialog.isShowing()) {
                    decryptDialog.dismiss();
                }
                if (callback != null) {
                    callback.onDecrypted(file);
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Checked items minus checked videos, as last reported by the tab. With 5 checked and 2 videos
     * it returns 3.
     */
    public int getCheckedImageNum() {
        return checkedTotal - checkedVideoCount;
    }

    public int getCheckedVideoNum() {
        return checkedVideoCount;
    }

    private int checkedVideoCount = 0;
    private int checkedTotal = 0;

    /**
     * Counts finished steps. Backup and recovery subclass it inside doInBackground so that each
     * new count is published as dialog progress.
     */
    public static abstract class ProgressCounter {
        public int count = 0;

        public void increment() {
            count++;
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // Repaints the banner and both panels with the primary colour and makes the emphasis
        // colour the selected tab-label colour; updateTitleForMode then reapplies the label
        // colours.
        int color = getPrimaryColor();
        selectedTextColor = getEmphasisColor();

        selectBanner.setBackgroundColor(color);
        topPanel.setBackgroundColor(color);
        selectTopPanel.setBackgroundColor(color);

        indicatorView.setBackgroundColor(selectedTextColor);
        updateTitleForMode(currentTab);
    }

    /**
     * Reapplies every themed drawable and colour to the views found in initViews, including each
     * collage thumbnail's close icon, which is found by its tag. The two tab-label colours are
     * reloaded before updateTitleForMode uses them.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg, R.drawable.primary_color));
        selectTopPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        int themeColor = getThemeColor(R.color.top_panel_title_color, R.color.default_color);
        titleView.setTextColor(themeColor);
        photoButton.setImageDrawable(getThemeDrawable(R.drawable.photo_icon));
        photoButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        duplicateButton.setImageDrawable(getThemeDrawable(R.drawable.duplicate_photo_icon));
        duplicateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        moreButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        shareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
        shareButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        deleteButton.setImageDrawable(getThemeDrawable(R.drawable.delete_icon));
        deleteButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));

        moveButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        selectButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        checkedCountText.setTextColor(themeColor);
        superscriptIcon.setImageDrawable(getThemeDrawable(R.drawable.gallery_checked_top_panel_superscript));

        selectBanner.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_select_banner_bg, R.drawable.primary_color));
        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color, R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);
        indicatorView.setBackgroundColor(getThemeColor(R.color.gallery_select_banner_indicator_color, R.color.accent_color));

        collageBottomBar.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_bottom_banner_bg));
        collageCountText.setTextColor(getThemeColor(R.color.gallery_collage_bottom_banner_text_color));
        collageStartButton.setTextColor(getThemeColor(R.color.gallery_collage_start_text_color));
        collageStartButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_start_selector));
        int count = collageContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = collageContainer.getChildAt(i);
            ImageView closeButton = v.findViewWithTag("close");
            closeButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
        }
        updateTitleForMode(currentTab);
    }

    /**
     * Copies the private box's temp and cache folders into destDir on AsyncTask.executor behind a
     * non-cancelable horizontal progress dialog. The max is the private tab's count but at least
     * 1, so an empty box still gives a valid bar: 0 items give max 1 and 40 give 40. The label
     * passed to copyFiles ends in '#' and that max. A failed copy deletes destDir.
     */
    private void backupToPath(final String destDir) {
        int imageCount = ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getCount();
        final int max = Math.max(imageCount, 1);
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Backup and recovery share this dialog, so the title, max and progress are set
                // again on every run.
                if (backupDialog == null) {
                    backupDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    backupDialog.setCancelable(false);
                    backupDialog.setCanceledOnTouchOutside(false);
                    backupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    backupDialog.setTitle(R.string.l0);
                    backupDialog.setMax(max);
                    backupDialog.show();
                    backupDialog.setProgress(0);
                } else {
                    if (backupDialog.isShowing()) {
                        backupDialog.dismiss();
                    }
                    backupDialog.setTitle(R.string.l0);
                    backupDialog.setMax(max);
                    backupDialog.show();
                    backupDialog.setProgress(0);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Each value comes from one increment call on the counter, as FileUtils reports
                // progress.
                backupDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };
                String[] srcDirs = {
                        EncryptedImageSaver.tempDirPath, GalleryPaths.cacheDirPath
                };
                boolean result = FileUtils.copyFiles(srcDirs, destDir, counter, "ZCamera#" + max);
                if (!result) {
                    FolderUtils.deletePath(destDir);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (backupDialog.isShowing()) {
                    backupDialog.dismiss();
                }
                if (result) {
                    EventTracker.logEvent("custom_cli_g_bkup_s");
                    Toast.makeText(GalleryActivity.this, R.string.gal_backup_done, Toast.LENGTH_SHORT).show();
                } else {
                    EventTracker.logEvent("custom_cli_g_bkup_f");
                    Toast.makeText(GalleryActivity.this, R.string.gal_backup_failed, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Takes the progress max from the file key by parsing the text after the first '#' as an
     * integer. A key ending in "#25" gives a max of 25. With no '#', an empty key, or text that
     * does not parse, the max stays 1.
     */
    private void recoverFromPath(final String srcDir) {
        int max = 1;
        String fileName = PathUtils.getFileKey(srcDir);
        if (!TextUtils.isEmpty(fileName)) {
            int hashIndex = fileName.indexOf('#');
            if (hashIndex != -1) {
                try {
                    String maxStr = fileName.substring(hashIndex + 1, fileName.length());
                    max = Integer.valueOf(maxStr);
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
        final int finalMax = max;
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (backupDialog == null) {
                    backupDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    backupDialog.setCancelable(false);
                    backupDialog.setCanceledOnTouchOutside(false);
                    backupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    backupDialog.setTitle(R.string.l1);
                    backupDialog.setMax(finalMax);
                    backupDialog.show();
                    backupDialog.setProgress(0);
                } else {
                    if (backupDialog.isShowing()) {
                        backupDialog.dismiss();
                    }
                    backupDialog.setTitle(R.string.l1);
                    backupDialog.setMax(finalMax);
                    backupDialog.show();
                    backupDialog.setProgress(0);
                }
                // The password store's reference is released for the duration of the run and
                // acquired again in onPostExecute whatever the result, so the two calls stay
                // paired.
                PasswordStore.getInstance().getRefCounter().releaseReference();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                backupDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };
                // The backup is first copied into the private folder. On success the old temp and
                // cache folders are deleted, the copy is moved into the media folder and the
                // private folder is emptied. On failure only the private folder is emptied, so the
                // existing temp and cache data remain.
                boolean result = FileUtils.copyFolder(srcDir, EncryptedImageSaver.privateDirPath, counter);
                if (result) {
                    FolderUtils.deleteFolder(new File(EncryptedImageSaver.tempDirPath));
                    FolderUtils.deleteFolder(new File(GalleryPaths.cacheDirPath));
                    FolderUtils.moveFolder(EncryptedImageSaver.privateDirPath, EncryptedImageSaver.mediaDirPath);
                    FolderUtils.cleanFolder(EncryptedImageSaver.privateDirPath);
                } else {
                    FolderUtils.cleanFolder(EncryptedImageSaver.privateDirPath);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (backupDialog.isShowing()) {
                    backupDialog.dismiss();
                }
                PasswordStore.getInstance().getRefCounter().acquireReference();
                if (result) {
                    // On success the private tab reloads and takes the store's current record when
                    // there is one, and a broadcast announces a password update to any listeners.
                    PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    tab.setNeedRefresh(true);
                    tab.onShow();
                    PasswordRecord record = PasswordStore.getInstance().getRecord();
                    if (record != null) {
                        tab.setPasswordRecord(record);
                    }
                    Intent i = new Intent("com.talsabex.camera.update.password_action");
                    CameraApp.getApplication().sendBroadcast(i);
                    EventTracker.logEvent("custom_cli_g_rst_s");
                    Toast.makeText(GalleryActivity.this, R.string.or, Toast.LENGTH_SHORT).show();
                } else {
                    EventTracker.logEvent("custom_cli_g_rst_f");
                    Toast.makeText(GalleryActivity.this, R.string.op, Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Built once and reused. Confirming saves the private tab state and opens the folder picker in
     * MODE_BACKUP; the result returns as REQUEST_CODE_BACKUP.
     */
    private void showBackupConfirm() {
        if (backupConfirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sd);
            builder.setMessage(R.string.gal_backup_message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    tab.saveState();
                    Intent i = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    i.putExtra(FolderSelectActivity.EXTRA_MODE, FolderSelectActivity.MODE_BACKUP);
                    startActivityForResult(i, GalleryActivity.REQUEST_CODE_BACKUP);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            backupConfirmDialog = builder.create();
            backupConfirmDialog.setCanceledOnTouchOutside(false);
            backupConfirmDialog.show();
        } else {
            backupConfirmDialog.show();
        }
    }

    /**
     * Same pattern as the backup confirm, with picker mode MODE_RECOVERY and REQUEST_CODE_RECOVERY.
     */
    public void showRecoveryDialog() {
        if (recoveryConfirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.sd);
            builder.setMessage(R.string.oq);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrivateGalleryTab tab = (PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    tab.saveState();
                    Intent i = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    i.putExtra(FolderSelectActivity.EXTRA_MODE, FolderSelectActivity.MODE_RECOVERY);
                    startActivityForResult(i, GalleryActivity.REQUEST_CODE_RECOVERY);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            recoveryConfirmDialog = builder.create();
            recoveryConfirmDialog.setCanceledOnTouchOutside(false);
            recoveryConfirmDialog.show();
        } else {
            recoveryConfirmDialog.show();
        }
    }

    /**
     * Turns a thumbnail list into a grouped grid. data alternates a DateHeader with one or more
     * row lists of at most lineCount items, and groupData receives each header key with its item
     * count. dateGroup is reset to now and stands for today. The phases run today, yesterday, the
     * last week by day, then by month, and each item is compared only with the current phase's
     * date, so the list must already be ordered newest first. An empty list returns an empty
     * result and leaves groupData untouched.
     */
    public ArrayList<Object> uniformData(ArrayList<ThumbnailBean> thumbnailList, HashMap<String, Integer> groupData, DateGroup dateGroup, final int lineCount) {
        ArrayList<Object> data = new ArrayList<Object>();
        int total = thumbnailList.size();
        if (total != 0) {
            ThumbnailBean firstThumbnail = thumbnailList.get(0);
            DateGroup firstDateGroup = new DateGroup(firstThumbnail.getDate());
            dateGroup.setTime(System.currentTimeMillis());
            // The same clock time yesterday; only its day is compared.
            DateGroup yestDateGroup = new DateGroup(dateGroup.getTime() - DateUtils.DAY_IN_MILLIS);
            boolean hasToday = false;
            boolean hasYesterday = false;
            boolean hasWeek = false;
            boolean todayIsLast = false;
            // The first item alone decides the opening header and which phase runs first; a first
            // item older than a week goes straight to the month phase.
            if (firstDateGroup.isSameDay(dateGroup)) {
                data.add(new DateHeader(todayKey, TODAY_KEY));
                hasToday = true;
            } else if (firstDateGroup.isSameDay(yestDateGroup)) {
                data.add(new DateHeader(yesterdayKey, YESTERDAY_KEY));
                hasYesterday = true;
            } else if (firstDateGroup.isWithinDays(dateGroup, 7)) {
                data.add(new DateHeader(firstDateGroup.getWeekLabel()));
                hasWeek = true;
            } else if (firstDateGroup.isSameMonth(dateGroup)) {
                data.add(new DateHeader(monthKey, MONTH_KEY));
            } else {
                data.add(new DateHeader(firstDateGroup.getDateLabel()));
            }
            ArrayList<ThumbnailBean> groupRow = new ArrayList<ThumbnailBean>();
            data.add(groupRow);
            groupRow.add(firstThumbnail);
            // positionIndex is the next unread item, groupNum counts items under the current
            // header, and rowCount counts items in the current row. All start at 1 because the first
            // item is already placed.
            int positionIndex = 1;
            int groupNum = 1;
            int rowCount = 1;
            DateGroup todayEndGroup = firstDateGroup;

            // Items taken today
            if (hasToday) {
                // Example with lineCount 3, four items from today and then two from yesterday.
                // This loop builds the rows [t0 t1 t2] and [t3], stores 4 under TODAY_KEY and
                // opens the yesterday header with y0. The yesterday loop then adds y1, runs out of
                // items and stores 2.
                while (true) {
                    if (positionIndex >= total) {
                        todayEndGroup = firstDateGroup;
                        break;
                    }
                    todayEndGroup = new DateGroup(thumbnailList.get(positionIndex).getDate());
                    if (todayEndGroup.isSameDay(dateGroup)) {
                        // A row fills up to lineCount, and the next item opens a new row. rowCount
                        // is set to 0 and then incremented, so it counts that item as 1. Example
                        // with lineCount 3: items 1 to 3 share a row, and item 4 starts row two.
                        if (rowCount < lineCount) {
                            groupRow.add(thumbnailList.get(positionIndex));
                        } else {
                            groupRow = new ArrayList<ThumbnailBean>();
                            rowCount = 0;
                            data.add(groupRow);
                            groupRow.add(thumbnailList.get(positionIndex));
                        }
                        groupNum++;
                        positionIndex++;
                        rowCount++;
                        continue;
                    }
                    // The first item not from today closes the today group. Its header is chosen
                    // here and it becomes the first item of the next group, so the next phase
                    // starts with groupNum and rowCount at 1.
                    groupData.put(TODAY_KEY, groupNum);
                    if (todayEndGroup.isSameDay(yestDateGroup)) {
                        hasYesterday = true;
                        data.add(new DateHeader(yesterdayKey, YESTERDAY_KEY));
                    } else if (todayEndGroup.isWithinDays(dateGroup, 7)) {
                        hasWeek = true;
                        data.add(new DateHeader(todayEndGroup.getWeekLabel()));
                    } else if (todayEndGroup.isSameMonth(dateGroup)) {
                        data.add(new DateHeader(monthKey, MONTH_KEY));
                    } else {
                        data.add(new DateHeader(todayEndGroup.getDateLabel()));
                    }
                    groupRow = new ArrayList<ThumbnailBean>();
                    data.add(groupRow);
                    groupRow.add(thumbnailList.get(positionIndex));
                    groupNum = 1;
                    positionIndex++;
                    rowCount = 1;
                    break;
                }
                // A missing TODAY_KEY entry means the list ran out inside today's group. The count
                // is stored here, and todayIsLast stops every later phase.
                if (groupData.get(TODAY_KEY) == null) {
                    groupData.put(TODAY_KEY, groupNum);
                    todayIsLast = true;
                    groupNum = 0;
                }
            }

            // Items taken yesterday
            boolean yesterdayIsLast = false;
            // lastGroupDate carries the date of the item that opened the current group into the
            // week and month phases.
            DateGroup lastGroupDate = todayEndGroup;
            if (hasYesterday) {
                while (true) {
                    if (positionIndex >= total) {
                        lastGroupDate = todayEndGroup;
                        break;
                    }
                    lastGroupDate = new DateGroup(thumbnailList.get(positionIndex).getDate());
                    if (lastGroupDate.isSameDay(yestDateGroup)) {
                        if (rowCount < lineCount) {
                            groupRow.add(thumbnailList.get(positionIndex));
                        } else {
                            groupRow = new ArrayList<ThumbnailBean>();
                            rowCount = 0;
                            data.add(groupRow);
                            groupRow.add(thumbnailList.get(positionIndex));
                        }
                        rowCount++;
                        groupNum++;
                        positionIndex++;
                        continue;
                    }
                    groupData.put(YESTERDAY_KEY, groupNum);
                    if (lastGroupDate.isWithinDays(dateGroup, 7)) {
                        hasWeek = true;
                        data.add(new DateHeader(lastGroupDate.getWeekLabel()));
                    } else if (lastGroupDate.isSameMonth(dateGroup)) {
                        data.add(new DateHeader(monthKey, MONTH_KEY));
                    } else {
                        data.add(new DateHeader(lastGroupDate.getDateLabel()));
                    }
                    groupRow = new ArrayList<ThumbnailBean>();
                    data.add(groupRow);
                    groupRow.add(thumbnailList.get(positionIndex));
                    groupNum = 1;
                    positionIndex++;
                    rowCount = 1;
                    break;
                }
                if (groupData.get(YESTERDAY_KEY) == null) {
                    groupData.put(YESTERDAY_KEY, groupNum);
                    groupNum = 0;
                    yesterdayIsLast = true;
                }
            }

            // Items taken within the last week, grouped by day
            boolean weekIsLast = false;
            // Skipped when yesterday used up the list. hasWeek is set by whichever earlier step
            // opened a week header.
            if (!yesterdayIsLast && hasWeek) {
                while (true) {
                    DateGroup imageDate;
                    if (positionIndex < total) {
                        imageDate = new DateGroup(thumbnailList.get(positionIndex).getDate());
                        if (imageDate.isSameDay(lastGroupDate)) {
                            if (rowCount < lineCount) {
                                groupRow.add(thumbnailList.get(positionIndex));
                            } else {
                                groupRow = new ArrayList<ThumbnailBean>();
                                rowCount = 0;
                                data.add(groupRow);
                                groupRow.add(thumbnailList.get(positionIndex));
                            }
                            rowCount++;
                            groupNum++;
                            positionIndex++;
                            continue;
                        }
                        // Each new day inside the week stores the finished day's count under its
                        // week label, opens a header for the new day and loops again.
                        groupData.put(lastGroupDate.getWeekLabel(), groupNum);
                        if (imageDate.isWithinDays(dateGroup, 7)) {
                            data.add(new DateHeader(imageDate.getWeekLabel()));
                            groupRow = new ArrayList<ThumbnailBean>();
                            data.add(groupRow);
                            groupRow.add(thumbnailList.get(positionIndex));
                            rowCount = 1;
                            groupNum = 1;
                            lastGroupDate = imageDate;
                            positionIndex++;
                            continue;
                        }
                        // An item older than the week opens a month or date header and leaves the
                        // loop without setting weekIsLast, so the month phase continues from this
                        // item.
                        if (imageDate.isSameMonth(dateGroup)) {
                            data.add(new DateHeader(monthKey, MONTH_KEY));
                        } else {
                            data.add(new DateHeader(imageDate.getDateLabel()));
                        }
                        groupRow = new ArrayList<ThumbnailBean>();
                        data.add(groupRow);
                        groupRow.add(thumbnailList.get(positionIndex));
                        rowCount = 1;
                        positionIndex++;
                        groupNum = 1;
                    } else {
                        // Running out of items inside the week stores the last day's count and
                        // stops the month phase.
                        imageDate = lastGroupDate;
                        weekIsLast = true;
                    }
                    if (weekIsLast) {
                        groupData.put(imageDate.getWeekLabel(), groupNum);
                        rowCount = 0;
                        groupNum = 0;
                    }
                    lastGroupDate = imageDate;
                    break;
                }
            }

            // Remaining items, grouped by month
            if (!todayIsLast && !yesterdayIsLast && !weekIsLast) {
                while (positionIndex < total) {
                    DateGroup imageDate = new DateGroup(thumbnailList.get(positionIndex).getDate());
                    // Items in the same month as the previous item share a group. A new month
                    // stores the finished count, using MONTH_KEY only for the current month, and
                    // opens a header with the new item's date label.
                    if (imageDate.isSameMonth(lastGroupDate)) {
                        if (rowCount < lineCount) {
                            groupRow.add(thumbnailList.get(positionIndex));
                        } else {
                            groupRow = new ArrayList<ThumbnailBean>();
                            data.add(groupRow);
                            groupRow.add(thumbnailList.get(positionIndex));
                            rowCount = 0;
                        }
                        rowCount++;
                        groupNum++;
                    } else {
                        if (lastGroupDate.isSameMonth(dateGroup)) {
                            groupData.put(MONTH_KEY, groupNum);
                        } else {
                            groupData.put(lastGroupDate.getDateLabel(), groupNum);
                        }
                        data.add(new DateHeader(imageDate.getDateLabel()));
                        groupRow = new ArrayList<ThumbnailBean>();
                        data.add(groupRow);
                        groupRow.add(thumbnailList.get(positionIndex));
                        rowCount = 1;
                        groupNum = 1;
                    }
                    positionIndex++;
                    lastGroupDate = imageDate;
                }

                // Stores the count of the last open group, under MONTH_KEY when that group is in
                // the current month.
                if (lastGroupDate.isSameMonth(dateGroup)) {
                    groupData.put(MONTH_KEY, groupNum);
                } else {
                    groupData.put(lastGroupDate.getDateLabel(), groupNum);
                }
            }
        }
        return data;
    }

    /**
     * Saves the private tab's state, as startImagePreviewActivity and the backup and recovery
     * confirms also do before they open another activity.
     */
    public void setIsStartActivity() {
        ((PrivateGalleryTab) tabs.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).saveState();
    }

    /**
     * Returns 0 when there is no intent or when the extra is absent.
     */
    public int getTopicIdFromIntent() {
        Intent intent = getIntent();
        return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0) : 0;
    }

    /**
     * Allows up to 9 items: with 8 already added the 9th is accepted, and a 10th only shows the
     * limit toast. The duplicate check is optional and relies on BitmapBean equality through
     * contains. Each item is a RelativeLayout tagged with its bean, holding the thumbnail and a
     * close icon, and the count label is refreshed on every add and removal.
     */
    public void addCollageBitmap(final ThumbnailBean thumbnailBean, boolean checkDuplicate) {
        if (collageBitmaps.size() < 9) {
            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.mUri = thumbnailBean.getUri();
            bitmapBean.mType = thumbnailBean.getType();
            bitmapBean.mPath = thumbnailBean.getPath();
            bitmapBean.mDegree = thumbnailBean.getDegree();
            if (checkDuplicate && collageBitmaps.contains(bitmapBean)) {
                Toast.makeText(CameraApp.getApplication(), R.string.qg, Toast.LENGTH_SHORT).show();
            } else {
                collageBitmaps.add(bitmapBean);
                collageCountText.setText(getString(R.string.p0, collageBitmaps.size()));
                RelativeLayout imageContainer = new RelativeLayout(this);
                imageContainer.setTag(bitmapBean);
                final int size = getResources().getDimensionPixelSize(R.dimen.fb);
                final int closeButtonSize = getResources().getDimensionPixelSize(R.dimen.fc);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(size, size);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is offset by half the close button's size at the top and left, so
                // the close icon at the container's top-left corner overlaps the thumbnail's
                // corner.
                containerParams.topMargin = closeButtonSize / 2;
                containerParams.leftMargin = closeButtonSize / 2;
                imageContainer.addView(imageView, containerParams);
                ImageCacheManager.getInstance().displayThumbnail(bitmapBean.mPath, bitmapBean.mDegree, imageView, true);
                ImageView closeButton = new ImageView(this);
                // The "close" tag lets onThemeChanged find this icon again when it re-themes the
                // bar.
                closeButton.setTag("close");
                closeButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
                containerParams = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                imageContainer.addView(closeButton, containerParams);
                // Tapping either the thumbnail or the close icon removes both the bean stored as
                // the container's tag and the container itself.
                View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        collageBitmaps.remove(parent.getTag());
                        collageContainer.removeView(parent);
                        collageCountText.setText(getString(R.string.p0, collageBitmaps.size()));
                    }
                };
                imageView.setOnClickListener(closeButtonClickListener);
                closeButton.setOnClickListener(closeButtonClickListener);
                final int itemSize = getResources().getDimensionPixelSize(R.dimen.fe);
                final int containerHeight = getResources().getDimensionPixelSize(R.dimen.fd);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, containerHeight);
                collageContainer.addView(imageContainer, params);
                // Posted so that the scroll runs after the new child has been laid out and the
                // scroll view knows its new width.
                collageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        collageScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
        } else {
            Toast.makeText(CameraApp.getApplication(), R.string.gal_collage_limit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Intercepts every finish. While an exit ad is loaded and not yet shown, the first call shows
     * it instead of closing. Closing the ad calls finish again; exitAdShown is then true, so the
     * activity really finishes. An ad that is no longer loaded shows nothing and leaves
     * exitAdShown false, so the activity finishes at once.
     */
    @Override
    public void finish() {
        // 判断有没有广告，没有就直接finish()
        if (exitAdLoaded && !exitAdShown) {
            showExitAd();
            if (!exitAdShown) {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * Runs from onStart only when this activity is the task root, and does nothing while a request
     * is running. With an ad already loaded, it calls showIfLoaded on the first wrapper whose ad
     * still reports loaded. Only when that call returns true are all wrappers released and a new
     * ad requested; otherwise the loaded ad is kept for finish(). Without a loaded ad it requests
     * one.
     */
    private void loadExitAdIfNeeded() {
        if (!isTaskRoot()) {
            return;
        }
        if (adLoading) {
            return;
        }
        if (exitAdLoaded) {
            boolean isShowSuccess = false;
            if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
                isShowSuccess = nativeAdWrapper.showIfLoaded();
            } else if (interstitialAdWrapper != null && interstitialAdWrapper.getInterstitialAd().isAdLoaded()) {
                isShowSuccess = interstitialAdWrapper.showIfLoaded();
            } else if (admobAdWrapper != null && admobAdWrapper.getAdmobAd().isLoaded()) {
                isShowSuccess = admobAdWrapper.showIfLoaded();
            }
            if (isShowSuccess) {
                if (nativeAdWrapper != null) {
                    nativeAdWrapper.release();
                }
                if (interstitialAdWrapper != null) {
                    interstitialAdWrapper.release();
                }
                nativeAdWrapper = null;
                interstitialAdWrapper = null;
                admobAdWrapper = null;
                loadAd();
            }
        } else {
            loadAd();
        }
    }

    /**
     * Clears exitAdLoaded and marks a request as running before sending it. Only a result with ad
     * type 2 is used, and it takes the first wrapper in the list. The ad object's class picks the
     * wrapper, and exitAdLoaded is set only if that ad reports it is loaded.
     */
    public void loadAd() {
        exitAdLoaded = false;
        adLoading = true;
        AdLoader.getInstance().loadAd(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isSuccess, final AdModuleInfoBean adModuleInfoBean) {
                // adLoading is cleared on every completed info request, before the type check, so
                // a rejected result still allows the next request.
                setIsLoading(false);
                if (adModuleInfoBean == null || adModuleInfoBean.getAdType() != 2) {
                    return;
                }
                final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                adModuleItem = adModuleInfoBean.getModuleDataItemBean();
                if (sdkAdSourceAdInfoBean != null) {
                    List<SdkAdSourceAdWrapper> adWrapperList = sdkAdSourceAdInfoBean.getAdViewList();
                    adWrapper = adWrapperList.get(0);
                    Object object = adWrapper.getAdObject();
                    if (object instanceof NativeAd) {
                        nativeAdWrapper = new NativeAdWrapper((NativeAd) object);
                        if (nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
                            exitAdLoaded = true;
                            if (DebugLog.isEnabled()) {
                                DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB Native广告加载成功" + nativeAdWrapper.getNativeAd().getId());
                            }
                        }
                    } else if (object instanceof com.facebook.ads.InterstitialAd) {
                        interstitialAdWrapper = new InterstitialAdWrapper((com.facebook.ads.InterstitialAd) object);
                        if (interstitialAdWrapper.getInterstitialAd() != null && interstitialAdWrapper.getInterstitialAd().isAdLoaded()) {
                            exitAdLoaded = true;
                            if (DebugLog.isEnabled()) {
                                DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB全屏广告加载成功");
                            }
                        }
                    } else if (object instanceof com.google.android.gms.ads.InterstitialAd) {
                        admobAdWrapper = new AdmobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) object);
                        if (admobAdWrapper.getAdmobAd() != null && admobAdWrapper.getAdmobAd().isLoaded()) {
                            exitAdLoaded = true;
                            if (DebugLog.isEnabled()) {
                                DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位Admob全屏广告加载成功" + admobAdWrapper.getAdmobAd().getAdUnitId());
                            }
                        }

                    }

                }

            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            }

            @Override
            public void onAdFail(int i) {
                setIsLoading(false);
            }

            @Override
            public void onAdShowed(Object o) {

            }

            @Override
            public void onAdClicked(Object o) {
                // Click statistics are sent only when both the wrapper and the module item exist,
                // and any exception from the call is swallowed.
                try {
                    if (adWrapper != null && adModuleItem != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.GALLERY_EXIT);
                    }
                } catch (Exception e) {
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位SDK广告onAdClicked()");
                }
            }

            @Override
            public void onAdClosed(Object o) {
                // Closing an interstitial finishes the activity on the UI thread. exitAdShown is
                // already true at that point, so finish() really closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GalleryActivity.this.finish();
                    }
                });
            }
        }, new AdRequestParams());
    }

    /**
     * Writes the flag through runOnUiThread, so it changes on the main thread, where onStart reads
     * it.
     */
    public void setIsLoading(boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adLoading = isLoading;
            }
        });
    }

    /**
     * Does nothing while the activity is finishing or after one showing. It tries the native ad,
     * then the two interstitials, and sets exitAdShown before showing the first one still loaded.
     * If none is loaded the flag stays false, and finish() closes the activity.
     */
    private void showExitAd() {
        if (isFinishing()) {
            return;
        }
        if (exitAdShown) {
            return;
        }
        if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
            exitAdShown = true;
            if (adDialog == null) {
                // The native ad dialog fills the screen and is reused. Dismissing it by any means,
                // including the close view, calls finish again, which now closes. setContentView
                // follows show because the dialog installs its own layout when it is first shown.
                adDialog = new android.app.AlertDialog.Builder(this, R.style.f7).create();
                adDialog.setCancelable(true);
                adDialog.setCanceledOnTouchOutside(false);
                adDialog.show();
                adDialog.setContentView(R.layout.cl);
                final Window window = adDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ImageUtils.screenWidth;
                params.height = ImageUtils.screenHeight;
                window.setAttributes(params);
                adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GalleryActivity.this.finish();
                    }
                });
                window.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog.dismiss();

                    }
                });
                fillAdView(window);

            } else {
                adDialog.show();
                fillAdView(adDialog.getWindow());
            }
            if (adWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.GALLERY_EXIT);
            }
        } else if (interstitialAdWrapper != null && interstitialAdWrapper.getInterstitialAd().isAdLoaded()) {
            exitAdShown = true;
            interstitialAdWrapper.getInterstitialAd().show();
            if (adWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.GALLERY_EXIT);
            }
        } else if (admobAdWrapper != null && admobAdWrapper.getAdmobAd().isLoaded()) {
            exitAdShown = true;
            admobAdWrapper.getAdmobAd().show();
            if (adWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdPlacement.GALLERY_EXIT);
            }
        }
    }

    /**
     * Binds the native ad's icon URL (null when it has no icon), title, body, media and
     * call-to-action text into the dialog window, then registers one container view from the
     * window for the ad's interaction handling.
     */
    private void fillAdView(Window window) {
        KPNetworkImageView adIcon;
        TextView adTitle;
        TextView adBody;
        MediaView adImageView;
        Button adDownloadButton;
        adIcon = window.findViewById(R.id.ad_icon);
        adTitle = window.findViewById(R.id.ad_title);
        adBody = window.findViewById(R.id.ad_context);
        adImageView = window.findViewById(R.id.ad_cormImage);
        adDownloadButton = window.findViewById(R.id.ad_download);
        NativeAd nativeAd = nativeAdWrapper.getNativeAd();
        final NativeAd.Image adIconImage = nativeAd.getAdIcon();
        adIcon.setImageUrl(adIconImage != null ? adIconImage.getUrl() : null);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adImageView.setNativeAd(nativeAd);
        adDownloadButton.setText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(window.findViewById(R.id.rc));
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    public int getEditFunctionId() {
        return editFunctionId;
    }

    private ImageViewAnimator imageViewAnimator;

    /**
     * Tells the item's parent not to intercept touches and turns off pager swiping, so the press
     * stays with the preview until hideImageView undoes both. The animator is created on first
     * use, and private-tab previews pass true for encryption.
     */
    public void showImageView(ViewGroup viewGroup, GalleryItem galleryItem, ThumbnailBean thumbnailBean, RectF rectF, Bitmap bitmap) {
        if (imageViewAnimator == null) {
            imageViewAnimator = new ImageViewAnimator();
        }
        ViewParent parent = galleryItem.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        viewPager.setCanScroll(false);
        boolean isEncryption = getType() == TYPE_FRAGMENT_PRIVATE_GALLERY;
        imageViewAnimator.start(this, viewGroup, galleryItem, thumbnailBean, rectF, bitmap, null, isEncryption, false);
    }

    public void hideImageView(GalleryItem galleryItem) {
        ViewParent parent = galleryItem.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        viewPager.setCanScroll(true);
        if (imageViewAnimator != null) {
            imageViewAnimator.stop();
        }
    }

    private View longPressTipView;

    /**
     * Adds the tip over the whole root layout on the first call only, and a tap hides it. Later
     * calls do nothing, even after the tip has been hidden.
     */
    public void showLongPressPreviewTips() {
        if (longPressTipView == null) {
            longPressTipView = getLayoutInflater().inflate(R.layout.fm, null, false);
            GifImageView imageView = longPressTipView.findViewById(com.hp.mss.hpprint.R.id.image);
            imageView.setImageResource(R.drawable.long_press_preview_tip);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(longPressTipView, params);
            longPressTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    longPressTipView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns true only when it actually hid a visible tip, which lets onKeyUp consume that back
     * press.
     */
    public boolean hideLongPressTips() {
        if (longPressTipView != null) {
            if (longPressTipView.getVisibility() == View.VISIBLE) {
                longPressTipView.setVisibility(View.GONE);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Moves tabScrollTarget with the pager, one third of the screen width per page; scrollTo with
     * a negative x shifts the content right. On a 1080-pixel screen the rest positions are 0, -360
     * and -720 for tabs 0, 1 and 2. A lastOffset of -1 marks a fresh snap from scrollToTab.
     */
    class PageChangeHandler implements ViewPager.OnPageChangeListener {
        int currentPage = currentTab;
        boolean dragging = false;
        boolean scrolledLeft;

        int lastOffset;

        public PageChangeHandler() {
            // Created in initViews before currentTab is read from the intent, so it always starts
            // with scrolledLeft true and lastOffset 0.
            scrolledLeft = currentTab == TYPE_FRAGMENT_GALLERY;
            lastOffset = scrolledLeft ? 0 : ImageUtils.screenWidth;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, the direction comes from whether the pixel offset grew or shrank
            // since the previous call; just after a snap, lastOffset -1 skips that comparison
            // once.
            if (dragging) {
                if (lastOffset != -1) {
                    if (lastOffset > positionOffsetPixels) {
                        scrolledLeft = false;
                    } else if (lastOffset < positionOffsetPixels) {
                        scrolledLeft = true;
                    }
                }
            }

            // Just after a snap, movement is also skipped for one callback, and an offset of 0
            // leaves the target where it is. Example on a 1080-pixel screen, leaving tab 1 toward
            // tab 2 at offset 540: -360 - 180 = -540, halfway between the two rest positions.
            if (lastOffset != -1) {
                if (positionOffsetPixels != 0) {
                    if (currentPage == TYPE_FRAGMENT_GALLERY) {
                        tabScrollTarget.scrollTo(-positionOffsetPixels / 3, 0);
                    } else if (currentPage == TYPE_FRAGMENT_OTHER_GALLERY) {
                        if (scrolledLeft) {
                            if (position == TYPE_FRAGMENT_GALLERY) {
                                tabScrollTarget.scrollTo(-positionOffsetPixels / 3, 0);
                            } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                                tabScrollTarget.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                            }
                        } else {
                            if (position == TYPE_FRAGMENT_GALLERY) {
                                tabScrollTarget.scrollTo(-positionOffsetPixels / 3, 0);
                            } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                                tabScrollTarget.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                            }
                        }
                    } else if (currentPage == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                        tabScrollTarget.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                    }
                }
            }

            lastOffset = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            // showFragment sets currentTab before it moves the pager, so its own page change
            // arrives equal to currentTab and does not switch again; only swipes reach switchTab.
            if (position != currentTab) {
                currentPage = position;
                switchTab(currentPage);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                dragging = true;
            } else {
                dragging = false;
            }

            // When the pager comes to rest, the target snaps to currentTab's exact position, which
            // removes any rounding left by the integer division during the drag.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(currentTab);
            }
        }

        /**
         * Sets currentPage and places the target at 0, -w/3 or -2w/3 for tabs 0, 1 and 2, then
         * resets lastOffset to -1. Any other value changes nothing.
         */
        public void scrollToTab(int position) {
            if (position == TYPE_FRAGMENT_GALLERY) {
                currentPage = TYPE_FRAGMENT_GALLERY;
                tabScrollTarget.scrollTo(0, 0);
                lastOffset = -1;
            } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                currentPage = TYPE_FRAGMENT_OTHER_GALLERY;
                tabScrollTarget.scrollTo(-ImageUtils.screenWidth / 3, 0);
                lastOffset = -1;
            } else if (position == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                currentPage = TYPE_FRAGMENT_PRIVATE_GALLERY;
                tabScrollTarget.scrollTo(-ImageUtils.screenWidth * 2 / 3, 0);
                lastOffset = -1;
            }
        }
    }
}
