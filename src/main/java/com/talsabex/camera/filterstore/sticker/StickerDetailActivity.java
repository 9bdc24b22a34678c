/*
 * Shows the detail screen for one sticker pack. The pack comes either from the launching intent
 * or, when only a map id is given, from a network fetch behind a cancelable progress dialog; setup
 * then builds the preview pager, the GIF grid, the related-pack row and the download button. The
 * button's label and what a click does both depend on install state, pay type and unlock state, so
 * refreshDownloadState and clickDownload read the same flags and must stay in step. Progress comes
 * through a FilterDownloadManager listener and unlock results through static listeners on
 * ActivityResultHelper and CoinPayHelper. onDestroy unregisters these listeners and releases the
 * helpers and ad holders it created.
 */
package com.talsabex.camera.filterstore.sticker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareToolsAdapter;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.ad.AdLoadRequest;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdPlacement;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.ad.AdViewFactory;
import com.talsabex.camera.ad.wrapper.NativeAdWrapper;
import com.talsabex.camera.ad.nativead.NativeAppInstallHolder;
import com.talsabex.camera.ad.nativead.NativeContentHolder;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraLauncher;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.extra.bean.PayableItem;
import com.talsabex.camera.extra.bean.StickerEntryFactory;
import com.talsabex.camera.extra.util.ActivityResultHelper;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.extra.util.ResultCallback;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.FilterStatusHelper;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.store.StickerResourceLoader;
import com.talsabex.camera.filterstore.store.StickerShareHelper;
import com.talsabex.camera.gallery.view.PasswordPagerAdapter;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.coin.CoinPayHelper;
import com.talsabex.camera.store.bean.RelatedSticker;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.talsabex.camera.utils.DialogUtils;
import com.talsabex.camera.utils.ImagePicker;
import com.talsabex.camera.utils.MarketLauncher;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker Detail Page
 */
public class StickerDetailActivity extends ZipInstalledNotifyActivity implements
        View.OnClickListener {
    /**
     * Pack being displayed. It is null only while the network fetch is pending, and the fetched
     * data replaces it once the result code is 1.
     */
    private StickerData sticker;
    /**
     * Store id from the intent, -1 when absent. It is used to fetch the pack when no StickerData
     * was passed in.
     */
    private int mapId;
    private View contentView;

    private ScrollView scrollView;
    private ImageView closeButton;
    private ViewPager previewPager;
    private LinearLayout relatedContainer;
    private LinearLayout bottomBar;
    private TextView countView;
    private TextView titleView;
    private ImageView shareButton;
    private GridView previewGrid;
    private StickerGridAdapter gridAdapter;
    private LinearLayout downloadButton;
    private ImageView downloadIcon;
    private TextView downloadText;
    private ProgressBar progressBar;
    private View overlayView;
    private View sharePanel;
    private GridView shareGrid;
    private ShareToolsAdapter shareAdapter;
    /**
     * Entrance codes read from the intent and sent with the store events. storeEntrance and
     * detailStoreEntrance also decide where applySticker sends the user.
     */
    private int storeEntrance;
    private int moreStoreEntrance;
    private int detailStoreEntrance;
    /**
     * Ad holders, each set by adLoadListener according to the class of the loaded ad object and
     * destroyed in onDestroy.
     */
    private NativeAdWrapper fbAdHolder;
    private NativeContentHolder admobContentAdHolder;
    private NativeAppInstallHolder admobInstallAdHolder;
    /**
     * Wrapper and module data kept for the show and click statistics. Neither statistic is sent
     * unless both are non-null.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleData;
    /**
     * View built from the loaded ad and handed to each GIF popup. It stays null until the ad has
     * loaded and the grid exists.
     */
    private View adView;
    /**
     * Limits the show statistic to one report per loadAd call: the first popup opened after the ad
     * view exists.
     */
    private boolean adShown;
    private ProgressDialog loadingDialog;
    protected PasswordPagerAdapter pagerAdapter;
    /**
     * Pages of the preview pager, one per preview entry. The Facebook share dialog reuses the
     * first page's drawable.
     */
    private ArrayList<View> previewViews;
    private ActivityResultHelper activityResultHelper;
    /**
     * Created on first use by unlockActionListener and asked first in onActivityResult.
     */
    private SubscriptionDialog subscriptionHelper;
    private CoinPayHelper unlockManager;
    /**
     * Built once on the first Facebook share and shown again on later shares.
     */
    private AlertDialog facebookDialog;
    private StickerShareHelper shareHelper;
    private FilterStatusHelper downloadTracker;

    /**
     * Strong reference that keeps the related-packs callback alive. StoreNetUtil only receives a
     * WeakReference to it, so without this field the callback could be collected before the result
     * arrives.
     */
    private ResultCallback<List<RelatedSticker>> relatedStickersCallback;

    /**
     * Registered through a static method in onCreate, so it can hear results for other packs.
     * Those are ignored by comparing package names; a match marks the pack unlocked and redraws
     * the button.
     */
    private ActivityResultHelper.ExtraPayListener unlockListener = new ActivityResultHelper.ExtraPayListener() {
        @Override
        public void onUnlockResult(boolean result, PayableItem item) {
            if (result && item != null && item.getPackageName().equals(sticker.getPackageName())) {
                sticker.setUnlocked(true);
                StickerDetailActivity.this.refreshDownloadState();
            }
        }
    };

    /**
     * A successful coin payment is re-posted to the UI thread before checking it, because the
     * check updates the button views. Only a PayableItem for this pack's package counts.
     */
    private CoinPayHelper.CoinPayListener unlockCallback = new CoinPayHelper.CoinPayListener() {
        @Override
        public void onPaySuccess(final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof PayableItem
                            && ((PayableItem) data).getPackageName().equals(sticker.getPackageName())) {
                        sticker.setUnlocked(true);
                        StickerDetailActivity.this.refreshDownloadState();
                    }
                }
            });
        }

        // A failed payment leaves the button state unchanged.
        @Override
        public void onPayFailed(Object data) {

        }
    };

    /*
     * 解锁操作回调
     */
    private CoinPayHelper.CoinPayActionListener unlockActionListener = new CoinPayHelper.CoinPayActionListener() {
        // Action 0 shows the subscription dialog with argument 11, creating the dialog on first
        // use. Action 1 starts an unlock of the current pack through ActivityResultHelper when
        // data is a PayableItem. That helper also receives request code 1009 in onActivityResult.
        @Override
        public void onAction(final int action, final Object data) {
            if (action == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(StickerDetailActivity.this);
                }
                subscriptionHelper.show(11);
            } else if (action == 1) {
                if (data instanceof PayableItem) {
                    if (StickerDetailActivity.this.activityResultHelper == null) {
                        StickerDetailActivity.this.activityResultHelper = new ActivityResultHelper(
                                StickerDetailActivity.this);
                    }
                    StickerDetailActivity.this.activityResultHelper.unlock(sticker);
                }
            }
        }
    };

    /**
     * Receives FilterDownloadManager callbacks. getPackageName and getOwner identify which pack
     * this screen follows and which class owns the listener.
     */
    private DownloadListener downloadProgressListener = new DownloadListener() {
        @Override
        public String getPackageName() {
            return sticker != null ? sticker.getPackageName() : null;
        }

        @Override
        public String getOwner() {
            return StickerDetailActivity.class.getCanonicalName();
        }

        @Override
        public void onProgress(String stickerId, int percentage) {
            // Progress for any other package id is dropped. This also covers the window where
            // sticker is still null during the network fetch.
            String curStickerId = sticker != null ? sticker.getPackageName() : null;
            if (curStickerId != null && curStickerId.equals(stickerId)) {
                updateViewProgress(percentage);
            }
        }

        @Override
        public void onFailed(String stickerId) {
            // A failure is moved onto the UI thread, where onDownloadFailed resets the button and
            // tells the tracker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StickerDetailActivity.this.onDownloadFailed();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.it);
        Intent intent = getIntent();
        storeEntrance = intent.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1);
        moreStoreEntrance = intent.getIntExtra(StoreNavigator.EXTRA_MORE_STORE_ENTRANCE, -1);
        // Unlike the other two entrance codes, this one defaults to 0 instead of -1.
        detailStoreEntrance = intent.getIntExtra(StoreNavigator.EXTRA_DETAIL_STORE_ENTRANCE, 0);
        sticker = (StickerData) intent.getSerializableExtra("extra_data");
        mapId = intent.getIntExtra(StoreNavigator.EXTRA_MAP_ID, -1);
        downloadTracker = new FilterStatusHelper(this);
        boolean weCloud = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        int pushType = intent.getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
        // A cloud launch sets detail entrance 6 and a push of type 1 sets 12; the cloud flag wins
        // when both are present. Only these launches send the enter-detail event here, with 2 as
        // the second field and mapId as the last.
        if (weCloud || pushType == 1) {
            if (weCloud) {
                detailStoreEntrance = 6;
            } else {
                detailStoreEntrance = 12;
            }
            EventTracker.uploadStoreEvent("n_store_enter_detail", null, String.valueOf(storeEntrance), String.valueOf(2),
                    String.valueOf(detailStoreEntrance), "-1", String.valueOf(moreStoreEntrance), mapId + "");
        }
        // With neither a pack object nor a map id there is nothing to load, so the screen closes
        // before any view is set up.
        if (sticker == null && mapId == -1) {
            finish();
            return;
        }

        // 从网络获取贴纸数据时，显示进度Dialog.
        if (sticker == null) {
            loadingDialog = DialogUtils.showProgressDialog(this, true, false);
            // Canceling the progress dialog closes the screen instead of leaving an empty layout.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StickerDetailActivity.this.finish();
                }
            });
            // Result code 1 runs the same setup as the intent path: initViews, then the two unlock
            // listeners, then the share helper. Any other code shows a toast and finishes with
            // result 100, carrying fail_entrance 1008 back to the caller.
            StoreNetUtil.getInstance().loadStickerDetail(this, mapId, new ResultCallback<StickerData>() {
                @Override
                public void onResult(int resultCode, StickerData data) {
                    // Every throwable raised while handling the result is caught and ignored, so
                    // the screen stays in whatever state it had reached.
                    try {
                        loadingDialog.dismiss();
                        if (resultCode == 1) {
                            sticker = data;
                            initViews();
                            ActivityResultHelper.addListener(unlockListener);
                            CoinPayHelper.addPayListener(unlockCallback);
                            shareHelper = new StickerShareHelper(StickerDetailActivity.this);
                        } else {
                            Toast.makeText(StickerDetailActivity.this, R.string.uf, Toast.LENGTH_SHORT).show();
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("fail_entrance", 1008);
                            StickerDetailActivity.this.setResult(100, resultIntent);
                            StickerDetailActivity.this.finish();
                        }
                    } catch (Throwable t) {
                    }
                }
            });
        } else {
            // shareHelper is created only here or after a successful fetch, and onActivityResult
            // depends on it for share results.
            initViews();
            ActivityResultHelper.addListener(unlockListener);
            CoinPayHelper.addPayListener(unlockCallback);
            shareHelper = new StickerShareHelper(StickerDetailActivity.this);
        }
    }

    /**
     * Finds and wires all views, fills them from the pack, loads the ad when the pack has GIFs,
     * and attaches the download listener. It needs sticker to be non-null.
     */
    private void initViews() {
        // 准备相关贴纸信息
        if (sticker instanceof LocalSticker) {
            // Related packs are requested for a LocalSticker in category 1, or for a non-local
            // pack whose apk status is 1. For any other pack nothing is requested.
            if (sticker.isCategory(1)) {
                loadRelatedStickers();
            }
        } else if (sticker.getApkStatus() == 1) {
            loadRelatedStickers();
        }

        contentView = findViewById(R.id.g1);
        scrollView = findViewById(R.id.ab3);
        closeButton = findViewById(R.id.ab9);
        previewPager = findViewById(R.id.ab4);
        relatedContainer = findViewById(R.id.ab8);

        // Sizes the pager to the full screen width and two thirds of that in height. For example,
        // a 1080 px wide screen gives a 1080 × 720 px pager.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) previewPager.getLayoutParams();
        p.height = ImageUtils.screenWidth * 2 / 3;
        p.width = ImageUtils.screenWidth;
        previewPager.setLayoutParams(p);

        bottomBar = findViewById(R.id.ab5);
        countView = findViewById(R.id.ab7);
        titleView = findViewById(R.id.t1);
        shareButton = findViewById(R.id.ab6);
        previewGrid = findViewById(R.id.sx);
        progressBar = findViewById(R.id.ab1);
        downloadButton = findViewById(R.id.tn);
        downloadIcon = findViewById(R.id.ab2);
        downloadText = findViewById(R.id.so);
        overlayView = findViewById(R.id.vs);


        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Any touch on the overlay closes the share panel and the overlay. Returning true consumes
        // the touch, so it does not reach the views underneath.
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sharePanel.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
                return true;
            }
        });

        titleView.setText(sticker.getName());
        // An empty download count shows a fixed string. Otherwise the count, a space and a suffix
        // string are shown, for example "1200 " followed by the y3 text.
        if (TextUtils.isEmpty(sticker.getDownloadCount())) {
            countView.setText(R.string.y2);
        } else {
            countView.setText(sticker.getDownloadCount() + " " + getResources().getString(R.string.y3));
        }

        // Must run after the download button views are found above, because it writes to them
        // directly.
        refreshDownloadState();

        // 准备预览数据
        String[] previews = sticker.getPreviews();
        // Without a preview array, previewViews stays null and the pager gets no adapter.
        if (previews != null) {
            int count = previews.length;
            previewViews = new ArrayList<View>(count);

            if (sticker instanceof LocalSticker) {
                LocalSticker localSticker = (LocalSticker) sticker;
                // Category 0 packs load resources by package name alone; other local packs load
                // them from their zip path. Each preview entry is looked up as a drawable
                // identifier in those resources. If the resources cannot be loaded, the list stays
                // empty and the pager has no pages.
                Resources resources = null;
                if (localSticker.isCategory(0)) {
                    resources = StickerResourceLoader.getInstance().getResources(localSticker.getPackageName());
                } else {
                    resources = StickerResourceLoader.getInstance().getResources(localSticker.getZipPath(),
                            localSticker.getPackageName());
                }
                if (resources != null) {
                    for (int i = 0; i < count; i++) {
                        ImageView preview = new ImageView(this);
                        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        preview.setImageDrawable(resources.getDrawable(resources.getIdentifier(sticker.getPreviews()[i], "drawable", localSticker.getPackageName())));
                        previewViews.add(preview);
                    }
                }
            } else {
                // Non-local packs load each preview entry as a network image, with the store
                // default color shown until it arrives.
                for (int i = 0; i < count; i++) {
                    KPNetworkImageView preview = new KPNetworkImageView(this);
                    preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    preview.setDefaultImageResId(R.color.store_default_color);
                    preview.setImageUrl(sticker.getPreviews()[i]);
                    previewViews.add(preview);
                }
            }

            pagerAdapter = new PasswordPagerAdapter(previewViews);
            previewPager.setAdapter(pagerAdapter);
        }

        // The GIF grid and the ad load are set up only for packs with GIFs, because the ad is
        // shown inside the GIF popup.
        if (sticker.getGifs() != null) {
            loadAd();
            // Four cells share the screen width with five gaps of the kh dimension. For example, a
            // 1080 px screen with 12 px gaps gives (1080 − 60) / 4 = 255 px per cell; integer
            // division drops any remainder.
            int size = (ImageUtils.screenWidth - getResources().getDimensionPixelSize(R.dimen.kh) * 5) / 4;
            gridAdapter = new StickerGridAdapter(this, sticker, size, size);
            previewGrid.setAdapter(gridAdapter);
            previewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // popupOpen stops a second tap from opening a popup on top of the first one.
                    // The popup's dismiss listener clears it again.
                    if (!popupOpen) {
                        popupOpen = true;
                        MainPagePopGifPopup popup = new MainPagePopGifPopup(StickerDetailActivity.this, sticker.getGifs(), position, adView);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupOpen = false;
                            }
                        });
                        // Local packs tell the popup to read GIFs from the adapter's local path
                        // instead of the network.
                        if (gridAdapter.isLocal()) {
                            popup.setLocal(true, gridAdapter.getLocalPath());
                        }
                        popup.showMainPagePopGif(contentView, Gravity.CENTER, 0, 0);
                        // The ad view goes into every popup once it exists, but the show statistic
                        // is sent only for the first popup, and only when the wrapper and module
                        // data were both captured.
                        if (adView != null && !adShown) {
                            adShown = true;
                            if (adWrapper != null && adModuleData != null) {
                                // 上报广告展示
                                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(),
                                        adModuleData, adWrapper, AdPlacement.STICKER_DETAIL);
                            }
                        }
                    }
                }
            });
        }

        // Posting the reset puts it behind the queued layout work, so the page opens at its top.
        previewGrid.post(new Runnable() {
            @Override
            public void run() {
                // 滚动到顶部
                scrollView.scrollTo(0, 0);
            }
        });
        // The listener is registered before reading the current state so that progress changes are
        // not missed. A download started earlier, possibly from another screen, is restored on the
        // button unless the manager reports it idle.
        FilterDownloadManager.getInstance().addListener(downloadProgressListener);
        // 从管理器获取下载进度
        String stickerPackageName = sticker.getPackageName();
        // Any non-idle state repaints the button from the manager's stored percentage.
        // updateViewProgress maps that percentage to its four ranges.
        int downloadStatus = FilterDownloadManager.getInstance().getStatus(sticker.getPackageName());
        if (downloadStatus != FilterDownloadManager.STATE_IDLE) {
            int downloadProgress = FilterDownloadManager.getInstance().getProgress(stickerPackageName);
            updateViewProgress(downloadProgress);
        }
    }

    /**
     * Recomputes the apk flag from the system and the zip flag from ShareDataStore type 1, then
     * sets the button icon, label and background. For pay type 1, a pack unlocked here or by
     * ExtraUtils (checked for apply when installed, for download otherwise) shows r0 or r6 and has
     * its unlocked flag set. A locked pack shows the lock icon and the unlock label. Other pay
     * types never show the icon.
     */
    private void refreshDownloadState() {
        sticker.setApkInstalled(ShareImageTools.getAppIsInstalled(this, sticker.getPackageName()));
        sticker.setZipInstalled(ShareDataStore.getInstance().find(sticker.getPackageName(), 1) != null);
        // Holds the installed state, read only after both install flags were refreshed just above.
        boolean alreadyUnlocked = sticker.isInstalled();

        if (sticker.isPayType(1)) {
            if (alreadyUnlocked) {
                if (sticker.isUnlocked()) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.r0);
                } else {
                    if (ExtraUtils.getInstance().isUnlockedForApply(sticker.getPackageName())) {
                        downloadIcon.setVisibility(View.GONE);
                        sticker.setUnlocked(true);
                        downloadText.setText(R.string.r0);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        showUnlockText();
                    }
                }
                // Installed packs get the begin background and uninstalled packs the finish
                // background, whatever their lock state.
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                if (sticker.isUnlocked()) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.r6);
                } else {
                    if (ExtraUtils.getInstance().isUnlockedForDownload(sticker.getPackageName())) {
                        downloadIcon.setVisibility(View.GONE);
                        sticker.setUnlocked(true);
                        downloadText.setText(R.string.r6);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        showUnlockText();
                    }
                }
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        } else {
            downloadIcon.setVisibility(View.GONE);

            if (alreadyUnlocked) {
                downloadText.setText(R.string.r0);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                downloadText.setText(R.string.r6);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        }
    }

    private void showUnlockText() {
        downloadText.setText(R.string.r8);
    }

    /**
     * Close finishes the screen. Share starts the share flow and counts the click. The download
     * button calls clickDownload with whether the pack is a LocalSticker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab9:
                finish();
                break;
            case R.id.ab6:
                shareSticker();
                EventTracker.count("custom_cli_s_sticker");
                break;
            case R.id.tn:
                clickDownload(sticker instanceof LocalSticker);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the install flags the same way refreshDownloadState does, then chooses between two
     * routes. On both routes, an installed pack is applied, and a pay type 1 pack that is still
     * locked first goes to CoinPayHelper.pay. Store events carry 2 and 3 as fixed fields.
     */
    public void clickDownload(boolean isSticker) {
        sticker.setApkInstalled(ShareImageTools.getAppIsInstalled(this, sticker.getPackageName()));
        sticker.setZipInstalled(ShareDataStore.getInstance().find(sticker.getPackageName(), 1) != null);
        String pkg = sticker.getPackageName();
        boolean alreadyUnlocked = sticker.isInstalled();
        // This flag selects the route, not the install state. When true, the pack is fetched
        // through an outside page: the store page for local packs, the download URL for others.
        // When false, a non-local pack downloads inside the app.
        boolean notInstalled;
        if (isSticker) {
            // A local pack takes the outside route only when it is in category 0.
            notInstalled = sticker.isCategory(0);
        } else {
            // For example, a non-local pack with apk status 3 or 2 takes the outside route, and
            // status 1 takes the in-app route.
            int downloadStatus = sticker.getApkStatus();
            if (downloadStatus == 3) {
                notInstalled = true;
            } else {
                notInstalled = downloadStatus != 1;
            }
        }
        if (notInstalled) {
            if (sticker.isPayType(1)) {
                if (sticker.isUnlocked()) {
                    if (alreadyUnlocked) {
                        applySticker();
                    } else {
                        ExitDialogs.onDownloadClicked();
                        // Local packs open the store page built from their package name; other
                        // packs open their own download URL.
                        if (isSticker) {
                            MarketLauncher.openUrl(this, "https://play.google.com/store/apps/details?id=" + pkg);
                        } else {
                            MarketLauncher.openUrl(this, sticker.getDownloadUrl());
                        }
                        EventTracker.count("custom_d_cli_d_sticker");
                        EventTracker.countWithValue("custom_cli_down_sticker", pkg);
                        EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                                String.valueOf(2),
                                String.valueOf(3),
                                "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                    }
                } else {
                    // The coin helper is created once and reused. Its action listener can open the
                    // subscription dialog or start an unlock.
                    if (unlockManager == null) {
                        unlockManager = new CoinPayHelper(this);
                        unlockManager.setActionListener(unlockActionListener);
                    }
                    unlockManager.pay(sticker);
                    EventTracker.count("custom_d_cli_b_sticker");
                    EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                }
            } else {
                if (alreadyUnlocked) {
                    applySticker();
                } else {
                    ExitDialogs.onDownloadClicked();
                    if (isSticker) {
                        MarketLauncher.openUrl(this, "https://play.google.com/store/apps/details?id=" + sticker.getPackageName());
                    } else {
                        MarketLauncher.openUrl(this, sticker.getDownloadUrl());
                    }
                    EventTracker.count("custom_d_cli_d_sticker");
                    EventTracker.countWithValue("custom_cli_down_sticker", sticker.getPackageName());
                    EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                }
            }
        } else {
            if (sticker.isPayType(1)) {
                if (sticker.isUnlocked()) {
                    if (alreadyUnlocked) {
                        applySticker();
                    } else {
                        // For a local pack on the in-app route, no download starts and only the
                        // store event is sent.
                        if (!isSticker) {
                            ExitDialogs.onDownloadClicked();
                            // With the download ad switch on, the tracker starts its own progress
                            // display and the real download is posted one second later. With the
                            // switch off, the manager downloads immediately with argument 2.
                            if (AdSwitch.isDownloadAdEnabled()) {
                                if (sticker.isPayType(1)) {
                                    downloadTracker.startDownload();
                                } else {
                                    downloadTracker.startDownload(true);
                                }

                                postDelayedDownload();
                            } else {
                                FilterDownloadManager.getInstance().download(sticker, 2);
                            }

                            EventTracker.count("custom_d_cli_d_sticker");
                            EventTracker.countWithValue("custom_cli_down_sticker", sticker.getPackageName());
                        }
                        EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                                String.valueOf(2),
                                String.valueOf(3),
                                "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                    }
                } else {
                    if (unlockManager == null) {
                        unlockManager = new CoinPayHelper(this);
                        unlockManager.setActionListener(unlockActionListener);
                    }
                    unlockManager.pay(sticker);
                    EventTracker.count("custom_d_cli_b_sticker");
                    EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                }
            } else {
                if (alreadyUnlocked) {
                    applySticker();
                } else {
                    // Same handling as the paid branch above, reached for packs that are not pay
                    // type 1.
                    if (!isSticker) {
                        ExitDialogs.onDownloadClicked();
                        if (AdSwitch.isDownloadAdEnabled()) {
                            if (sticker.isPayType(1)) {
                                downloadTracker.startDownload();
                            } else {
                                downloadTracker.startDownload(true);
                            }
                            postDelayedDownload();
                        } else {
                            FilterDownloadManager.getInstance().download(sticker, 2);
                        }
                        EventTracker.count("custom_d_cli_d_sticker");
                        EventTracker.countWithValue("custom_cli_down_sticker", sticker.getPackageName());
                    }
                    EventTracker.uploadStoreEvent("n_store_cli_down", pkg, String.valueOf(storeEntrance),
                            String.valueOf(2),
                            String.valueOf(3),
                            "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
                }
            }
        }
    }

    /**
     * Starts the real download 1000 ms after the click, through the download button's message
     * queue.
     */
    private void postDelayedDownload() {
        downloadButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                FilterDownloadManager.getInstance().download(sticker, 2);
            }
        }, 1000L);
    }

    /**
     * Sends the pack's package name to image edit when either entrance code is an image-edit
     * entrance, to the camera when either is a camera entrance, and to an image picker otherwise.
     * Image edit is tested first, so it wins when the two codes point different ways.
     */
    private void applySticker() {
        if (StoreNavigator.Entrance.Store.isImageEdit(storeEntrance)
                || StoreNavigator.Entrance.Detail.isImageEdit(detailStoreEntrance)) {
            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this,
                    sticker.getPackageName());
        } else if (StoreNavigator.Entrance.Store.isCamera(storeEntrance)
                || StoreNavigator.Entrance.Detail.isCamera(detailStoreEntrance)) {
            CameraLauncher.launchWithSticker(this, sticker.getPackageName());
        } else {
            ImagePicker.pickForSticker(this, sticker.getPackageName());
        }
        EventTracker.count("custom_d_cli_a_sticker");
    }

    /**
     * Maps one percentage to the button. Below 0 resets to label r6 with the button enabled.
     * Exactly 0 shows "0%" and disables the button. 1 to 99 shows, for example, "42%" with the
     * progress selector drawable. 100 or more shows r0 and enables the button again.
     */
    public void updateViewProgress(final int percentage) {
        String text = "";
        if (percentage < 0) {
            text = getResources().getString(R.string.r6);
            progressBar.setVisibility(View.GONE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(true);
        } else if (percentage == 0) {
            text = percentage + "%";
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(percentage);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(false);
        } else if (percentage >= 0 && percentage < 100) {
            text = percentage + "%";
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(percentage);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            downloadButton.setEnabled(false);
        } else if (percentage >= 100) {
            text = getResources().getString(R.string.r0);
            progressBar.setVisibility(View.GONE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setEnabled(true);
        }
        downloadText.setText(text);
        // The tracker receives the same percentage, posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadTracker.updateProgress(percentage);
            }
        });
    }


    /**
     * Re-enables the button with the download label and background, lets the tracker handle the
     * failure, and shows a toast.
     */
    private void onDownloadFailed() {
        downloadButton.setEnabled(true);
        downloadText.setText(R.string.r6);
        downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        downloadTracker.onDownloadFailed();
        Toast.makeText(StickerDetailActivity.this, R.string.store_download_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    /**
     * The subscription dialog gets the first chance at every result. Code 1009 goes to the unlock
     * helper, and any other code is treated as a share result. A successful Facebook login opens
     * the share dialog, a failed one falls back to the app share panel, and cancel does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionHelper != null && subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == 1009) {
            if (activityResultHelper != null) {
                activityResultHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            shareHelper.onActivityResult(requestCode, resultCode, data, new StickerShareHelper.ShareActionCallback() {
                @Override
                public void onLoginSuccess() {
                    showFacebookShareDialog();
                }

                @Override
                public void onLoginFailed() {
                    showDefaultSharePanel();
                }

                @Override
                public void onCancel() {

                }

            });
        }
    }

    /**
     * With the Facebook app installed, sharing starts with a login whose outcome arrives in
     * onActivityResult. Otherwise the app share panel opens directly.
     */
    private void shareSticker() {
        if (ShareImageTools.isFacebookInstalled(this)) {
            shareHelper.loginFacebook(this);
        } else {
            showDefaultSharePanel();
        }
    }

    /**
     * Opens the panel with its wider bottom padding, filled with the top three share apps.
     */
    private void showDefaultSharePanel() {
        showSharePanel(true);
        updateShareTools(true);
    }

    /**
     * Builds the dialog on the first call and only re-shows it afterwards. The image comes from
     * the first pager page's drawable once that has loaded; otherwise it is reloaded from the
     * pack's resources or its first preview URL. Any exception is printed and the rest of the step
     * is skipped.
     */
    private void showFacebookShareDialog() {
        try {
            if (facebookDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.j1, null, false);
                TextView contentView = view.findViewById(R.id.abt);
                contentView.setText(R.string.store_share_title);
                builder.setView(view);
                builder.setPositiveButton(R.string.store_share,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareFBMessage();
                        // The positive button shares to Facebook before closing the dialog.
                        facebookDialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.store_cancel,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        facebookDialog.dismiss();
                    }
                });
                facebookDialog = builder.create();
                facebookDialog.setCancelable(true);
                facebookDialog.setCanceledOnTouchOutside(false);

                // The dialog is shown before the image is sized. The image becomes a square of
                // screen width minus twice the f0 padding; for example, 1080 − 2 × 32 = 1016 px.
                facebookDialog.show();

                KPNetworkImageView imageView = view.findViewById(R.id.abu);
                TextView shareText = view.findViewById(R.id.abv);
                int itemPadding = (int) getResources().getDimension(R.dimen.f0);
                int size = ImageUtils.screenWidth - itemPadding * 2;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                shareText.setText(getResources().getString(R.string.rm));
                if (previewViews.size() > 0) {

                    Drawable drawable = ((ImageView) previewViews.get(0)).getDrawable();
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        if (sticker instanceof LocalSticker) {
                            Resources resources = null;
                            if (sticker.isCategory(0)) {
                                resources = StickerResourceLoader.getInstance().getResources(sticker.getPackageName());
                            } else {
                                resources = StickerResourceLoader.getInstance().getResources(sticker.getZipPath(),
                                        sticker.getPackageName());
                            }
                            if (resources != null) {
                                imageView.setImageDrawable(resources.getDrawable(resources.getIdentifier(sticker.getPreviews()[0], "drawable", sticker.getPackageName())));
                            }
                        } else {
                            imageView.setImageUrl(sticker.getPreviews()[0]);
                        }
                    }
                }
            } else {
                facebookDialog.show();
                // On later calls, the image view is found through the dialog window, because the
                // inflated view was only a local variable on the first call.
                KPNetworkImageView imageView = facebookDialog.getWindow().findViewById(R.id.abu);
                if (previewViews.size() > 0) {

                    Drawable drawable = ((ImageView) previewViews.get(0)).getDrawable();
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        if (sticker instanceof LocalSticker) {
                            Resources resources = null;
                            if (sticker.isCategory(0)) {
                                resources = StickerResourceLoader.getInstance().getResources(sticker.getPackageName());
                            } else {
                                resources = StickerResourceLoader.getInstance().getResources(sticker.getZipPath(),
                                        sticker.getPackageName());
                            }
                            if (resources != null) {
                                imageView.setImageDrawable(resources.getDrawable(resources.getIdentifier(sticker.getPreviews()[0], "drawable", sticker.getPackageName())));
                            }
                        } else {
                            imageView.setImageUrl(sticker.getPreviews()[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获得分享的文字内容
     */
    public String getShareMessage(boolean isFacebook) {
        // Builds the text as prefix string rm for Facebook or rn otherwise, followed by the pack's
        // download URL. When that URL is empty, a store page URL built from the package name is
        // used instead.
        String message;
        String downloadUrl = sticker.getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (isFacebook) {
                message = getResources().getString(R.string.rm) + downloadUrl;
            } else {
                message = getResources().getString(R.string.rn) + downloadUrl;
            }
        } else {
            String url = "https://play.google.com/store/apps/details?id=" + sticker.getPackageName();
            if (isFacebook) {
                message = getResources().getString(R.string.rm) + url;
            } else {
                message = getResources().getString(R.string.rn) + url;
            }
        }
        return message;
    }

    /**
     * Uses the same fallback as getShareMessage: the download URL, or the store page URL when it
     * is empty.
     */
    public String getUrl() {
        String url = sticker.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            url = "https://play.google.com/store/apps/details?id=" + sticker.getPackageName();
        }
        return url;
    }

    public void shareFBMessage() {
        String appName = getResources().getString(R.string.app_name);
        // The title is string qd formatted with the app name and the pack name.
        String title = getResources().getString(R.string.qd, appName, sticker.getName());
        shareHelper.shareToFacebook(title, getShareMessage(true), getUrl(), null);
        EventTracker.count("custom_cli_s_fb_sticker");
    }

    /**
     * Creates the panel on the first call, inflating the ViewStub if it is still present and
     * otherwise finding the already inflated view. Later calls only set padding and visibility.
     */
    private void showSharePanel(boolean includeFacebook) {
        if (sharePanel == null) {
            ViewStub viewStub = findViewById(R.id.mi);
            if (viewStub == null) {
                sharePanel = findViewById(R.id.mj);
            } else {
                sharePanel = viewStub.inflate();
            }
            shareGrid = sharePanel.findViewById(R.id.pa);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view instanceof ShareImageItem) {
                        ShareImageItem shareItem = (ShareImageItem) view;
                        ShareImageItem.ItemData data = shareItem.getItemData();
                        // An item without a package name switches the grid to the full list of
                        // text share apps. Any other item shares the text message to that app if
                        // it is installed, hides the panel, and shows toast mu if the share failed
                        // or the app is missing.
                        if (data.getPackageName() == null) {
                            updateShareTools(false);
                        } else {
                            if (ShareImageTools.getAppIsInstalled(StickerDetailActivity.this,
                                    data.getPackageName())) {
                                boolean shareSuccess = ShareImageTools.startCommonShareTextActivity(
                                        StickerDetailActivity.this, data.getPackageName(), data.getActivityName(),
                                        getShareMessage(false));
                                sharePanel.setVisibility(View.GONE);
                                overlayView.setVisibility(View.GONE);
                                if (!shareSuccess) {
                                    Toast.makeText(StickerDetailActivity.this,
                                            R.string.mu, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(StickerDetailActivity.this,
                                        R.string.mu, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            });
            overlayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sharePanel.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        // The bottom padding is 18 dp when includeFacebook is true and 10 dp otherwise. This
        // screen only passes true.
        if (includeFacebook) {
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 18));
        } else {
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 10));
        }
        sharePanel.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * The first call always loads the top three tools, whatever the flag. Later calls switch
     * between the top three with wrap-content height and the full list in a grid two thirds of the
     * screen tall minus k9; for example, 1920 × 2 / 3 − 100 = 1180 px.
     */
    private void updateShareTools(boolean topThree) {
        if (shareAdapter == null) {
            shareAdapter = new ShareToolsAdapter(this,
                    ShareImageTools.getTop3ShareTools(this, 3, false, false));
            shareGrid.setAdapter(shareAdapter);
        } else {
            if (topThree) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                shareGrid.setLayoutParams(params);
                shareAdapter.setData(ShareImageTools.getTop3ShareTools(this,
                        3, false, false));
                shareAdapter.notifyDataSetChanged();
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
                params.height = ImageUtils.screenHeight * 2 / 3 - getResources().getDimensionPixelSize(R.dimen.k9);
                shareGrid.setLayoutParams(params);
                shareAdapter.setData(ShareImageTools.getAllShareTextTools(this));
                shareAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes an open share panel and its overlay instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
            sharePanel.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Removes the static unlock listeners and the download listener, and releases each helper
        // and ad holder. The null checks cover objects that are built lazily or only after a
        // successful fetch.
        super.onDestroy();
        ActivityResultHelper.removeListener(unlockListener);
        CoinPayHelper.removePayListener(unlockCallback);
        if (activityResultHelper != null) {
            activityResultHelper.release();
        }

        if (unlockManager != null) {
            unlockManager.destroy();
        }

        if (gridAdapter != null) {
            gridAdapter.release();
        }

        if (subscriptionHelper != null) {
            subscriptionHelper.release();
        }

        if (fbAdHolder != null) {
            fbAdHolder.destroy();
        }

        if (admobContentAdHolder != null) {
            admobContentAdHolder.destroy();
        }
        if (admobInstallAdHolder != null) {
            admobInstallAdHolder.destroy();
        }

        if (downloadTracker != null) {
            downloadTracker.release();
        }
        FilterDownloadManager.getInstance().removeListener(downloadProgressListener);
    }

    @Override
    public void onStickerUninstalled(String pkg, boolean byUser) {
        super.onStickerUninstalled(pkg, byUser);
        // For this pack, a user uninstall clears the apk flag and stores status 0, and any other
        // removal clears the zip flag. A local pack that is no longer installed closes the screen.
        if (sticker != null && pkg.equals(sticker.getPackageName())) {
            if (byUser) {
                sticker.setApkInstalled(false);
                ShareDataStore.getInstance().updateStatus(sticker.getPackageName(), 0);
            } else {
                sticker.setZipInstalled(false);
            }
            refreshDownloadState();
            if ((sticker instanceof LocalSticker) && !sticker.isInstalled()) {
                finish();
            }
        }
    }

    @Override
    public void onStickerInstalled(String pkg, boolean byUser) {
        super.onStickerInstalled(pkg, byUser);
        // For this pack, a user install sets the apk flag and saves a store entry with the current
        // unlock state; any other install sets the zip flag. The button is then redrawn.
        if (sticker != null && pkg.equals(sticker.getPackageName())) {
            if (byUser) {
                sticker.setApkInstalled(true);
                ShareDataStore.getInstance().save(StickerEntryFactory.create(sticker.getName(), sticker.getPackageName(),
                        sticker.getIconUrl(), sticker.isUnlocked()));
            } else {
                sticker.setZipInstalled(true);
            }
            refreshDownloadState();
        }
    }

    private boolean popupOpen = false;
    // 广告加载监听
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        // Only ad type 2 is read. The first wrapper's ad object picks the holder by class: a
        // Facebook NativeAd, an AdMob content ad, or an AdMob app-install ad. The module data is
        // kept for the statistics.
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean != null) {
                if (adModuleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean adInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleData = adModuleInfoBean.getModuleDataItemBean();
                    if (adInfoBean != null) {
                        List<SdkAdSourceAdWrapper> adViewList = adInfoBean.getAdViewList();
                        adWrapper = adViewList.get(0);
                        Object obj = adWrapper.getAdObject();
                        if (obj instanceof NativeAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位FB广告加载成功");
                            }
                            fbAdHolder = new NativeAdWrapper((NativeAd) obj);
                        } else if (obj instanceof NativeContentAd) {
                            admobContentAdHolder = new NativeContentHolder((NativeContentAd) obj);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位Admob NativeContentAd广告加载成功");
                            }
                        } else if (obj instanceof NativeAppInstallAd) {
                            admobInstallAdHolder = new NativeAppInstallHolder((NativeAppInstallAd) obj);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位Admob NativeAppInstallAd广告加载成功");
                            }
                        }
                    }
                }
                // Nothing is built when no usable holder exists or the screen is finishing.
                if (((fbAdHolder == null || !fbAdHolder.getNativeAd().isAdLoaded()) && admobContentAdHolder == null && admobInstallAdHolder == null)
                        || isFinishing()) {
                    return;
                }
                // The view is built on the UI thread and only once the grid adapter exists. A
                // loaded Facebook ad is preferred, then the content ad, then the install ad, and
                // each gets an 80 dp size.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gridAdapter != null) {
                            if (fbAdHolder != null && fbAdHolder.getNativeAd().isAdLoaded()) {
                                StickerAdView adView = new StickerAdView(
                                        StickerDetailActivity.this);
                                adView.load(fbAdHolder.getNativeAd(), ImageUtils.dpToPx(getResources(), 80));
                                StickerDetailActivity.this.adView = adView;
                            } else if (admobContentAdHolder != null) {
                                StickerAdmobAdView adView = AdViewFactory.getInstance().createStickerAdView(admobContentAdHolder.getAd(), StickerDetailActivity.this);
                                adView.load(ImageUtils.dpToPx(getResources(), 80));
                                StickerDetailActivity.this.adView = adView;
                            } else if (admobInstallAdHolder != null) {
                                StickerAdmobAdView adView = AdViewFactory.getInstance().createStickerAdView(admobInstallAdHolder.getAd(), StickerDetailActivity.this);
                                adView.load(ImageUtils.dpToPx(getResources(), 80));
                                StickerDetailActivity.this.adView = adView;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

        }

        @Override
        public void onAdFail(int i) {

        }

        @Override
        public void onAdShowed(Object o) {

        }

        // A click is reported only when both the wrapper and the module data were captured at load
        // time.
        @Override
        public void onAdClicked(Object o) {
            if (adWrapper != null && adModuleData != null) {
                // 上报广告点击
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(),
                        adModuleData, adWrapper, AdPlacement.STICKER_DETAIL);
            }
        }

        @Override
        public void onAdClosed(Object o) {

        }
    };

    /**
     * Resets adShown so that the next popup after this load sends one show statistic.
     */
    private void loadAd() {
        adShown = false;
        AdManager.getInstance().loadStickerDetailAd(new AdLoadRequest(adLoadListener));
    }

    private void loadRelatedStickers() {
        relatedStickersCallback = new ResultCallback<List<RelatedSticker>>() {
            @Override
            public void onResult(int resultCode, final List<RelatedSticker> resultList) {
                // The result is moved to the UI thread, because showRelatedStickers adds views.
                StickerDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRelatedStickers(resultList);
                    }
                });
            }
        };
        StoreNetUtil.getInstance().loadRelatedStickers(new WeakReference<ResultCallback<List<RelatedSticker>>>(relatedStickersCallback));
    }

    /**
     * Keeps up to three entries whose package differs from this pack, in server order. For
     * example, five results where the second is this pack give the first, third and fourth. A null
     * or empty list adds nothing.
     */
    private void showRelatedStickers(List<RelatedSticker> relatedStickers) {
        ArrayList<RelatedSticker> processedList = new ArrayList<>(3);
        if (relatedStickers == null || relatedStickers.size() == 0) {
            return;
        }
        int count = relatedStickers.size();
        for (int i = 0; i < count; i++) {
            RelatedSticker item = relatedStickers.get(i);
            if (!sticker.getPackageName().equals(item.getPackageName())) {
                processedList.add(item);
                if (processedList.size() == 3) {
                    break;
                }
            }
        }

        if (processedList.size() == 0) {
            return;
        }

        int validCount = processedList.size();
        for (int i = 0; i < validCount; i++) {
            RelatedSticker item = processedList.get(i);
            // Each kept entry becomes one inflated row, tagged with its RelatedSticker so the
            // click handler can read it back.
            View contentView = getLayoutInflater().inflate(R.layout.ix, null, false);
            KPNetworkImageView imageView = contentView.findViewById(R.id.abf);
            TextView nameView = contentView.findViewById(R.id.abg);
            TextView countView = contentView.findViewById(R.id.abh);
            ImageView downloadIcon = contentView.findViewById(R.id.abi);
            imageView.setImageUrl(item.getIconUrl());
            nameView.setText(item.getName());
            countView.setText(item.getDownloadCount());
            contentView.setTag(item);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object data = v.getTag();

                    // Each branch opens the related pack's detail screen with the same entrance
                    // codes and 10 as the detail entrance.
                    if (data instanceof RelatedSticker) {
                        if (StoreNavigator.Entrance.Store.isImageEdit(
                                storeEntrance)
                                || StoreNavigator.Entrance.Detail
                                .isImageEdit(detailStoreEntrance)) {
                            StoreNavigator.openDetail(StickerDetailActivity.this, ((RelatedSticker) data).getMapId(), storeEntrance, moreStoreEntrance,
                                    10);
                        } else if (StoreNavigator.Entrance.Store.isCamera(
                                storeEntrance)
                                || StoreNavigator.Entrance.Detail
                                .isCamera(detailStoreEntrance)) {
                            StoreNavigator.openDetail(StickerDetailActivity.this, ((RelatedSticker) data).getMapId(), storeEntrance, moreStoreEntrance,
                                    10);
                        } else {
                            StoreNavigator.openDetail(StickerDetailActivity.this, ((RelatedSticker) data).getMapId(), storeEntrance, moreStoreEntrance,
                                    10);
                        }
                    }
                }
            });

            relatedContainer.addView(contentView);
            // The row container is made visible once the first row has been added.
            if (relatedContainer.getVisibility() != View.VISIBLE) {
                relatedContainer.setVisibility(View.VISIBLE);
            }
        }
    }

}
