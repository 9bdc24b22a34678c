/*
 * Shows the details page of one store filter, either a picture-in-picture filter or a regular one,
 * and takes the user from locked, to unlocked, to downloaded, and back to the caller. The filter
 * arrives whole in the intent, or is fetched by map id through detailHandler, and bindFilterInfo
 * then fills the views and picks a GIF or a rendered preview. Unlocking goes through a share, a
 * rewarded video, a purchase or a timed ad dialog, and every path ends in onUnlockDone, which
 * persists the unlock and calls onDownloadClick. Download progress reaches updateViewProgress
 * through a DownLoadListener that is registered in onStart and removed in onStop, and
 * finishWithResult returns the chosen filter with result code 123.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;
import com.jb.zcamera.image.shareimage.ShareImageRenderer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mini.ygy.photo.four.R;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.ad.AdLoadRequest;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.common.ImageShareHelper;
import com.talsabex.camera.common.ShareCallback;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.facebooksdk.FacebookShareCallback;
import com.talsabex.camera.filterstore.FilterStatusHelper;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.cache.GifCache;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.filterstore.db.PipFilterStore;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.imageloade.KPNetworkRenderingView;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.filterstore.utils.ScreenUtils;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.coin.CoinPayHelper;
import com.talsabex.camera.store.util.PendingDrawableHolder;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.ShuffleView;
import com.talsabex.camera.utils.CountDownBase;
import com.talsabex.camera.utils.FeatureFlags;
import com.talsabex.camera.utils.ImagePicker;
import com.talsabex.camera.utils.MarketLauncher;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.talsabex.camera.vip.subscription.SubscriptionState;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FilterDetailsActivity extends CustomThemeActivity {
    /**
     * Declared for callers. No code in this class reads it.
     */
    public static final int DETAILS_DOWNLOADING_REQ = 1001;
    /**
     * Compared with Message.arg1 in ImageHandler. A message carrying this value completes the
     * unlock instead of loading a preview.
     */
    public static final int REFRESH_VIDEO_FINISH_CODE = 1002;
    /**
     * Entrance codes come from the launching intent and are passed through to the store analytics
     * events. They also decide, in finishWithResult, whether the image picker opens after the
     * result is returned.
     */
    private int storeEntrance;
    private int moreStoreEntrance;
    private int detailStoreEntrance;
    private DownloadListener downloadListener;
    private FilterDownloadManager downloadManager;
    /**
     * Both times are truncated to whole seconds by dateFormat. onResume compares them to decide
     * whether the user spent long enough away sharing.
     */
    private Date resumeTime;
    private Date lastPauseTime;
    private TextView titleText;
    private TextView nameText;
    private TextView countText;
    private LinearLayout unlockLayout;
    private RelativeLayout downloadLayout;
    private ProgressBar progressBar;
    private Button downloadButton;
    private LinearLayout tapHintLayout;
    private TextView buttonText;
    private ImageView shareIcon;
    ProgressDialog progressDialog;
    private Context context;
    private ImageView colorBlock;
    private KPNetworkRenderingView renderingView;
    private GifImageView gifView;
    private GifCache gifLoader;
    private android.support.v7.app.AlertDialog shareDialog;
    private ShuffleView balloonView;
    private NativeAd fbNativeAd;
    private InterstitialAd admobAd;
    private AdInfoBean sdkAdInfo;
    /**
     * True when the intent carried a complete FilterInfo. False when details were fetched by map
     * id, in which case finishToStore reopens the store on exit.
     */
    private boolean hasDirectInfo;
    private FilterInfo filterInfo;
    /**
     * Holds FilterConstants.RES_TYPE_LOCAL or RES_TYPE_ONLINE, or -1 from the intent default. It
     * chooses how bindFilterInfo loads the preview.
     */
    int resourceType;
    private SubscriptionDialog subscriptionHelper;
    private ImageShareHelper shareHelper;
    private Bitmap shareBitmap;
    private AdDelayTimer adDelayTimer;
    private AdCountdownTimer adCountdown;
    private AlertDialog fbAdDialog;
    private AlertDialog adInfoDialog;
    private AlertDialog promoDialog;
    private RelativeLayout contentLayout;
    private ProgressView loadingView;
    private boolean resumed;
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adDataItem;
    private FilterStatusHelper downloadStatusHelper;
    private CoinPayHelper videoAdHelper;
    private FilterActivityHelper resultHandler;
    /**
     * Round-tripping the current time through this pattern drops the milliseconds, so the pause
     * and resume times compare in whole seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before the layout is inflated, and initData runs before initClick
        // because initClick may bind the filter at once. Binding uses the handlers and listeners
        // that initData creates.
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.dj);
        initData();
        initView();
        initClick();
    }

    private void initData() {
        context = this;
        downloadListener = new DownLoadListener(this);
        downloadManager = FilterDownloadManager.getInstance();
        downloadStatusHelper = new FilterStatusHelper(this);
        facebookHelper = new FacebookHelper(this);
        callbackManager = facebookHelper.getCallbackManager();
        imageHandler = new ImageHandler(this);
        shareHelper = new ImageShareHelper(this);

        // Both listeners are static registrations that outlive the page, so onDestroy removes them
        // again.
        FilterActivityHelper.addPayListener(shareAdListener);
        CoinPayHelper.addVideoPayListener(videoAdCallback);
    }

    private void initView() {
        titleText = findViewById(R.id.uj);
        gifView = findViewById(R.id.tm);
        renderingView = findViewById(R.id.tl);
        tapHintLayout = findViewById(R.id.tz);
        unlockLayout = findViewById(R.id.ts);
        buttonText = findViewById(R.id.tt);
        downloadLayout = findViewById(R.id.tw);
        downloadButton = findViewById(R.id.ty);
        progressBar = findViewById(R.id.tx);
        // The download button text is set to size 21, the platform's default scaled-pixel unit.
        downloadButton.setTextSize(21);
        shareIcon = findViewById(R.id.tq);
        nameText = findViewById(R.id.tp);
        countText = findViewById(R.id.tr);
        colorBlock = findViewById(R.id.to);
        loadingView = findViewById(R.id.th);
        contentLayout = findViewById(R.id.ti);
    }

    private void initClick() {
        findViewById(R.id.tl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the rendered preview closes an open share panel. Returning false
                // lets the view still handle the touch itself.
                ignoreResume = false;
                shareHelper.dismiss();
                return false;
            }
        });
        findViewById(R.id.tu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key follow the same exit path: end the transition,
                // then reopen the store when the details came from a map id.
                ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                finishToStore();
            }
        });

        setupUnlockClick();

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        Intent intent = getIntent();
        filterInfo = (FilterInfo) intent.getSerializableExtra("extra_contentInfoBO");
        String mapId = intent.getStringExtra(StoreNavigator.EXTRA_MAP_ID);
        storeEntrance = intent.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1);
        moreStoreEntrance = intent.getIntExtra(StoreNavigator.EXTRA_MORE_STORE_ENTRANCE, -1);
        detailStoreEntrance = intent.getIntExtra(StoreNavigator.EXTRA_DETAIL_STORE_ENTRANCE, 0);
        boolean isPip = intent.getBooleanExtra("extra_type_is_pip", false);
        boolean isWecloudEnter = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        int pushType = intent.getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
        // A launch flagged extra_is_wecloud_enter overrides the detail entrance with 6, and push
        // type 1 overrides it with 12. Only these two launches log the store-enter event here.
        if (isWecloudEnter || pushType == 1) {
            if (isWecloudEnter) {
                detailStoreEntrance = 6;
            } else {
                detailStoreEntrance = 12;
            }
            EventTracker.logStoreEvent("n_store_enter_detail", null, String.valueOf(storeEntrance), isPip ? String.valueOf(4) : String.valueOf(1), String.valueOf(detailStoreEntrance), "-1", String.valueOf(moreStoreEntrance), "" + mapId);
        }
        if (filterInfo != null) {
            // With the filter already known, content shows at once. The drawable parked in
            // PendingDrawableHolder is taken and the holder cleared, so no later page reuses it.
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            renderingView.setImageDrawable(PendingDrawableHolder.drawable);
            PendingDrawableHolder.drawable = null;
            hasDirectInfo = true;
            resourceType = intent.getIntExtra("extra_res_type", -1);
            bindFilterInfo();
        } else if (!TextUtils.isEmpty(mapId) && !"null".equals(mapId)) {
            hasDirectInfo = false;
            resourceType = FilterConstants.RES_TYPE_ONLINE;
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            renderingView.setImageDrawable(null);
            // Loads the details in the background. detailHandler binds the result, or finishes the
            // page on failure.
            ActivationTasks.loadDetails(this, detailHandler, Integer.parseInt(mapId), isPip);
        } else {
            showLoadError();
        }

    }

    /**
     * Fills every view from filterInfo and chooses the preview source. It ends with the button
     * listener and the lock state, and runs both on the direct path and after detailHandler
     * receives the fetched details.
     */
    private void bindFilterInfo() {
        if (filterInfo == null) {
            showLoadError();
            return;
        }

        setupTapHint();

        // An already-installed package counts as unlocked even if the stored flag says otherwise,
        // so the user is never asked to unlock something already installed.
        if (!filterInfo.isUnlocked() && (filterInfo.isPip()
                ? ExtraUtils.getInstance().isPipInstalled(filterInfo.getPackageName())
                : ExtraUtils.getInstance().isFilterInstalled(filterInfo.getPackageName()))) {
            filterInfo.setUnlocked(true);
        }

        if (DebugLog.isEnabled()) {
            DebugLog.info(getClass().getName(), filterInfo.toString());
        }
        nameText.setText(filterInfo.getName());
        // With no count, the y3 string is shown with every "/" removed. Otherwise the count is
        // prepended to it unchanged.
        if (TextUtils.isEmpty(filterInfo.getCountText())) {
            countText.setText(getResources().getString(R.string.y3).replace("/", ""));
        } else {
            countText.setText(filterInfo.getCountText() + getResources().getString(R.string.y3));
        }

        if (TextUtils.isEmpty(filterInfo.getColor())) {
            colorBlock.setBackgroundColor(context.getResources().getColor(R.color.filter_store_default_color));
        } else {
            colorBlock.setBackgroundColor(Color.parseColor(filterInfo.getColor()));
        }
        // Unlock type 3, when the ad-free flag is off, is the video unlock path. The same
        // condition appears in setupUnlockClick, onResume and shareFacebookPhoto, so those four
        // places must change together.
        if (filterInfo.getUnlockType() == 3 && !FeatureFlags.isAdFree()) {
            buttonText.setText(getResources().getString(R.string.r8));
        } else {
            buttonText.setText(getResources().getString(R.string.store_share_to_unlock));
        }

        // PIP previews always use the rendering view in a square layout, and an online PIP preview
        // loads the whole preview URL as one image. Regular filters may instead hold two
        // "##"-separated paths.
        if (filterInfo.isPip()) {

            layoutPreview();

            colorBlock.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);
            renderingView.setVisibility(View.VISIBLE);
            if (resourceType == FilterConstants.RES_TYPE_LOCAL) {

                int id = filterInfo.getMapId();
                ActivationTasks.loadPreview(context, imageHandler, id);
            } else if (resourceType == FilterConstants.RES_TYPE_ONLINE) {

                final String imageUrl = filterInfo.getPreviewUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    currentImagePath = imageUrl;
                    loadImageUrl("", imageUrl);
                }
            }
        } else {
            colorBlock.setVisibility(View.VISIBLE);
            // the preview may hold two paths joined by "##"
            final String[] parts = filterInfo.getPreviewUrl().split("##");
            // For example, "a.jpg##b.gif" splits into two parts and the second ends in ".gif", so
            // the GIF view is used. "a.jpg##b.png" or a single path goes to the rendering view.
            if (parts.length == 2 && parts[1].endsWith(".gif")) {

                gifView.setVisibility(View.VISIBLE);
                renderingView.setVisibility(View.GONE);
                loadGifPreview();
            } else {
                gifView.setVisibility(View.GONE);
                renderingView.setVisibility(View.VISIBLE);
                if (resourceType == FilterConstants.RES_TYPE_LOCAL) {

                    int id = filterInfo.getMapId();
                    ActivationTasks.loadPreview(context, imageHandler, id);

                } else if (resourceType == FilterConstants.RES_TYPE_ONLINE) {

                    String imageUrl = filterInfo.getPreviewUrl();
                    // For an online regular filter the preview must be exactly two paths. The
                    // first is passed as the gif argument and the second becomes both the image
                    // and currentImagePath, which enables sharing.
                    if (!TextUtils.isEmpty(imageUrl) && imageUrl.split("##").length == 2) {
                        currentImagePath = imageUrl.split("##")[1];
                        loadImageUrl(imageUrl.split("##")[0], imageUrl.split("##")[1]);
                    }
                } else {

                    // A resource type that is neither local nor online cannot be previewed, so the
                    // page reports an error and closes.
                    showLoadError();

                }
            }

        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        // Runs last so the button state reflects the unlock flag that may have been set above from
        // the installed-package check.
        refreshUnlockState();
    }


    /**
     * Makes the preview square, ScreenUtils.getPreviewSize() pixels on each side, and sets the
     * body container to the same size just below it, with the ee margins at the sides and the ea
     * margin on top.
     */
    private void layoutPreview() {
        RelativeLayout previewContainer = findViewById(R.id.tj);
        RelativeLayout contextContainer = findViewById(R.id.tk);

        int previewHeight = ScreenUtils.getPreviewSize();
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewHeight, previewHeight);
        previewContainer.setLayoutParams(lp);
        renderingView.setLayoutParams(lp);
        gifView.setLayoutParams(lp);

        RelativeLayout.LayoutParams bodyParam = new RelativeLayout.LayoutParams(previewHeight, previewHeight);
        int margin = (int) getResources().getDimension(R.dimen.ee);

        bodyParam.setMargins(margin,
                (int) getResources().getDimension(R.dimen.ea),
                margin, 0);
        bodyParam.addRule(RelativeLayout.BELOW, R.id.tj);

        contextContainer.setLayoutParams(bodyParam);
    }

    /**
     * Hides the hint for PIP filters. For regular filters the hint stays visible until the
     * preference has been set to true by a first tap, and from then on it starts hidden.
     */
    private void setupTapHint() {
        if (filterInfo.isPip()) {
            tapHintLayout.setVisibility(View.GONE);
        } else {
            if (!ConfigManager.getBoolean("pref_filter_details_tap_effect")) {
            } else {

                tapHintLayout.setVisibility(View.GONE);
            }
            tapHintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the hint starts the render animation only for still previews, since
                    // a GIF preview already animates. The hint is then hidden and the preference
                    // persisted so it is not shown again.
                    String[] parts = filterInfo.getPreviewUrl().split("##");

                    if (parts.length == 2 && parts[1].endsWith(".gif")) {

                    } else {
                        renderingView.startAnimator();
                    }
                    tapHintLayout.setVisibility(View.GONE);
                    ConfigManager.putBoolean("pref_filter_details_tap_effect", true);
                }
            });
        }
    }

    /**
     * Chooses the unlock route. Video-type filters open a rewarded video through a CoinPayHelper
     * that is created lazily once, and every other filter unlocks by sharing.
     */
    private void setupUnlockClick() {
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterInfo.getUnlockType() == 3 && !FeatureFlags.isAdFree()) {
                    // While the balloon animation is on screen a tap does nothing, so a second
                    // unlock cannot start on top of the running one.
                    if (balloonView != null && balloonView.isShowing()) {
                    } else {
                        EventTracker.logEvent("fstore_click_video");
                        if (videoAdHelper == null) {
                            videoAdHelper = new CoinPayHelper(FilterDetailsActivity.this);
                            videoAdHelper.setVideoAdListener(videoAdListener);
                        }
                        videoAdHelper.showUnlock(filterInfo);
                    }
                } else {
                    onShareClicked();
                }
            }
        });
    }

    /**
     * Shows the GIF from the second preview path. The view tag is set to the requested path before
     * each display call, so the tag always names the path last asked for.
     */
    private void loadGifPreview() {
        try {
            final String[] parts = filterInfo.getPreviewUrl().split("##");
            if (parts.length == 2 && parts[1].endsWith(".gif")) {
                gifLoader = GifCache.getInstance();
                gifView.setTag(parts[1]);
                gifLoader.displayGif(parts[1], gifView);
                currentImagePath = parts[1];
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifView.setTag(parts[1]);
                        gifLoader.displayGif(parts[1], gifView);

                    }
                });
                // while pressed, the first image of the pair is shown
                gifView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                gifView.setTag(parts[0]);
                                gifLoader.displayImage(parts[0], gifView);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only while no balloon view exists, so repeated calls do not stack animations or timers.
     * It starts the balloon, a countdown passed 20000 as millisInFuture and 1000 as interval, and
     * a fresh ad load that the countdown polls.
     */
    public void startBalloonAnimation() {
        if (balloonView == null) {
            balloonView = new ShuffleView(this);
            balloonView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            balloonView.attatchActivity(this);
            balloonView.start();

            adCountdown = new AdCountdownTimer(20000, 1000);
            adCountdown.start();
            resetAds();
        }
    }

    /**
     * Removal of the balloon is posted to the view's own queue so it runs on the view's thread.
     * Both timers are cancelled and nulled at once so no further tick can reopen a dialog.
     */
    private void stopBalloonAnimation() {
        try {
            if (balloonView != null) {
                balloonView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (balloonView != null) {
                            balloonView.setVisibility(View.GONE);
                            balloonView.stop();
                            balloonView.deattach(FilterDetailsActivity.this);
                        }
                        balloonView = null;
                    }
                });
            }
            if (adDelayTimer != null) {
                adDelayTimer.cancel();
                adDelayTimer = null;
            }
            if (adCountdown != null) {
                adCountdown.cancel();
                adCountdown = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows at most one ad per load cycle. adDialogShown blocks repeats until resetAds clears it,
     * and a finishing activity shows nothing.
     */
    private void showAdDialog() {
        if (isFinishing() || adDialogShown) {
            return;
        }

        // Sources are tried in a fixed order: a loaded Facebook native ad, then a loaded AdMob
        // interstitial, then an ad-SDK info bean. The first that is ready wins.
        if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
            adDialogShown = true;
            if (fbAdDialog == null) {
                // The dialog is built once and reused. It must be shown before its window content
                // and width can be set, and the width is 90% of the screen, e.g. 972 px on a 1080
                // px screen.
                fbAdDialog = new AlertDialog.Builder(this, R.style.d3).create();
                fbAdDialog.setCancelable(true);
                fbAdDialog.setCanceledOnTouchOutside(false);
                fbAdDialog.show();

                Window window = fbAdDialog.getWindow();

                window.setContentView(R.layout.di);
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.width = (int) (ImageUtils.screenWidth * 0.9F);
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wmlp);

                fbAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the ad, whether by back key or after a click, is what
                        // completes the unlock.
                        onUnlockDone();
                    }
                });

                bindFbAdView(window);
            } else {
                fbAdDialog.show();
                bindFbAdView(fbAdDialog.getWindow());
            }

            stopBalloonAnimation();
            if (adWrapper != null && adDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem, adWrapper, AdPlacement.VIDEO_TAB);
            }
        } else if (admobAd != null && admobAd.isLoaded()) {
            // An interstitial runs in its own screen with no dismiss hook here, so the unlock
            // completes right after show() is called.
            adDialogShown = true;
            admobAd.show();
            stopBalloonAnimation();
            onUnlockDone();
            if (adWrapper != null && adDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem, adWrapper, AdPlacement.VIDEO_TAB);
            }
        } else if (sdkAdInfo != null) {
            adDialogShown = true;
            if (adInfoDialog == null) {
                adInfoDialog = new AlertDialog.Builder(this, R.style.d3).create();
                adInfoDialog.setCancelable(true);
                adInfoDialog.setCanceledOnTouchOutside(false);
                adInfoDialog.show();

                Window window = adInfoDialog.getWindow();

                window.setContentView(R.layout.g2);
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.width = (int) (ImageUtils.screenWidth * 0.9F);
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wmlp);

                adInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onUnlockDone();
                    }
                });

                bindSdkAdView(window);
            } else {
                adInfoDialog.show();
                bindSdkAdView(adInfoDialog.getWindow());
            }
            stopBalloonAnimation();
            // Reports the impression for the ad-SDK info bean. Shows from the other two sources
            // are reported through the wrapper statistic instead.
            AdSdkApi.showAdvert(CameraApp.getApplication(), sdkAdInfo, AdPlacement.VIDEO_TAB, "");
        }
    }

    /**
     * Fills the ad layout from the native ad. A missing icon leaves the URL null, and registering
     * the rc container lets the ad library track taps on it.
     */
    private void bindFbAdView(Window window) {
        KPNetworkImageView adIcon = window.findViewById(R.id.ad_icon);
        TextView adTitle = window.findViewById(R.id.ad_title);
        TextView adText = window.findViewById(R.id.ad_context);
        MediaView adImage = window.findViewById(R.id.ad_cormImage);
        Button adButton = window.findViewById(R.id.ad_download);

        NativeAd.Image icon = fbNativeAd.getAdIcon();
        String url = icon != null ? icon.getUrl() : null;
        adIcon.setImageUrl(url);

        adTitle.setText(fbNativeAd.getAdTitle());
        adText.setText(fbNativeAd.getAdBody());

        adImage.setNativeAd(fbNativeAd);
        adButton.setText(fbNativeAd.getAdCallToAction());

        View view = window.findViewById(R.id.rc);
        fbNativeAd.registerViewForInteraction(view);
    }

    /**
     * Fills the same card layout from the info bean. Clicks are forwarded to the ad SDK only while
     * the bean is still set.
     */
    private void bindSdkAdView(Window window) {
        KPNetworkImageView adIcon = window.findViewById(R.id.ad_icon);
        TextView adTitle = window.findViewById(R.id.ad_title);
        TextView adText = window.findViewById(R.id.ad_context);
        KPNetworkImageView adImage = window.findViewById(R.id.ad_cormImage);
        TextView downloadCountTv = window.findViewById(R.id.ad_download_count);

        Button adButton = window.findViewById(R.id.ad_download);

        adIcon.setImageUrl(sdkAdInfo.getIcon());
        adTitle.setText(sdkAdInfo.getName());
        adText.setText(sdkAdInfo.getRemdMsg());
        adImage.setDefaultImageResId(R.drawable.ad_default);
        adImage.setImageUrl(sdkAdInfo.getBanner());
        downloadCountTv.setText(sdkAdInfo.getDownloadCountStr());
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdkAdInfo != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), sdkAdInfo, AdPlacement.VIDEO_TAB, null, false);

                }
            }
        });
    }

    /**
     * Fallback shown when the countdown ends without any ad loaded. It reuses the g2 card layout
     * with fixed texts, and its dismissal also completes the unlock, so the user is not left
     * locked when no ad arrives.
     */
    private void showPromoDialog() {
        try {
            if (promoDialog == null) {
                promoDialog = new AlertDialog.Builder(this, R.style.d3).create();
                promoDialog.setCancelable(true);
                promoDialog.setCanceledOnTouchOutside(false);
                promoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onUnlockDone();
                    }
                });
                promoDialog.show();

                Window window = promoDialog.getWindow();

                window.setContentView(R.layout.g2);
                WindowManager.LayoutParams wmlp = window.getAttributes();
                wmlp.width = (int) (ImageUtils.screenWidth * 0.9F);
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wmlp);

                bindPromoView(window);
            } else {
                promoDialog.show();
                bindPromoView(promoDialog.getWindow());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindPromoView(Window window) {
        KPNetworkImageView adIcon = window.findViewById(R.id.ad_icon);
        TextView adTitle = window.findViewById(R.id.ad_title);
        TextView adText = window.findViewById(R.id.ad_context);
        KPNetworkImageView adImage = window.findViewById(R.id.ad_cormImage);

        Button adButton = window.findViewById(R.id.ad_download);
        ImageView adMask = window.findViewById(R.id.ad_mask);
        // The mask view is hidden for the promo card.
        adMask.setVisibility(View.GONE);

        adIcon.setImageResource(R.drawable.home_page_icon_gosms);
        adTitle.setText(R.string.store_promo_title);
        adText.setText(R.string.store_promo_text);
        adImage.setImageResource(R.drawable.gosms_down_logo);
        adButton.setText(R.string.store_promo_button);

        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the market listing named in the link and logs the tap. The dialog stays
                // open afterwards.
                MarketLauncher.openMarket(FilterDetailsActivity.this,
                        "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.vigor.camera_unlockfilterHyperlink%26utm_campaign%3Dtraffic");
                EventTracker.logEvent("cus_d_filter_d_gosms");
            }
        });
    }

    /**
     * adDialogShown blocks a second dialog within one load cycle. adLoaded tells the countdown
     * ticks that an ad is ready and tells onFinish whether to fall back to the promo dialog.
     */
    private boolean adDialogShown = false;
    private boolean adLoaded = false;

    /**
     * Drops the ads from any earlier cycle and clears both flags before requesting a new ad, so
     * the countdown only reacts to this request. sdkAdInfo is not cleared here.
     */
    private void resetAds() {
        admobAd = null;
        fbNativeAd = null;
        adDialogShown = false;
        adLoaded = false;
        AdManager.getInstance().loadFilterVideoAd(new AdLoadRequest(adListener4RequestAd));
    }

    private AdSdkManager.ILoadAdvertDataListener adListener4RequestAd = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adLoaderResult) {
            // Ad type 2 carries a wrapped ad object from an ad source. Any other type is read from
            // the ad info list.
            if (adLoaderResult != null) {
                if (adLoaderResult.getAdType() == 2) {
                    SdkAdSourceAdInfoBean adSourceInfo = adLoaderResult.getSdkAdSourceAdInfoBean();
                    adDataItem = adLoaderResult.getModuleDataItemBean();
                    if (adSourceInfo != null) {
                        List<SdkAdSourceAdWrapper> list = adSourceInfo.getAdViewList();
                        // Only the first wrapper of the list is used. Its object decides the
                        // source: a NativeAd fills fbNativeAd, an InterstitialAd fills admobAd,
                        // and any other type sets nothing, so adLoaded stays false.
                        adWrapper = list.get(0);
                        Object adObject = adWrapper.getAdObject();
                        if (adObject instanceof NativeAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位FB广告加载成功");
                            }
                            adLoaded = true;
                            fbNativeAd = (NativeAd) adObject;
                        } else if (adObject instanceof InterstitialAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位Admob全屏广告加载成功" + ((InterstitialAd) adObject).getAdUnitId());
                            }
                            adLoaded = true;
                            admobAd = (InterstitialAd) adObject;
                        }

                    }
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位离线广告加载成功");
                    }
                    // The first info entry is accepted only if it exists and has an icon. The icon
                    // is needed for the card that bindSdkAdView fills.
                    if (adLoaderResult.getAdInfoList() != null && adLoaderResult.getAdInfoList().size() > 0 && adLoaderResult.getAdInfoList().get(0) != null && adLoaderResult.getAdInfoList().get(0).getIcon() != null) {
                        adLoaded = true;
                        sdkAdInfo = adLoaderResult.getAdInfoList().get(0);
                    }
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adLoaderResult) {
        }

        @Override
        public void onAdFail(int status) {
        }

        @Override
        public void onAdShowed(Object obj) {
        }

        @Override
        public void onAdClicked(Object obj) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("FilterDetailsActivity", "试试手气Native广告位SDK广告onAdClicked()");
            }
            try {
                // Logs the click against the ad source and closes the native ad dialog. That close
                // runs the dismiss listener and completes the unlock.
                if (adWrapper != null && adDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adDataItem, adWrapper, AdPlacement.CLICK_TAB);
                }
                if (!isFinishing() && fbAdDialog != null && fbAdDialog.isShowing()) {
                    fbAdDialog.dismiss();
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onAdClosed(Object obj) {
        }
    };

    /**
     * Set in onDestroy. Timer callbacks and the share task check it so they do not open dialogs
     * for a dead page.
     */
    private boolean destroyed = false;

    /**
     * Sharing needs a preview path, which is set only once a preview has been loaded. When the
     * Facebook app is installed a login starts and its result returns in onActivityResult;
     * otherwise the local share panel opens.
     */
    private void onShareClicked() {
        ignoreResume = false;
        if (!TextUtils.isEmpty(currentImagePath)) {
            if (ShareImageTools.isFacebookInstalled(context)) {
                EventTracker.logEvent("facebook_sdk_share_filter");
                shareToFacebook();
            } else {

                shareLocalImage();
            }

        }
    }

    /**
     * Polls the ad load on each tick and opens the ad dialog as soon as an ad is ready.
     * showAdDialog ignores later ticks once a dialog has been shown.
     */
    private class AdCountdownTimer extends CountDownBase {
        public AdCountdownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onTick(long time) {
            try {
                if (adLoaded && !destroyed) {
                    showAdDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // When the countdown runs out without an ad, the balloon is removed and the promo
            // dialog takes the ad's place, so the unlock still completes on its dismissal.
            if (!adLoaded) {
                stopBalloonAnimation();
                if (!destroyed) {
                    showPromoDialog();
                }
            }
            if (adCountdown != null) {
                adCountdown.cancel();
                adCountdown = null;
            }
        }
    }

    private class AdDelayTimer extends CountDownBase {
        FilterDetailsActivity owner;

        @Override
        public void onTick(long time) {
        }

        /**
         * Starts a new ad cycle with a countdown passed 15000 and 1000, but only if the owning
         * page's resumed flag is false.
         */
        @Override
        public void onFinish() {
            if (!owner.resumed) {
                owner.adCountdown = owner.new AdCountdownTimer(15000, 1000);
                owner.adCountdown.start();
                owner.resetAds();
            }
        }

        @SuppressWarnings("unused")
        protected AdDelayTimer() {
            super(0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For share-type unlocks, coming back from a share counts as shared once at least 3 whole
        // seconds have passed since ShareFinishCallback stored lastPauseTime. Clearing
        // lastPauseTime afterwards keeps a later resume from unlocking twice.
        resumed = false;
        try {
            if (filterInfo.getUnlockType() == 3 && !FeatureFlags.isAdFree()) {
            } else {
                // The resume time is truncated to whole seconds the same way. E.g. the share is
                // done at 12.900 s, stored as 12 s, and the page resumes at 15.100 s, stored as 15
                // s: the difference is 3000 ms, which is 3 seconds, so the filter unlocks.
                resumeTime = dateFormat.parse(dateFormat.format(new Date()));
                if (resumeTime != null && lastPauseTime != null) {
                    long diff = resumeTime.getTime() - lastPauseTime.getTime();
                    long seconds = diff / 1000;
                    // back from sharing for at least 3 seconds counts as shared
                    if (seconds >= 3L) {
                        onUnlockDone();
                        lastPauseTime = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the static registrations from initData. The flag is set before the balloon is
        // stopped so any timer callback already in flight sees the page as destroyed.
        FilterActivityHelper.removePayListener(shareAdListener);
        CoinPayHelper.removeVideoPayListener(videoAdCallback);
        destroyed = true;
        stopBalloonAnimation();
        if (downloadStatusHelper != null) {
            downloadStatusHelper.destroy();
        }
        if (subscriptionHelper != null) {
            subscriptionHelper.destroy();
        }
        // Drops every download listener owned by this class name, matching
        // DownLoadListener.getOwner. This also covers any listener left over from another
        // instance.
        FilterDownloadManager.getInstance().removeListeners(getClass().getCanonicalName());
    }

    /**
     * The parameter is used as the broadcast action, and the current filter's package travels in
     * the packageName extra.
     */
    public void sendUnlockBroadcast(String pkgName) {
        Intent intent = new Intent();
        intent.setAction(pkgName);
        intent.putExtra("packageName", filterInfo.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sets the button and layout from the stored record, if any, else from the download manager.
     * The unlock layout shows only for a charge-type-1 filter that is still locked and that no
     * purchase or subscription covers. Such a filter also sets isFree to false.
     */
    private void refreshUnlockState() {
        FilterConstants fContentInfoBO;
        if (filterInfo.isPip()) {
            fContentInfoBO = PipFilterStore.getInstance().findByPackage(filterInfo.getPackageName());
        } else {
            fContentInfoBO = LocalFilterStore.getInstance().findByPackage(filterInfo.getPackageName());
        }

        // Any stored record means the filter is already obtained, so the download layout shows.
        // Progress is 100 for an online record or a downloaded one, -1 for a failed one, and left
        // unchanged otherwise.
        if (fContentInfoBO != null) {
            if (FilterConstants.RES_TYPE_ONLINE == fContentInfoBO.getResourceType()) {
                updateViewProgress(100);
            } else if (fContentInfoBO.getStatus() == FilterConstants.STATUS_DOWNLOADED) {
                updateViewProgress(100);
            } else if (fContentInfoBO.getStatus() == FilterConstants.STATUS_FAILED) {
                updateViewProgress(-1);
            }
            unlockLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            // With no stored record, manager status 1 shows the -1 button state. Any other status
            // shows the manager's progress and registers the listener so later progress arrives
            // here.
            int downloadStaus = downloadManager.getStatus(filterInfo.getPackageName());
            if (downloadStaus == 1) {
                updateViewProgress(-1);
            } else {
                updateViewProgress(downloadManager.getProgress(filterInfo.getPackageName()));
                FilterDownloadManager.getInstance().addListener(downloadListener);
            }

            if (filterInfo.isPip()) {
                if (!SubscriptionState.isSubscribed() && filterInfo.getChargeType() == 1) {
                    if (!filterInfo.isUnlocked()) {
                        isFree = false;
                        unlockLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    } else {
                        unlockLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    unlockLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Regular filters are also free with the pro purchase, the filters purchase, an
                // active subscription or the all-unlocked setting. PIP filters check only the
                // subscription.
                if (!CameraSettings.isProPurchased() && !CameraSettings.isFiltersPurchased()
                        && !SubscriptionState.isSubscribed()
                        && !CameraSettings.isAllUnlocked()
                        && filterInfo.getChargeType() == 1) {
                    if (!filterInfo.isUnlocked()) {
                        isFree = false;
                        unlockLayout.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    } else {
                        unlockLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    unlockLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the share helper does not consume the back key, the page exits the same way as
            // the close button and returns false without calling super.
            if (!shareHelper.handleBack()) {
                ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                finishToStore();
                return false;
            } else {
                ignoreResume = false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only pages opened by map id reopen the store on exit, with 4 for PIP and 1 for regular
     * filters. Pages opened from the store already have it below them.
     */
    private void finishToStore() {
        if (!hasDirectInfo) {
            if (filterInfo != null && filterInfo.isPip()) {
                StoreNavigator.openStore(FilterDetailsActivity.this, 4);
            } else {
                StoreNavigator.openStore(FilterDetailsActivity.this, 1);
            }
        }
    }

    /**
     * Path of the image to share. It stays empty until a preview is loaded, and onShareClicked
     * does nothing while it is empty.
     */
    private String currentImagePath = "";
    private Handler imageHandler;

    /**
     * Forwards download events to the page through a weak reference, so the download manager's
     * listener list does not keep a closed page alive.
     */
    private static class DownLoadListener implements DownloadListener {
        WeakReference<FilterDetailsActivity> mActivity;

        DownLoadListener(FilterDetailsActivity activity) {
            mActivity = new WeakReference<FilterDetailsActivity>(activity);
        }

        @Override
        public String getWatchedPackage() {
            String pkg = null;
            if (mActivity.get().filterInfo != null) {
                pkg = mActivity.get().filterInfo.getPackageName();
            }
            return pkg;
        }

        @Override
        public void onProgress(String pkg, int progress) {
            String currentPkg = null;
            if (mActivity.get().filterInfo != null) {
                currentPkg = mActivity.get().filterInfo.getPackageName();
            }
            // Progress for other packages is ignored, since the manager may report several
            // downloads to the same listener.
            if (currentPkg != null && currentPkg.equals(pkg)) {
                mActivity.get().updateViewProgress(progress);
            }
        }

        @Override
        public void onFail(String pkg) {
            FilterDetailsActivity activity = mActivity.get();
            if (activity == null) return;
            // Failure may be reported off the main thread, so the button is reset on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadFailed();
                }
            });
        }

        private void showDownloadFailed() {
            FilterDetailsActivity activity = mActivity.get();
            if (activity == null) return;
            // Re-enables the button with the r6 text and the finish background, the same look as
            // updateViewProgress gives for negative progress, and shows a toast.
            activity.downloadButton.setEnabled(true);
            activity.downloadButton.setText(R.string.r6);
            activity.downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            activity.downloadStatusHelper.onDownloadFailed();
            Toast.makeText(activity, R.string.store_download_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public String getOwner() {
            // Every instance reports the same owner, which lets onDestroy remove all of them by
            // this name.
            return FilterDetailsActivity.class.getCanonicalName();
        }
    }


    /**
     * Builds the image to share and hands it to ShareImageTask. A GIF preview is flattened by
     * drawing its first frame into a new bitmap and saving it; a still preview uses the rendering
     * view's cached file.
     */
    private void shareLocalImage() {
        try {
            EventTracker.logEvent("fstore_share_local");
            ignoreResume = true;

            String imagePath = "";
            String[] parts = filterInfo.getPreviewUrl().split("##");

            if (parts.length == 2 && parts[1].endsWith(".gif")) {
                // If the GIF has not been decoded yet the drawable is of another type, the path
                // stays empty, and the task still runs with it.
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        gifDrawable.seekToFrame(0);
                        Bitmap gifBitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(gifBitmap);
                        gifDrawable.draw(canvas);
                        imagePath = BitmapSaver.save(gifBitmap);
                    }
                }
            } else {
                imagePath = renderingView.getCacheBitmapFileName(currentImagePath);
            }
            new ShareImageTask().execute(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter is marked unlocked before the share screen is launched, and only when the cached
     * render file exists.
     */
    private void shareToInstagram() {
        String imagePath = renderingView.getCacheBitmapFileName(currentImagePath);
        File file = new File(imagePath);
        if (file.exists()) {
            markUnlocked();
            Uri uri = Uri.fromFile(file);
            ShareImageTools.startInstagramShareActivity(context,
                    "com.instagram.android",
                    "com.instagram.android.activity.ShareHandlerActivity",
                    uri,
                    true);
        }
    }


    /**
     * Records the unlock in memory and in the store that matches the filter type, then broadcasts
     * it. unlocked keeps onDownloadClick from leaving the page while onUnlockDone runs.
     */
    private void markUnlocked() {
        unlocked = true;
        if (filterInfo.isPip()) {
            PipFilterStore.getInstance().markUnlocked(filterInfo.getPackageName());
        } else {
            LocalFilterStore.getInstance().markUnlocked(filterInfo.getPackageName());
        }
        sendUnlockBroadcast("com.talsabex.camera.filterstore.unlock");
    }


    /**
     * The SDK is initialised again before login. The login result arrives in onActivityResult
     * through callbackManager.
     */
    private void shareToFacebook() {
        FacebookSdk.sdkInitialize(this);

        facebookHelper.login(this);
    }

    private CallbackManager callbackManager;

    private FacebookHelper facebookHelper;

    /**
     * Type 1 shares to Facebook and type 2 to Instagram. The title uses the unlock wording only
     * for a locked filter whose unlock type is not 3.
     */
    private void showShareDialog(final int type) {
        try {
            EventTracker.logEvent("fstore_share_fb_dia");
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            String dialogTitle = "";
            if (type == 1) {
                if (isFree) {
                    dialogTitle = getResources().getString(R.string.store_share_title);
                } else {
                    if (filterInfo.getUnlockType() == 3) {
                        dialogTitle = getResources().getString(R.string.store_share_title);
                    } else {
                        dialogTitle = getResources().getString(R.string.store_share_unlock_title);
                    }
                }
            }

            View contentView = getLayoutInflater().inflate(R.layout.dm, null, false);
            TextView dialogTitleText = contentView.findViewById(R.id.u1);
            dialogTitleText.setText(dialogTitle);
            builder.setView(contentView);
            builder.setPositiveButton(R.string.store_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    EventTracker.logEvent("fstore_share_fb");
                    // The dialog is dismissed before the share starts, so the share flow does not
                    // open on top of it.
                    shareDialog.dismiss();
                    if (type == 1) {
                        shareDialog.dismiss();
                        shareFacebookPhoto();
                    } else if (type == 2) {
                        shareToInstagram();
                    }
                }
            });
            builder.setNegativeButton(R.string.store_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareDialog.dismiss();
                }
            });
            shareDialog = builder.create();
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();

            ImageView shareIv = contentView.findViewById(R.id.u2);
            TextView watermarkTv = contentView.findViewById(R.id.u3);

            int padding = (int) this.getResources().getDimension(R.dimen.f0);
            // The preview image is square: preview size minus the f0 padding on both sides. E.g.
            // 1000 px with 40 px padding gives 920 by 920.
            int imageWidth = ScreenUtils.getPreviewSize() - padding * 2;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            shareIv.setLayoutParams(lp);
            String watermark = getResources().getString(R.string.store_filter_watermark);
            watermark = filterInfo.isPip() ? getResources().getString(R.string.store_pip_watermark) : watermark;
            watermarkTv.setText(watermark);

            String[] parts = filterInfo.getPreviewUrl().split("##");
            String imagePath = "";
            if (parts.length == 2 && parts[1].endsWith(".gif")) {
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        gifDrawable.seekToFrame(0);
                        Bitmap gifBitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(gifBitmap);
                        gifDrawable.draw(canvas);
                        shareIv.setImageBitmap(gifBitmap);
                    }
                }
            } else {
                imagePath = renderingView.getCacheBitmapFileName(currentImagePath);
                if (!TextUtils.isEmpty(imagePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    shareIv.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the current image with a link and watermark. Success unlocks share-type filters,
     * while video-type filters only share. Failure falls back to the local share panel.
     */
    private void shareFacebookPhoto() {
        String watermark = getResources().getString(R.string.store_filter_watermark);
        watermark = filterInfo.isPip() ? getResources().getString(R.string.store_pip_watermark) : watermark;
        facebookHelper.sharePhoto(currentImagePath, "http://photoapp.example/#fb_filter", watermark, new FacebookShareCallback() {
            @Override
            public void onSuccess() {
                if (filterInfo.getUnlockType() == 3 && !FeatureFlags.isAdFree()) {

                } else {
                    onUnlockDone();
                }
            }

            @Override
            public void onFailure() {

                shareLocalImage();
            }
        });
    }

    /**
     * Called when the share panel finishes. It stores the time, truncated to whole seconds, that
     * onResume later compares against.
     */
    private class ShareFinishCallback implements ShareCallback {
        @Override
        public void onShareDone() {
            ignoreResume = false;

            try {
                lastPauseTime = dateFormat.parse(dateFormat.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the first handler that applies: the subscription dialog if it claims them,
        // then request code 1009 for the purchase helper, and anything else to the Facebook
        // callback manager.
        if (subscriptionHelper != null && subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {

        } else if (requestCode == 1009) {
            if (resultHandler != null) {
                resultHandler.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);


            // Anything else is treated as the Facebook login result. A successful login opens the
            // Facebook share dialog, and anything else falls back to the local share panel.
            if (resultCode == RESULT_OK) {
                showShareDialog(1);
            } else {
                shareLocalImage();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens only once a filter is known. A page still waiting for details
        // registers later, from refreshUnlockState or onDownloadClick.
        if (filterInfo != null) FilterDownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Common end of every unlock route. It persists the unlock, swaps the unlock layout for the
     * download one, and triggers the download. unlocked is true while onDownloadClick runs, so an
     * installed filter does not close the page; the flag is cleared afterwards.
     */
    private void onUnlockDone() {
        markUnlocked();
        unlockLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);

        onDownloadClick();

        unlocked = false;
    }

    private boolean isFree = true;
    private boolean ignoreResume = false;
    private boolean unlocked = false;

    /**
     * Acts on the download button. An obtained filter returns to the caller, a stored but
     * undownloaded one is installed at once, and an unknown one starts a download.
     */
    private void onDownloadClick() {
        FilterConstants storedFilter;
        if (filterInfo.isPip()) {
            storedFilter = PipFilterStore.getInstance().findByPackage(filterInfo.getPackageName());
        } else {
            storedFilter = LocalFilterStore.getInstance().findByPackage(filterInfo.getPackageName());
        }
        // A stored record that is online, or local and downloaded, is ready to use. The page
        // returns the filter unless the call came from onUnlockDone.
        if (storedFilter != null) {
            if (FilterConstants.RES_TYPE_ONLINE == storedFilter.getResourceType() ||
                    (FilterConstants.RES_TYPE_LOCAL == storedFilter.getResourceType()
                            && storedFilter.getStatus() == FilterConstants.STATUS_DOWNLOADED)) {
                if (!unlocked) {
                    finishWithResult(filterInfo.getName(), filterInfo.getPackageName(), filterInfo.isPip());
                }
            } else {
                // When the ad switch is on, the downloading state is shown first and the button
                // flips to 100 after a 1000 ms delay. Otherwise the button flips at once. The
                // install is recorded either way.
                if (AdSwitch.isEnabled()) {
                    downloadStatusHelper.showDownloading();
                    downloadButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateViewProgress(100);
                        }
                    }, 1000);
                } else {
                    updateViewProgress(100);
                }
                downloadManager.setProgress(filterInfo.getPackageName(), 100);
                if (filterInfo.isPip()) {
                    PipFilterStore.getInstance().install(filterInfo.getPackageName());
                } else {
                    LocalFilterStore.getInstance().install(filterInfo.getPackageName());
                }
                FilterDownloadManager.getInstance().notifyDownloaded(context, filterInfo.getPackageName());

            }
        } else {
            int progress = downloadManager.getProgress(filterInfo.getPackageName());
            // With no stored record, manager progress at 100 or above means the file is already
            // there, so the page returns the filter.
            if (progress >= 100) {

                finishWithResult(filterInfo.getName(), filterInfo.getPackageName(), filterInfo.isPip());
            } else {

                // Marks the filter unlocked and resets its progress before the download starts.
                // The listener is registered first so the first progress event is not missed.
                filterInfo.setUnlocked(true);
                filterInfo.setProgress(0);

                FilterDownloadManager.getInstance().addListener(downloadListener);
                if (AdSwitch.isEnabled()) {
                    downloadStatusHelper.showDownloading();
                    downloadButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FilterDownloadManager.getInstance().startDownload(filterInfo, 2);
                        }
                    }, 1000);
                } else {
                    FilterDownloadManager.getInstance().startDownload(filterInfo, 2);
                }

                EventTracker.logStoreEvent("n_store_cli_down", filterInfo.getPackageName(), String.valueOf(storeEntrance),
                        String.valueOf(filterInfo.isPip() ? 4 : 1),
                        String.valueOf(3),
                        "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));

            }
        }
    }

    /**
     * Returns the name and package with return type 4 for PIP or 0 otherwise, under result code
     * 123. For home or menu entrances the image picker is also opened so the filter can be applied
     * straight away.
     */
    private void finishWithResult(String name, String pkgName, boolean isPip) {
        Intent intent = new Intent();
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_package_name", pkgName);
        intent.putExtra("extra_return_type", isPip ? 4 : 0);
        setResult(123, intent);
        finish();

        if (StoreNavigator.Entrance.Store.isHomeEntrance(storeEntrance) || StoreNavigator.Entrance.Store.isMenuEntrance(storeEntrance)
                || StoreNavigator.Entrance.MoreStore.isHomeEntrance(moreStoreEntrance)
                || StoreNavigator.Entrance.Detail.isHomeEntrance(detailStoreEntrance)
                || StoreNavigator.Entrance.Detail.isMenuEntrance(detailStoreEntrance)) {
            ImagePicker.pickImage(FilterDetailsActivity.this, isPip, pkgName, name);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with onStart so progress events reach the page only while it is visible.
        // refreshUnlockState and onDownloadClick may add the same listener again.
        FilterDownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * The image URL is required. The gif argument may be empty, as for PIP and single-path
     * previews.
     */
    private void loadImageUrl(String gif, String image) {
        if (!TextUtils.isEmpty(image)) {
            renderingView.setImageUrl(image, gif);
            renderingView.startDownloadAndRender(null);
        }
    }

    /**
     * Receives preview and unlock messages by their arg1 code, holding the page weakly so queued
     * messages do not keep a closed page alive.
     */
    private static class ImageHandler extends Handler {
        WeakReference<FilterDetailsActivity> mActivity;

        ImageHandler(FilterDetailsActivity activity) {
            mActivity = new WeakReference<FilterDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterDetailsActivity activity = mActivity.get();
            if (activity == null) return;

            int param = msg.arg1;
            if (param == REFRESH_VIDEO_FINISH_CODE) {
                activity.onUnlockDone();
                return;
            }
            if (param == 1) {
                String[] paths = null;
                Object object = msg.obj;
                if (object != null) {
                    paths = (String[]) object;
                }
                // One path is a still image. Two paths ending in ".gif" are joined back as
                // "first##second" into the preview URL so loadGifPreview can split them. Two other
                // paths render with the first as the gif argument.
                if (paths != null && paths.length == 1) {
                    activity.shareIcon.setVisibility(View.VISIBLE);
                    activity.currentImagePath = paths[0];
                    activity.loadImageUrl("", paths[0]);
                } else if (paths != null && paths.length == 2) {
                    if (paths.length == 2 && paths[1].endsWith(".gif")) {
                        activity.gifView.setVisibility(View.VISIBLE);
                        activity.renderingView.setVisibility(View.GONE);
                        activity.filterInfo.setPreviewUrl(paths[0] + "##" + paths[1]);
                        activity.loadGifPreview();
                    } else {
                        activity.shareIcon.setVisibility(View.VISIBLE);
                        activity.currentImagePath = paths[1];
                        activity.loadImageUrl(paths[0], paths[1]);
                    }
                } else {
                    // No usable paths, or any other arg1, hides the share icon so sharing cannot
                    // start without an image.
                    activity.shareIcon.setVisibility(View.GONE);
                }
            } else {
                activity.shareIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a short error toast and closes the page. It is used when no filter can be bound.
     */
    private void showLoadError() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Receives the fetched details. arg1 of 1 carries the FilterInfo to bind; any other value
     * closes the page.
     */
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.stop();
                filterInfo = (FilterInfo) msg.obj;
                bindFilterInfo();
            } else {
                finish();
            }
        }
    };

    /**
     * Renders the watermarked share image in the background and then opens the share panel.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is built once. Its content view is set after show() so the
            // custom layout replaces the default content of the dialog's window.
            if (progressDialog == null) {
                View loadingView = FilterDetailsActivity.this.getLayoutInflater().inflate(R.layout.hr, null, false);
                progressDialog = new ProgressDialog(FilterDetailsActivity.this.context, ProgressDialog.THEME_TRADITIONAL);


                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.gravity = Gravity.CENTER;

                progressDialog.show();
                progressDialog.setContentView(loadingView, wl);
            } else {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                shareBitmap = BitmapFactory.decodeFile(params[0]);
                String watermark = context.getResources().getString(R.string.store_filter_watermark);
                watermark = filterInfo.isPip() ? getResources().getString(R.string.store_pip_watermark) : watermark;

                String content = context.getResources().getString(R.string.q_);
                String linkText = context.getResources().getString(R.string.store_link_text);
                // The decoded preview is redrawn with the watermark, the share logo, the q_ text
                // and the link text. The PIP watermark replaces the filter one for PIP filters.
                shareBitmap = ShareImageRenderer.render(context, shareBitmap, watermark, R.drawable.share_logo, content, linkText);

                // the rendered image overwrites the source file
                File file = new File(params[0]);
                FileOutputStream out;
                try {
                    // The file is opened once and closed, which empties it, then reopened and
                    // written as PNG at quality 100.
                    out = new FileOutputStream(file);
                    out.close();
                    out = new FileOutputStream(file);
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The input path is returned even when rendering or writing failed, so the share panel
            // still opens with whatever the file holds.
            return params[0];
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                // The panel is attached to the root view and reports back through
                // ShareFinishCallback. The progress dialog is closed only while the page is alive.
                shareHelper.show(renderingView.getRootView(), uri, new ShareFinishCallback());
                if (progressDialog != null && !destroyed) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Purchase results arrive here. A success with a filter unlocks this page's filter; the
     * filterInfo parameter shadows the field, so the field is named explicitly.
     */
    private FilterActivityHelper.PayListener shareAdListener = new FilterActivityHelper.PayListener() {
        @Override
        public void onPayResult(boolean success, FilterInfo filterInfo) {
            if (success && filterInfo != null) {
                FilterDetailsActivity.this.filterInfo.setUnlocked(true);
                onUnlockDone();
            }
        }
    };

    /**
     * Maps progress onto the button: below 0 shows r6 and enables it, 0 shows "0%" and disables
     * it, 1 to 99 shows the percentage with the progress drawable, and 100 or more shows r0 and
     * enables it. E.g. 42 shows "42%" with the button disabled.
     */
    public void updateViewProgress(int progress) {
        String buttonText = "";
        if (progress < 0) {
            buttonText = context.getResources().getString(R.string.r6);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(true);
        } else if (progress == 0) {
            buttonText = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(false);
        } else if (progress >= 0 && progress < 100) {
            buttonText = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            downloadButton.setEnabled(false);
        } else if (progress >= 100) {
            buttonText = context.getResources().getString(R.string.r0);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setEnabled(true);
        }
        downloadButton.setText(buttonText);
        // The status helper is updated on the UI thread, because DownLoadListener.onProgress may
        // call this method from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadStatusHelper.updateProgress(progress);
            }
        });
    }

    private CoinPayHelper.VideoPayListener videoAdCallback = new CoinPayHelper.VideoPayListener() {
        @Override
        public void onVideoFinished(final Object obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Video completions are reported to every registered listener, so only a
                    // finished video for this filter's package unlocks it.
                    if (obj != null && obj instanceof FilterInfo && ((FilterInfo) obj).getPackageName().equals(filterInfo.getPackageName())) {
                        filterInfo.setUnlocked(true);
                        onUnlockDone();
                    }
                }
            });

        }

        @Override
        public void onVideoFailed(Object obj) {
        }
    };


    /**
     * Status 0 opens the subscription dialog with 10, created lazily. Status 1 with a FilterInfo
     * starts a purchase through a lazily created helper, to which onActivityResult forwards
     * request code 1009.
     */
    private CoinPayHelper.VideoAdListener videoAdListener = new CoinPayHelper.VideoAdListener() {
        @Override
        public void onResult(int status, Object obj) {
            if (status == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(FilterDetailsActivity.this);
                }
                subscriptionHelper.show(10);
            } else if (status == 1 && obj instanceof FilterInfo) {
                if (resultHandler == null) {
                    resultHandler = new FilterActivityHelper(FilterDetailsActivity.this);
                }
                resultHandler.purchase(filterInfo);
            }
        }
    };

}
