/*
 * Runs the store screen, which has four bottom pages: filters, stickers, themes and
 * picture-in-picture. The filter page holds a two-tab ViewPager, with tab 0 for new filters and
 * tab 1 for hot filters. ActivationTasks.requestFilterList answers on the handler. In its
 * messages, what is 1001 for new or 1003 for hot, arg1 is 1 on success or -1 on failure, and arg2
 * is the tab index. The handler merges results into filterList or hotItems and stores a paging key
 * in pageKeys, which onLoadMore reads to ask for the next page. onCreate binds the views. onStart
 * builds the tabs once, replays the cache and requests page 1. Payment and coin listeners are
 * registered in onCreate and removed in onDestroy, and their results unlock entries in the shared
 * lists before the adapters redraw.
 */
package com.talsabex.camera.filterstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.mini.ygy.photo.four.R;
import com.rey.material.widget.ProgressView;
import com.utli.AdInfoFetcher;
import com.talsabex.camera.CameraApp;
import com.talsabex.camera.ad.AdLoadRequest;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.coin.CoinPayHelper;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.extra.bean.ExtraCategory;
import com.talsabex.camera.extra.bean.ExtraSubModule;
import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.extra.util.ActivityResultHelper;
import com.talsabex.camera.extra.util.BadgeState;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ExtraNetUtil;
import com.talsabex.camera.filterstore.adapter.TabPageAdapter;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.bean.FilterGroup;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.bean.FilterItemWrapper;
import com.talsabex.camera.filterstore.bean.SubModuleType;
import com.talsabex.camera.filterstore.cache.GifCache;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.download.FilterListAdapter;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;
import com.talsabex.camera.filterstore.imageloade.ImageLoaderManager;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.filterstore.pip.PipPageView;
import com.talsabex.camera.filterstore.sticker.StickerData;
import com.talsabex.camera.filterstore.sticker.StickerPageView;
import com.talsabex.camera.filterstore.theme.ThemeItem;
import com.talsabex.camera.filterstore.theme.ThemePageView;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.filterstore.utils.FilterCacheManager;
import com.talsabex.camera.filterstore.xlistview.XListView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.store.module.StoreNetUtil;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;
import com.talsabex.camera.utils.FeatureFlags;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.vip.subscription.SubscriptionDialog;
import com.talsabex.camera.vip.subscription.SubscriptionState;
import com.talsabex.camera.wecloudpush.PushHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 滤镜商店的Activity UI框架(包括本地滤镜管理)
 */
public class FilterStoreActivity extends ZipInstalledNotifyActivity implements
        View.OnClickListener, XListView.XListViewListener {

    /**
     * Broadcast action handled by downloadReceiver. The intent carries the finished FilterInfo
     * under the "contentInfoBO" extra. A pip item refreshes the pip page; any other item is added
     * to localFilterList and marked STATE_DONE in the download manager.
     */
    public static final String ACTION_DOWNLOAD_FINISH = "com.talsabex.camera.filterstore.downloadfinish";

    /**
     * Broadcast action handled by downloadReceiver. The receiver reads the "packageName" string
     * extra and passes it to unlockFilter, which marks the matching entries in filterList and
     * hotItems as unlocked.
     */
    public static final String ACTION_DOWNLOAD_UNLOCK = "com.talsabex.camera.filterstore.unlock";

    /**
     * 标志：本地
     */
    public static final int TYPE_LOCAL = 1;

    /**
     * 标志：联网
     */
    public static final int TYPE_NETWORK = 0;

    /**
     * 跳转到滤镜商店的标志(main和store的go to store入口)
     */
    public static final String INTO_FILTER_STORE_FLAG = "into_filter_store_flag";

    /**
     * 需要添加的滤镜的包名
     */
    public static final String INTO_FILTER_PACKAGE_NAME_FLAG = "into_filter_package_name_flag";

    /**
     * 需要添加的滤镜的名字
     */
    public static final String INTO_FILTER_NAME_FLAG = "into_filter_name_flag";

    /**
     * 跳转类型(是现成GPU滤镜还是CPU滤镜)
     */
    public static final String INTO_TYPE_FLAG = "into_type_flag";

    /**
     * GPU滤镜类型标志，常量值：0
     */
    public static final int TYPE_FLAG_FILTER = 0;

    /**
     * 普通操作标志，常量值：2001
     */
    public static final int INTO_FILTER_STORE_CODE = 2001;

    /**
     * Edit界面跳转进入filterStore界面本地添加zip出错的标志，常量值：2002
     */
    public static final int INTO_FILTER_ERROR_CODE = 2002;

    /**
     * 文件列表
     */
    public static final String CACHE_FILTER_ROOT = "cache_filter_root";

    /**
     * 滤镜模块id
     */
    public static final int MODULE_ID = 206;

    /**
     * Intent extra read in onCreate as the bottom page to open first. Its values are the PAGE_*
     * indices, and it defaults to 0, which is PAGE_FILTER.
     */
    public static final String EXTRA_FIRST_PAGE = "extra_first_page";

    /**
     * Intent extra copied in onCreate into the static startFromEdit. Because the field is static,
     * the value outlives the instance and is only replaced by the next onCreate.
     */
    public static final String EXTRA_START_FROM_EDIT = "extra_start_from_edit";

    /**
     * 每页显示的标签个数
     */
    private int tabsPerScreen = 2;

    /**
     * 滤镜列表中当前所在页
     */
    private int currentPage;

    /**
     * 从编辑界面跳转到应用滤镜界面的请求码
     */
    public static final int APPLY_REQUEST_CODE = 1002;

    /**
     * 编辑模式下跳转到Store界面
     */
    private static boolean startFromEdit;
    /**
     * Bottom page indices used by switchPage, loadExtraData and onResume. The same numbers 0 to 3
     * are compared with BadgeState.getTabIndex() in updateRedDots and clearRedDot, so a badge
     * index maps straight onto a page.
     */
    public static final int PAGE_FILTER = 0;
    public static final int PAGE_STICKER = 1;
    public static final int PAGE_THEME = 2;
    public static final int PAGE_PIP = 3;
    public static final int TYPE_FLAG_PIP = 1;
    public static final int EDIT_FILTER_REQUESTCODE = 1006;
    public static final int EDIT_PIP_REQUESTCODE = 1007;

    /**
     * Holds this activity once onCreate runs. It is passed as the context to StoreNavigator and
     * ActivationTasks.
     */
    private Activity activityRef;

    // layout xml
    private HorizontalScrollView tabScrollView;
    /**
     * Holds one RelativeLayout per entry of tabTitles, built by initTabViews. Each layout's first
     * child is the tab's TextView, and updateTabTextColor and onThemeChanged cast to it directly,
     * so those methods rely on that child order.
     */
    private LinearLayout tabContainer;
    /**
     * Sized to tabWidth in onCreate. The indicator is moved only through fill-after
     * TranslateAnimations in IndicatorPageListener; its layout position stays at zero.
     */
    private ImageView tabIndicator;

    private View topPanel;
    private ImageView backButton;
    private TextView titleText;
    private ImageView unlockButton;
    private ImageView localButton;
    /**
     * Container for the two-tab filter pager. switchPage shows it only when firstPage is
     * PAGE_FILTER, while the sticker, theme and pip page views take the other three slots.
     */
    private View filterPageView;
    private StickerPageView stickerPage;
    private ThemePageView themePage;
    private PipPageView pipPage;
    private View bottomBar;
    private CheckableImageView filterTab;
    private CheckableImageView stickerTab;
    private CheckableImageView themeTab;
    private CheckableImageView pipTab;
    private TextView filterTabText;
    private TextView stickerTabText;
    private TextView themeTabText;
    private TextView pipTabText;
    /**
     * Red badge dots. updateRedDots only ever turns them on, and switchPage hides the dot of the
     * page it opens.
     */
    private ImageView filterRedDot;
    private ImageView stickerRedDot;
    private ImageView themeRedDot;
    private ImageView pipRedDot;

    /**
     * Store categories loaded once by loadExtraData. It stays null until a load returns a first
     * category with at least three sub-modules. Sub-modules 1, 2 and 3 give the module ids for the
     * sticker, theme and pip pages.
     */
    private ArrayList<ExtraCategory> extraDataList;
    /**
     * True while the category request is in flight. It stops loadExtraData from starting a second
     * request when the user switches between sticker, theme and pip pages before the first answer
     * arrives.
     */
    private boolean extraLoading = false;

    /**
     * Created lazily by pay(ExtraModule) and destroyed in onDestroy. onActivityResult forwards
     * request 1009 to it only while payType is 1.
     */
    private ActivityResultHelper extraPayHelper;
    /**
     * Registered statically in onCreate and removed in onDestroy. A successful payment is handed
     * to the sticker or theme page according to the module's runtime type. Failures, null modules
     * and other module types are ignored.
     */
    private ActivityResultHelper.ExtraPayListener extraListener =
            new ActivityResultHelper.ExtraPayListener() {
                @Override
                public void onPayResult(boolean isSuccess, ExtraModule module) {
                    if (isSuccess && module != null) {
                        if (module instanceof StickerData) {
                            stickerPage.dealPayOver(module);
                        } else if (module instanceof ThemeItem) {
                            themePage.dealPayOver(module);
                        }
                    }
                }
            };

    /**
     * Created lazily by pay(FilterInfo). onActivityResult forwards request 1009 to it only while
     * payType is 0.
     */
    private FilterActivityHelper filterPayHelper;
    /**
     * On a successful filter payment it unlocks the package in filterList and hotItems, then
     * notifies both adapters so visible rows redraw with the new lock state. A failure or a null
     * module returns at once.
     */
    private FilterActivityHelper.FilterPayListener filterPayListener = new FilterActivityHelper.FilterPayListener() {
        @Override
        public void onFilterPayResult(boolean isSuccess, FilterInfo module) {
            if (!isSuccess || module == null) {
                return;
            }
            unlockFilter(module.getPackageName());
            if (newFilterAdapter != null) {
                newFilterAdapter.notifyDataSetChanged();
            }
            if (hotFilterAdapter != null) {
                hotFilterAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Created once in payCoin, which also attaches coinPayActionListener, so every coin purchase
     * shares one helper until onDestroy.
     */
    private CoinPayHelper coinPayHelper;
    /**
     * Receives coin payment results. The body is posted with runOnUiThread because it updates page
     * views and list adapters, which must be touched on the UI thread.
     */
    private CoinPayHelper.CoinPayListener coinPaymentListener = new CoinPayHelper.CoinPayListener() {
        @Override
        public void onPayDone(final Object module) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (module != null) {
                        // Stickers and themes go to their pages. A FilterInfo is unlocked in both
                        // filter lists, and when it is a pip item the pip page also refreshes its
                        // coin display for that package.
                        if (module instanceof ExtraModule) {
                            if (module instanceof StickerData) {
                                stickerPage.dealPayOver((ExtraModule) module);
                            } else if (module instanceof ThemeItem) {
                                themePage.dealPayOver((ExtraModule) module);
                            }
                        } else if (module instanceof FilterInfo) {
                            unlockFilter(((FilterInfo) module).getPackageName());
                            if (newFilterAdapter != null) {
                                newFilterAdapter.notifyDataSetChanged();
                            }
                            if (hotFilterAdapter != null) {
                                hotFilterAdapter.notifyDataSetChanged();
                            }
                            if (pipPage != null && ((FilterInfo) module).isPip()) {
                                pipPage.refreshCoin(((FilterInfo) module).getPackageName());
                            }
                        }
                    }
                }
            });
        }

        // A failed coin payment changes no state here.
        @Override
        public void onPayFailed(Object module) {
        }
    };
    /**
     * Handles the choices offered by the coin helper. Action 0 opens the shared subscription
     * dialog, creating it on first use. Action 1 falls back to the regular payment flow chosen by
     * module type, and sticker or theme purchases are also logged. Other actions are ignored.
     */
    private CoinPayHelper.CoinPayActionListener coinPayActionListener = new CoinPayHelper.CoinPayActionListener() {
        @Override
        public void onAction(int action, Object module) {
            if (action == 0) {
                if (subscriptionHelper == null) {
                    subscriptionHelper = new SubscriptionDialog(FilterStoreActivity.this);
                }
                subscriptionHelper.show(9);
            } else if (action == 1) {
                if (module instanceof ExtraModule) {
                    pay((ExtraModule) module);
                    if (module instanceof StickerData) {
                        EventTracker.logEvent("custom_s_cli_b_sticker");
                    } else if (module instanceof ThemeItem) {
                        EventTracker.logEvent("custom_s_cli_b_theme");
                    }
                } else if (module instanceof FilterInfo) {
                    pay((FilterInfo) module);
                }
            }
        }
    };

    /**
     * A single dialog shared by the unlock button, the coin action and the exit prompt.
     * onActivityResult offers every result to it first, and onDestroy destroys it.
     */
    private SubscriptionDialog subscriptionHelper;

    /**
     * 0-FilterInfo pay type; 1-module pay type
     */
    private int payType = -1;

    /**
     * 当前显示页
     */
    private int firstPage = 0;

    /**
     * Stays -1 when the launching intent carried no store flag; in that case finish() also starts
     * MainActivity. The value INTO_FILTER_ERROR_CODE makes loadLocalFilterZips rescan the zip
     * folder.
     */
    private int intoFilterStoreFlag = -1;

    /**
     * Rows for the new tab. It holds network items merged by package name, with local filters from
     * LocalFilterStore appended by addLocalFilters. It is replaced whenever a first page arrives
     * and cleared in onDestroy.
     */
    private ArrayList<FilterInfo> filterList = new ArrayList<FilterInfo>();
    /**
     * Titles for the new and hot tabs, added in initTabs. Its size drives every loop over the tab
     * widgets.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Width of one top tab in pixels. The integer division happens before the 0.5 is added, so a
     * 1081 px screen gives 540 (1081 / 2 = 540, then 540.5 truncated to 540).
     */
    private int tabWidth;
    private int screenWidth;

    /**
     * Item 0 is the new page and item 1 the hot page. getCurrentItem() is used as the index into
     * pageViews and as the key into pageKeys.
     */
    private ViewPager viewPager;
    /**
     * Pages in ViewPager order, filled by initPages. It stays null until onStart builds the tabs,
     * which is why stopListLoading checks it.
     */
    private ArrayList<View> pageViews;
    /**
     * Indicator offsets in pixels. StartX is where the last animation ended and CurrentX is the
     * position the next one starts from.
     */
    private int indicatorStartX;
    private int indicatorCurrentX;
    /**
     * False while the user drags and true once the pager settles. onPageScrolled tracks the finger
     * only while it is false.
     */
    private boolean pageScrolling;

    /**
     * Created as a field, so it is bound to the main thread's looper; its handleMessage may
     * therefore touch views. It receives network results from ActivationTasks and the cache replay
     * from onStart. Every message first stops the list footer spinners and clears needRefresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopListLoading();
            needRefresh = false;
            // arg1 == 1 means success and arg1 == -1 means a failed request. Any other value only
            // stops the footer spinners.
            if (msg.arg1 == 1) {
                stopLoading();
                hideEmptyView();
                // A new-list message may hold several groups. The group whose module id equals
                // MODULE_ID supplies the sub-module types the hot tab needs. Any other group
                // becomes the content group, and the last one in the list wins. If no content
                // group arrives, the group from an earlier message is used again.
                if (msg.what == 1001) {
                    isLoadingNew = false;
                    ArrayList<FilterGroup> featureFilter = (ArrayList<FilterGroup>) msg.obj;
                    if (featureFilter != null && featureFilter.size() > 0) {
                        for (FilterGroup filterGroup : featureFilter) {
                            if (filterGroup.getModuleId() == MODULE_ID) {
                                moduleTypes = filterGroup.getSubModules();
                            } else {
                                FilterStoreActivity.this.filterGroup = filterGroup;
                            }
                        }
                    }
                    if (filterGroup != null) {
                        ArrayList<FilterItemWrapper> itemWrapperFeatureList = filterGroup.getItems();
                        // arg2 carries the tab index sent as reqCode. The key stores total,
                        // current page and sub-module id joined by underscores; for example 5
                        // pages, page 2 and sub-module 301 give "5_2_301", which onLoadMore splits
                        // apart.
                        int reqCode = msg.arg2;
                        pageKeys.put(reqCode, filterGroup.getTotalPages() + "_"
                                + filterGroup.getCurrentPage() + "_" + filterGroup.getSubModuleId());

                        ActivationTasks.prepareItems(itemWrapperFeatureList);
                        // A first page replaces the list. So the cache replay in onStart and the
                        // network page 1 that follows do not pile up, while pages 2 and later are
                        // merged into what is already there.
                        if (filterGroup.getCurrentPage() == 1) {
                            filterList = new ArrayList<FilterInfo>();
                        }
                        // handleNewItems merges and appends local filters, and showNewList pushes
                        // the list to the adapter. Both call addLocalFilters, and the second call
                        // adds nothing because containsFilter finds the names already present.
                        handleNewItems(itemWrapperFeatureList);
                        showNewList();
                    } else {
                        // 下架的情况
                        showNoMoreFilters();
                    }
                } else if (msg.what == 1003) {
                    // The hot response is used only when it holds exactly one group. With zero or
                    // several groups, nothing is drawn beyond the stopped spinners.
                    isLoadingHot = false;
                    ArrayList<FilterGroup> features = (ArrayList<FilterGroup>) msg.obj;
                    if (features != null && features.size() == 1) {
                        FilterGroup filterGroup = features.get(0);
                        if (filterGroup != null) {
                            ArrayList<FilterItemWrapper> itemWrapperHotList = filterGroup.getItems();
                            if (itemWrapperHotList != null && itemWrapperHotList.size() > 0) {
                                int reqCode = msg.arg2;
                                pageKeys.put(
                                        reqCode,
                                        filterGroup.getTotalPages() + "_"
                                                + filterGroup.getCurrentPage() + "_"
                                                + filterGroup.getSubModuleId());

                                // Hot pages are appended without removing duplicates or resetting
                                // on page 1, so hotItems grows with every page received until
                                // onDestroy.
                                addHotItems(itemWrapperHotList);
                                showHotList();
                            } else {
                                // 下架的情况
                                showNoMoreFilters();
                            }
                        } else {
                            // 下架的情况
                            showNoMoreFilters();
                        }
                    }
                }
            } else if (msg.arg1 == -1) {
                // On failure the loading flag is cleared so that onLoadMore and
                // onFilterTabSelected can request again. The held list is then still rendered. If
                // filterList is empty while tab 0 is shown, showNewList replaces the network-error
                // image with the no-more-filters image.
                if (msg.what == 1001) {
                    isLoadingNew = false;
                    stopLoading();
                    showNetworkError();
                    showNewList();
                } else if (msg.what == 1003) {
                    isLoadingHot = false;
                    stopLoading();
                    showNetworkError();
                    showHotList();
                }
            }
        }
    };
    /**
     * 本地滤镜的集合
     */
    private ArrayList<FilterInfo> localFilterList = new ArrayList<FilterInfo>();
    /**
     * 新品页面适配器
     */
    private FilterListAdapter newFilterAdapter;
    /**
     * Page view and list for the new tab. The list also receives the native ad header added by
     * showAd.
     */
    private View firstPageView = null;
    private XListView firstPageList = null;
    /**
     * Looked up from the activity layout in initNewPage, so it stays null until onStart builds the
     * tabs; startLoading and stopLoading both check for that.
     */
    private ProgressView loadingView;
    /**
     * Looked up again on every show or hide call rather than cached once.
     */
    private LinearLayout emptyStateView;
    /**
     * 广播
     */
    private BroadcastReceiver downloadReceiver;
    private LayoutInflater layoutInflater;
    /**
     * 热门页面适配器
     */
    private FilterListAdapter hotFilterAdapter;
    /**
     * Maps a tab index to "total_current_subModuleId" for that tab's last page received. A missing
     * key makes onLoadMore treat the tab as fully loaded.
     */
    HashMap<Integer, String> pageKeys = new HashMap<>();
    /**
     * 热门滤镜条目集合
     */
    private ArrayList<FilterItemWrapper> hotItems = new ArrayList<>();
    /**
     * Starts true because onStart requests page 1 straight away. If onFilterTabSelected runs
     * before that answer, it then only shows the spinner instead of sending a second request.
     */
    private boolean isLoadingNew = true;
    private boolean isLoadingHot = false;
    /**
     * 滤镜分组
     */
    private FilterGroup filterGroup;
    /**
     * 模块类型集合
     */
    private ArrayList<SubModuleType> moduleTypes = new ArrayList<>();

    /**
     * Snapshot read from FilterCacheManager in onStart and replayed through the handler as a
     * successful 1001 message.
     */
    private ArrayList<FilterGroup> cachedFilterList;

    private FilterCacheManager filterCacheManager;

    /**
     * Reports the static flag set by the most recent onCreate, so it also answers after this
     * instance is gone.
     */
    public static boolean getIsFromEdit() {
        return startFromEdit;
    }

    /**
     * Binds the views and reads the launch extras. The screen width is measured before the tab
     * indicator is sized. onThemeChanged runs only after every view it touches has been bound, and
     * switchPage runs after it so the opened page's tab colors win. The three payment listeners
     * are registered last; onDestroy removes them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dv);
        activityRef = this;
        needRefresh = true;

        EventTracker.logEvent("fstore_main");

        filterCacheManager = FilterCacheManager.getInstance(CameraApp.getApplication());

        Intent intent = getIntent();
        // The page to open first, defaulting to 0 (PAGE_FILTER). onResume also reads this value to
        // decide whether to re-render the filter lists or refresh the pip page.
        firstPage = intent.getIntExtra(EXTRA_FIRST_PAGE, 0);
        intoFilterStoreFlag = intent.getIntExtra(INTO_FILTER_STORE_FLAG, -1);
        startFromEdit = intent.getBooleanExtra(EXTRA_START_FROM_EDIT, false);

        layoutInflater = getLayoutInflater();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        tabScrollView = findViewById(R.id.us);
        tabContainer = findViewById(R.id.ut);
        tabIndicator = findViewById(R.id.uu);
        // Same formula initTabViews uses for each tab widget, so the indicator is exactly one tab
        // wide: 1080 px / 2 tabs gives 540 px.
        tabWidth = (int) (screenWidth / tabsPerScreen + 0.5f);
        tabIndicator.getLayoutParams().width = tabWidth;

        viewPager = findViewById(R.id.nh);

        topPanel = findViewById(R.id.uh);
        filterPageView = findViewById(R.id.ur);
        stickerPage = findViewById(R.id.abj);
        themePage = findViewById(R.id.adu);
        pipPage = findViewById(R.id.a9j);
        bottomBar = findViewById(R.id.ux);
        filterTab = findViewById(R.id.uz);
        stickerTab = findViewById(R.id.v3);
        themeTab = findViewById(R.id.v7);
        pipTab = findViewById(R.id.va);
        filterTabText = findViewById(R.id.v1);
        stickerTabText = findViewById(R.id.v5);
        themeTabText = findViewById(R.id.v9);
        pipTabText = findViewById(R.id.vc);
        filterRedDot = findViewById(R.id.v0);
        stickerRedDot = findViewById(R.id.v4);
        themeRedDot = findViewById(R.id.v8);
        pipRedDot = findViewById(R.id.vb);

        // The four bottom buttons all go to onClick, which maps their ids to switchPage.
        findViewById(R.id.uy).setOnClickListener(this);
        findViewById(R.id.v2).setOnClickListener(this);
        findViewById(R.id.v6).setOnClickListener(this);
        findViewById(R.id.v_).setOnClickListener(this);

        // Opens the local page with request code 3001. onActivityResult handles its results: 123
        // applies a filter, 3002 removes deleted local filters and 3003 refreshes the pip page.
        localButton = findViewById(R.id.ve);
        localButton.setVisibility(View.VISIBLE);
        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreNavigator.openLocalPage(activityRef, firstPage, -1, 3001);
            }
        });

        unlockButton = findViewById(R.id.vd);
        // The unlock button is shown and wired only when the user is not premium, has not bought
        // pro, has not unlocked everything, is not subscribed and is not ad-free. Otherwise it
        // keeps its layout visibility and has no click listener.
        if (!FeatureFlags.isPremium() && !CameraSettings.isProPurchased() && !CameraSettings.isAllUnlocked()
                && !SubscriptionState.isSubscribed() && !CameraSettings.isAdFree()) {
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subscriptionHelper == null) {
                        subscriptionHelper = new SubscriptionDialog(FilterStoreActivity.this);
                    }
                    subscriptionHelper.show(5);
                }
            });
        }

        backButton = findViewById(R.id.ui);
        // Back in the top bar may first show the one-time exit subscription prompt. Only when that
        // prompt is not shown does it finish, which can also start MainActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showExitSubscription()) {
                    finish();
                }
            }
        });

        titleText = findViewById(R.id.uj);

        // Rescans local zips only when launched with INTO_FILTER_ERROR_CODE, and does so before
        // the download manager is initialised.
        loadLocalFilterZips();
        FilterDownloadManager.getInstance().init();

        // Loads the ad only when ads are enabled. The header is added later, by whichever comes
        // second: the ad callback or showNewList with data.
        if (AdSwitch.isAdEnabled()) {
            loadAd();
        }
        StoreNetUtil.getInstance().init();

        onThemeChanged();

        // Applies the intent's first page. It clears that page's badge and, for the sticker, theme
        // and pip pages, starts loading categories.
        switchPage(firstPage);

        // Static registrations. They must stay paired with the removals in onDestroy, or the
        // listeners would keep calling into a destroyed activity.
        ActivityResultHelper.addPayListener(extraListener);
        FilterActivityHelper.addPayListener(filterPayListener);
        CoinPayHelper.addPayListener(coinPaymentListener);

    }

    /**
     * Set by checkNeedRefresh and cleared by every handler message. onResume re-renders the
     * current tab from memory only while it is false.
     */
    private boolean needRefresh = true;

    /**
     * onStart can run several times per instance. The block guarded by newFilterAdapter == null
     * builds the tabs, registers the receiver, replays the cache and requests page 1 only the
     * first time, because initTabs creates that adapter. Red dots are refreshed on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (newFilterAdapter == null) // onStart会被调用不止一次
        {
            initTabs();
            if (downloadReceiver == null) {
                registerDownloadReceiver();
            }

            if (filterCacheManager != null) {
                // The cached groups are posted to the handler rather than applied directly, so
                // they are drawn after onStart returns. Network page 1 then replaces them, because
                // a first page resets filterList.
                cachedFilterList = (ArrayList<FilterGroup>) filterCacheManager.getCache(CACHE_FILTER_ROOT);
                if (cachedFilterList != null && cachedFilterList.size() > 0) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.what = 1001;
                    msg.obj = cachedFilterList;
                    handler.sendMessage(msg);
                }
            }

            startLoading();

            // currentPage is 0 after initTabs, so reqCode 0 stores this response's paging key
            // under the new tab.
            requestNewList(1, currentPage, MODULE_ID);
        }

        updateRedDots();
    }

    /**
     * Only the filter and pip pages react on resume. For filters, the current tab is re-rendered
     * from memory when checkNeedRefresh finds a download that is not idle, or when a handler
     * message has already cleared needRefresh.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (firstPage == PAGE_FILTER) {
            checkNeedRefresh();
            if (!needRefresh) {
                if (viewPager.getCurrentItem() == 0) {
                    showNewList();
                } else if (viewPager.getCurrentItem() == 1) {
                    showHotList();
                }

            }
            PushHelper.onStoreShown(this, "2");
        } else if (firstPage == PAGE_PIP) {
            // Refreshes the pip page, for example after the local page or a download changed its
            // items.
            pipPage.refresh();
        }
    }

    /**
     * 回退到store 的缩略图界面时，判断是否有更新，有就刷新UI
     */
    private void checkNeedRefresh() {
        // Asks the download manager for the state of every package in its map, stopping at the
        // first state that is not STATE_IDLE. For example, with packages a and b where b is still
        // downloading, the field becomes false and onResume re-renders the list. An empty or null
        // map sets the field to true.
        Map<String, Integer> downloadMap = FilterDownloadManager.getInstance().getDownloadMap();
        if (downloadMap != null && downloadMap.size() > 0) {
            // This local variable shadows the field, which receives it at the end of the branch.
            // In the else branch no local exists, so the assignment writes the field.
            boolean needRefresh = true;
            Set<String> packages = downloadMap.keySet();
            for (String item : packages) {
                int currState = FilterDownloadManager.getInstance().getState(item);
                // 有一个item状态不为STATE_IDLE时，不需要刷新
                if (currState != FilterDownloadManager.STATE_IDLE) {
                    needRefresh = false;
                    break;
                }
            }
            this.needRefresh = needRefresh;
        } else {
            needRefresh = true;
        }
    }

    /**
     * 本地添加zip出错时，重新登记本地的滤镜zip
     */
    private void loadLocalFilterZips() {
        // The whole rescan runs inside try, so a failing file listing is only logged and the
        // activity still opens.
        try {
            if (intoFilterStoreFlag == INTO_FILTER_ERROR_CODE) {
                Toast.makeText(this,
                        R.string.store_local_zip_failed, Toast.LENGTH_LONG)
                        .show();
                String rootPath = BitmapSaver.getRootPath();
                File rootDir = new File(rootPath);
                // File.list returns null when the root is not a directory or cannot be read, and
                // then an empty name list is stored.
                String[] filterZip = rootDir.list();
                ArrayList<String> localFilterZip = new ArrayList<String>();
                if (filterZip != null) {
                    for (String name : filterZip) {
                        // The name is cut at the first ".zip", so "abc.zip" gives "abc" and
                        // "a.zip.zip" gives "a". Entries without that ending are skipped.
                        if (!TextUtils.isEmpty(name) && name.endsWith(".zip")) {
                            localFilterZip.add(name.substring(0,
                                    name.indexOf(".zip")));
                        }
                    }
                }
                // Replaces the store's zip names with this scan's result, even when the result is
                // empty.
                LocalFilterStore.getInstance().setLocalZipNames(localFilterZip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取新品数据
     *
     * @param scrollType  载入类型
     * @param reqCode     请求code,tab类型
     * @param subModuleId 模块ID
     */
    private void requestNewList(int scrollType, int reqCode, int subModuleId) {
        // The flag is set before the request and cleared by the handler on success or failure.
        // onLoadMore and onFilterTabSelected check it to avoid overlapping requests for the new
        // tab.
        isLoadingNew = true;
        if (DebugLog.isEnabled()) {
            DebugLog.info("HttpUtil_GetData", "getFilterNewList  reqCode");
        }
        // The request carries the handler, 1001 as the result code for the new tab, and reqCode,
        // which the handler reads back from arg2 to key pageKeys.
        ActivationTasks.requestFilterList(activityRef, handler, subModuleId, scrollType,
                1001, reqCode);
    }

    /**
     * 获取热门数据
     *
     * @param scrollType  载入类型
     * @param reqCode     请求code,tab类型
     * @param subModuleId 子模块ID
     */
    private void requestHotList(int scrollType, int reqCode, int subModuleId) {
        // Mirrors requestNewList for the hot tab, using the isLoadingHot flag and result code
        // 1003.
        isLoadingHot = true;

        if (DebugLog.isEnabled()) {
            DebugLog.info("HttpUtil_GetData", "getFilterHotList  reqCode");
        }
        ActivationTasks.requestFilterList(activityRef, handler, subModuleId, scrollType,
                1003, reqCode);
    }

    /**
     * Both spinner helpers skip a null loadingView, because they can be called before initNewPage
     * has found it.
     */
    private void startLoading() {
        if (loadingView != null) {
            loadingView.start();
        }
    }

    private void stopLoading() {
        if (loadingView != null) {
            loadingView.stop();
        }
    }

    /**
     * 真网络报错时调用
     */
    private void showNetworkError() {
        // Changes only the image. The text view keeps whatever an earlier showNoMoreFilters call
        // set.
        emptyStateView = findViewById(R.id.un);
        if (emptyStateView != null) {
            ImageView imageView = emptyStateView.findViewById(R.id.uo);
            imageView.setImageResource(R.drawable.filter_store_no_network);
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 服务器没有更多滤镜时调用
     */
    private void showNoMoreFilters() {
        emptyStateView = findViewById(R.id.un);
        if (emptyStateView != null) {
            ImageView imageView = emptyStateView.findViewById(R.id.uo);
            imageView.setImageResource(R.drawable.filter_store_no_more_filters);
            // Unlike the network error, this also sets the message text.
            TextView textView = emptyStateView.findViewById(R.id.uq);
            textView.setText(activityRef.getResources().getString(
                    R.string.store_no_more_filters));
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载成功后调用
     */
    private void hideEmptyView() {
        emptyStateView = findViewById(R.id.un);
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the spinner and hides the empty view, so neither is left stale when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLoading();
        hideEmptyView();
    }

    /**
     * Releases the helpers and listeners, unregisters the receiver, clears the lists, releases the
     * download manager, destroys the ad and clears the image and GIF caches. Pending 1001 messages
     * are removed from the handler; 1003 messages are not.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptionHelper != null) {
            subscriptionHelper.destroy();
        }

        ActivityResultHelper.removePayListener(extraListener);
        FilterActivityHelper.removePayListener(filterPayListener);
        CoinPayHelper.removePayListener(coinPaymentListener);
        if (extraPayHelper != null) {
            extraPayHelper.destroy();
        }
        if (filterPayHelper != null) {
            filterPayHelper.destroy();
        }
        if (coinPayHelper != null) {
            coinPayHelper.destroy();
        }

        handler.removeMessages(1001);
        filterList.clear();
        tabTitles.clear();
        localFilterList.clear();
        FilterDownloadManager.getInstance().release();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (downloadReceiver != null) {
            // Paired with the single registration in onStart, which is guarded so it happens once
            // per instance.
            unregisterReceiver(downloadReceiver);
        }
        ImageLoaderManager.getInstance().clearCache();
        GifCache.getInstance().clear();
    }

    /**
     * Empty because pull-to-refresh is disabled on both lists in initNewPage and initHotPage.
     */
    public void onRefresh() {

    }

    /**
     * Reads the current tab's paging key. For example, "5_2_301" gives total 5, page 2 and
     * sub-module 301, so page 3 is requested. With no key, total and current are both 1, nothing
     * is requested and the footer spinners stop. The loading flags prevent a duplicate request for
     * the same tab.
     */
    @Override
    public void onLoadMore() {
        int currentItem = viewPager.getCurrentItem();
        String pageKey = pageKeys.get(currentItem);
        int total = 1;
        int currentPage = 1;
        int subModuleId = 1;
        if (!TextUtils.isEmpty(pageKey)) {
            total = Integer.parseInt(pageKey.split("_")[0]);
            currentPage = Integer.parseInt(pageKey.split("_")[1]);
            subModuleId = Integer.parseInt(pageKey.split("_")[2]);
        }
        if (currentPage < total) {
            View current = pageViews.get(currentItem);
            if (current != null) {
                // Starts the footer spinner before the request. The handler's stopListLoading
                // stops it when any answer arrives.
                ProgressView progressView = current.findViewById(R.id.ul);
                if (progressView != null) {
                    progressView.start();
                }
            }
            if (currentItem == 0) {
                if (!isLoadingNew) {
                    requestNewList(currentPage + 1, currentItem, subModuleId);
                }
            } else if (currentItem == 1) {
                if (!isLoadingHot) {
                    requestHotList(currentPage + 1, currentItem, subModuleId);
                }
            }
        } else {
            stopListLoading();
        }
    }

    /**
     * Works on whichever pager item is current and picks that page's list id, so it may stop the
     * footer of the page now visible rather than the page that sent the request.
     */
    private void stopListLoading() {
        if (pageViews != null) {
            View filterView = pageViews.get(viewPager.getCurrentItem());
            XListView listView = filterView.findViewById(viewPager.getCurrentItem() == 0 ? R.id.um : R.id.uk);
            ProgressView progressView = filterView.findViewById(R.id.ul);
            if (progressView != null) {
                progressView.stop();
            }
            if (listView != null) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    }

    /**
     * 根据指定包名删除
     *
     * @param packageName 包名
     */
    private void removeLocalFilter(String packageName) {
        // Matches package names without regard to case after trimming the argument. The break
        // right after remove ends the loop before the iterator is used again; continuing would
        // throw ConcurrentModificationException.
        for (FilterInfo item : localFilterList) {
            if (item.getPackageName().equalsIgnoreCase(packageName.trim())) {
                localFilterList.remove(item);
                break;
            }
        }
        // Removes only a TYPE_LOCAL entry from filterList, so a network entry with the same
        // package stays on screen.
        for (FilterInfo item : filterList) {
            if (item.getType() == FilterConstants.TYPE_LOCAL && item.getPackageName().equalsIgnoreCase(packageName.trim())) {
                filterList.remove(item);
                break;
            }
        }
    }

    /**
     * 向本地滤镜集合添加一个FilterInfo
     *
     * @param info FilterInfo
     */
    private void addLocalFilter(FilterInfo info) {
        // Adds a downloaded filter to localFilterList unless a package name already matches
        // (trimmed, case-insensitive). filterList is not changed here; it gets local filters only
        // through addLocalFilters.
        boolean exist = false;
        for (FilterInfo item : localFilterList) {
            if (item.getPackageName().equalsIgnoreCase((info.getPackageName().trim()))) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            localFilterList.add(info);
        }
    }

    /**
     * 获取数据List后处理
     */
    private void handleNewItems(ArrayList<FilterItemWrapper> itemWrapperFeatureList) {

        // When the list is empty, the whole batch is appended as it is. Otherwise only items whose
        // package name (exact, case-sensitive) is not already in the list are appended, in order.
        // For example, [a, b] plus incoming [b, c] gives [a, b, c]. Two equal items inside one
        // later batch are both added, because they are checked only against filterList.
        if (filterList.size() == 0) {
            for (FilterItemWrapper filterItemWrapper : itemWrapperFeatureList) {
                FilterInfo info = filterItemWrapper.getFilterInfo();
                filterList.add(info);
            }
        } else {
            ArrayList<FilterInfo> temp = new ArrayList<FilterInfo>();
            for (FilterItemWrapper filterItemWrapper : itemWrapperFeatureList) {
                FilterInfo newInfo = filterItemWrapper.getFilterInfo();
                boolean has = false;
                // Keeps scanning after a match; the result is only whether any match was found.
                for (int i = 0; i < filterList.size(); i++) {
                    FilterInfo info = filterList.get(i);
                    if (newInfo.getPackageName().equals(info.getPackageName())) {
                        has = true;
                    }
                }
                if (!has) {
                    temp.add(newInfo);
                }
            }
            filterList.addAll(temp);
        }
        addLocalFilters();

    }

    /**
     * 去除重复数据
     */
    public void removeDuplicate() {
        HashSet h = new HashSet(filterList);
        filterList.clear();
        filterList.addAll(h);
    }

    /**
     * 将本地滤镜添加进filterList
     */
    private void addLocalFilters() {
        // Turns every stored local filter whose name is not yet shown into a TYPE_LOCAL
        // FilterInfo. Each one is inserted at index 0 of temp, so they land at the end of
        // filterList in reverse order: stored [A, B, C] are appended as [C, B, A].
        ArrayList<FilterConstants> filters = LocalFilterStore.getInstance().getLocalFilters();

        ArrayList<FilterInfo> temp = new ArrayList<>();
        for (FilterConstants constant : filters) {
            // containsFilter checks filterList, which does not include temp yet, so two stored
            // filters with the same name are both added in one pass.
            if (!containsFilter(constant)) {
                FilterInfo localInfo = new FilterInfo();
                localInfo.setPreviewUrl(constant.getPreviewUrl());
                localInfo.setName(constant.getName());
                localInfo.setIconUrl(constant.getIconUrl());
                localInfo.setColor(constant.getColor());
                localInfo.setType(FilterConstants.TYPE_LOCAL);
                localInfo.setUnlocked(constant.isUnlocked());
                localInfo.setPackageName(constant.getPackageName());
                localInfo.setNew(constant.isNew());
                localInfo.setSize(constant.getSize());
                localInfo.setPayType(constant.getPayType());
                localInfo.setPrice(constant.getPrice());
                localInfo.setZipPath(constant.getZipPath());
                temp.add(0, localInfo);

            }
        }
        filterList.addAll(temp);
    }

    /**
     * 判断filterList中是否已有同名滤镜
     *
     * @param filter 本地滤镜
     * @return true-已存在；false-不存在
     */
    private boolean containsFilter(FilterConstants filter) {
        // Compares display names without regard to case, so a network filter named like a local
        // one hides the local copy.
        for (FilterInfo item : filterList) {
            if (item.getName().equalsIgnoreCase(filter.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds two tab widgets, then the pages, then the colors. updateTabTextColor casts the tab
     * container's children, so it must run after initTabViews.
     */
    private void initTabs() {
        tabTitles.add(getResources().getString(
                R.string.store_tab_new));
        tabTitles.add(getResources().getString(
                R.string.store_tab_hot));

        currentPage = 0;
        initTabViews();
        initPages();
        updateTabTextColor();
    }

    /**
     * The new page is added before the hot page so that pager items 0 and 1 line up with the
     * reqCode values, pageKeys entries and result codes used elsewhere.
     */
    private void initPages() {
        pageViews = new ArrayList<>();
        initNewPage();
        initHotPage();

        viewPager.setAdapter(new TabPageAdapter(pageViews));
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new IndicatorPageListener());
    }

    private void initNewPage() {
        // Inflated without a parent and then handed to TabPageAdapter through pageViews.
        firstPageView = layoutInflater.inflate(R.layout.dt, null);
        firstPageList = firstPageView.findViewById(R.id.um);
        newFilterAdapter = new FilterListAdapter(this, new ArrayList<FilterInfo>());
        firstPageList.setAdapter(newFilterAdapter);
        pageViews.add(firstPageView);
        // The shared spinner lives in the activity layout, not in the inflated page.
        loadingView = findViewById(R.id.uv);
        // Load-more stays off until showNewList has data to show and switches it on.
        firstPageList.setPullLoadEnable(false);
        firstPageList.setXListViewListener(this);
        firstPageList.setDivider(null);
        firstPageList.setPullRefreshEnable(false);

    }

    /**
     * Builds the hot page. Unlike the new page, load-more is on from the start, and no spinner
     * lookup happens here.
     */
    private void initHotPage() {
        View filterView = layoutInflater.inflate(R.layout.ds, null);
        hotFilterAdapter = new FilterListAdapter(this, new ArrayList<FilterInfo>());
        XListView imageListView = filterView.findViewById(R.id.uk);
        imageListView.setAdapter(hotFilterAdapter);
        pageViews.add(filterView);
        imageListView.setPullLoadEnable(true);
        imageListView.setXListViewListener(this);
        imageListView.setDivider(null);
        imageListView.setPullRefreshEnable(false);
    }

    /**
     * 联网获取的最新滤镜列表，显示页面
     */
    private void showNewList() {
        // 在新品页面添加本地滤镜
        addLocalFilters();
        // currentPage equals TYPE_NETWORK (0) only while the new tab is shown, so the no-more view
        // appears only when that tab is visible and empty. Otherwise the list goes to the adapter
        // and an ad header is tried.
        if (filterList.size() < 1 && currentPage == TYPE_NETWORK) {
            showNoMoreFilters();
        } else {
            firstPageList.setPullLoadEnable(true);
            hideEmptyView();
            newFilterAdapter.setData(filterList);
            // showAd adds the header at most once because of adHeaderAdded.
            showAd();
        }
    }

    /**
     * 注册下载完成和解锁的广播
     */
    private void registerDownloadReceiver() {
        // Registers for both the finish and unlock actions. The receiver object is created only
        // when none exists, and onStart calls this only while downloadReceiver is null.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(ACTION_DOWNLOAD_FINISH);
        packageFilter.addAction(ACTION_DOWNLOAD_UNLOCK);
        if (downloadReceiver == null) {
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ACTION_DOWNLOAD_FINISH.equals(intent.getAction())) {
                        FilterInfo info = (FilterInfo) intent.getSerializableExtra("contentInfoBO");
                        // A pip download only refreshes the pip page. Other downloads are
                        // remembered as local filters and marked STATE_DONE, which
                        // checkNeedRefresh later reads.
                        if (info.isPip()) {
                            pipPage.refresh();
                        } else {
                            addLocalFilter(info);
                            FilterDownloadManager.getInstance().setState(info.getPackageName(), FilterDownloadManager.STATE_DONE);
                        }
                    } else if (ACTION_DOWNLOAD_UNLOCK.equals(intent.getAction())) {
                        String pkgName = intent.getStringExtra("packageName");
                        unlockFilter(pkgName);
                    }
                }
            };
        }
        registerReceiver(downloadReceiver, packageFilter);
    }

    /**
     * 滤镜解锁
     *
     * @param pkgName packageName
     */
    private void unlockFilter(String pkgName) {
        // Marks the first filterList entry with this package as unlocked and sets its pay type to
        // 0. The first matching hot item is also marked unlocked, but its pay type is left
        // unchanged. Any exception during the scan is logged and the rest is skipped.
        try {
            if (filterList != null && filterList.size() > 0) {
                for (FilterInfo item : filterList) {
                    if (item.getPackageName().equals(pkgName)) {
                        item.setUnlocked(true);
                        item.setPayType(0);
                        break;
                    }
                }
            }
            if (hotItems != null && hotItems.size() > 0) {
                for (FilterItemWrapper wrapper : hotItems) {
                    if (wrapper.getFilterInfo().getPackageName().equals(pkgName)) {
                        wrapper.getFilterInfo().setUnlocked(true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析热门滤镜数据
     */
    private void addHotItems(ArrayList<FilterItemWrapper> itemWrapperHotList) {
        // Appends the page of hot items. A null or empty page changes nothing.
        if (itemWrapperHotList != null && itemWrapperHotList.size() > 0) {
            hotItems.addAll(itemWrapperHotList);
        }
    }

    /**
     * 联网获取的热门滤镜列表，显示页面
     */
    private void showHotList() {
        // Rebuilds the adapter data from all of hotItems on every call. The list view is found in
        // the page of the current pager item, which is why it is checked for null.
        ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();
        for (FilterItemWrapper wrapper : hotItems) {
            filterInfos.add(wrapper.getFilterInfo());
        }
        XListView listView = pageViews.get(viewPager.getCurrentItem())
                .findViewById(R.id.uk);
        // currentPage equals TYPE_LOCAL (1) only while the hot tab is shown, so the no-more view
        // appears only when that tab is visible and has no items.
        if (hotItems.size() < 1 && currentPage == TYPE_LOCAL) {
            showNoMoreFilters();
        } else {
            if (listView != null) {
                listView.setPullLoadEnable(true);
            }
            hideEmptyView();
            hotFilterAdapter.setData(filterInfos);
        }
    }

    /**
     * 初始化并设置标签布局
     */
    private void initTabViews() {
        // Each tab is a RelativeLayout with a centered TextView, one tab wide. Its tag is the
        // index that onClick passes to ViewPager.setCurrentItem.
        for (int i = 0; i < tabTitles.size(); i++) {
            RelativeLayout tabWidget = new RelativeLayout(this);
            TextView tabWidgetText = new TextView(this);
            tabWidgetText.setText(tabTitles.get(i));
            tabWidgetText.setTextSize(15.0f);
            tabWidgetText.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabWidget.addView(tabWidgetText, lp1);
            int height = getResources().getDimensionPixelOffset(R.dimen.gy);
            // Uses the same formula as tabWidth, so the tabs and the indicator stay aligned.
            tabContainer.addView(tabWidget, (int) (screenWidth / tabsPerScreen + 0.5f), height);
            tabWidget.setOnClickListener(this);
            tabWidget.setTag(i);
        }

    }

    /**
     * 更新Tab的文本颜色
     */
    private void updateTabTextColor() {
        // The current tab gets the emphasis color and the others the themed text color. The size
        // 14 overrides the 15 set when the tabs were created.
        for (int i = 0; i < tabTitles.size(); i++) {
            TextView tv = (TextView) ((RelativeLayout) tabContainer.getChildAt(i)).getChildAt(0);
            if (i == currentPage) {
                tv.setTextColor(getEmphasisColor());
            } else {
                tv.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
            }
            tv.setTextSize(14.0f);
        }
    }

    /**
     * Moves the tab indicator with the pager. While dragging, onPageScrolled follows the finger.
     * When the pager settles back on the same page, the indicator snaps to it. onPageSelected
     * jumps the indicator to the new page and reloads that tab's data.
     */
    public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageScrolling = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                pageScrolling = true;
                // Settling back onto currentPage snaps the indicator there with a 1 ms animation
                // and records the final position.
                indicatorCurrentX = currentPage * tabWidth;
                if (viewPager.getCurrentItem() == currentPage) {
                    tabIndicator.clearAnimation();
                    Animation animation = new TranslateAnimation(indicatorStartX, currentPage * tabWidth, 0f, 0f);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    tabIndicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    indicatorStartX = currentPage * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!pageScrolling) {
                if (currentPage == position) {
                    // Dragging forward from tab 0 with offset 0.5 and tabWidth 540 gives 0 + 270 =
                    // 270. Dragging back to tab 0 from tab 1 with offset 0.25 gives 540 -
                    // (int)(540 * 0.75) = 135.
                    indicatorStartX = currentPage * tabWidth + (int) (tabWidth * positionOffset);
                }
                if (currentPage == position + 1) {
                    indicatorStartX = currentPage * tabWidth - (int) (tabWidth * (1.0f - positionOffset));
                }
                // A zero-length, fill-after TranslateAnimation is how the indicator is
                // repositioned. The next frame starts from indicatorCurrentX, which is then
                // updated.
                Animation animation = new TranslateAnimation(indicatorCurrentX, indicatorStartX, 0f, 0f);
                animation.setFillAfter(true);
                animation.setDuration(0);
                tabIndicator.startAnimation(animation);
                tabScrollView.invalidate();
                indicatorCurrentX = indicatorStartX;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Jumps the indicator to the new page and updates currentPage before
            // onFilterTabSelected reads it. The scroll target is one tab left of the page: page 1
            // gives 0 and page 0 gives -540.
            Animation animation = new TranslateAnimation(indicatorStartX, position * tabWidth, 0f, 0f);
            indicatorCurrentX = position * tabWidth;
            currentPage = position;
            if (animation != null) {
                animation.setFillAfter(true);
                animation.setDuration(0);
                tabIndicator.startAnimation(animation);
                tabScrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);
                onTabSwitched();
            }
            // A tab tap in onClick also calls onFilterTabSelected after setCurrentItem, so a tap
            // that changes the page runs it twice.
            onFilterTabSelected();
        }

    }

    private void onTabSwitched() {
    }

    /**
     * 滤镜页处理
     */
    private void onFilterTabSelected() {
        // On the new tab, data in memory is shown, or page 1 is requested when nothing is held and
        // no request is running. While a request is running, only the spinner shows, and only when
        // the list is empty. The hot tab needs moduleTypes from the new-list response; without
        // them it shows no-more and returns.
        updateTabTextColor();
        stopLoading();
        hideEmptyView();
        int page = viewPager.getCurrentItem();
        if (page == 0) {
            if (!isLoadingNew) {
                if (filterList != null && filterList.size() >= 1) {
                    showNewList();
                } else {
                    startLoading();
                    requestNewList(1, page, MODULE_ID);
                }
            } else {
                if (filterList == null || filterList.size() < 1) {
                    startLoading();
                }
            }

        } else if (page == 1) {
            if (moduleTypes == null || moduleTypes.size() < 1) {
                // 下架处理
                showNoMoreFilters();
                return;
            }
            if (!isLoadingHot) {
                if (hotItems != null && hotItems.size() >= 1) {
                    showHotList();
                } else {
                    startLoading();
                    int subModuleId = -1;
                    // The hot sub-module id is taken from the second type only when a content
                    // group exists and exactly two types arrived. Otherwise -1 is sent.
                    if (filterGroup != null && moduleTypes != null && moduleTypes.size() == 2) {
                        subModuleId = moduleTypes.get(1).getId();
                    }
                    // The page index is 1 here, so the call sends scrollType 1 (first page) and
                    // reqCode 1, keying the hot tab's paging entry.
                    requestHotList(page, 1, subModuleId);
                }
            } else {
                if (hotItems == null || hotItems.size() < 1) {
                    startLoading();
                }
            }
        }
        // Logs the tab as a 1-based number: 1 for new and 2 for hot.
        EventTracker.logTabEvent("fstore_tab", "-1", currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        // The four bottom ids map to pages. Any other click comes from a top tab widget, whose
        // Integer tag is its pager index.
        int id = v.getId();
        if (id == R.id.uy) {
            switchPage(PAGE_FILTER);
        } else if (id == R.id.v2) {
            switchPage(PAGE_STICKER);
        } else if (id == R.id.v6) {
            switchPage(PAGE_THEME);
        } else if (id == R.id.v_) {
            switchPage(PAGE_PIP);
        } else {
            viewPager.setCurrentItem(((Integer) v.getTag()).intValue());
            onFilterTabSelected();
        }

    }

    /**
     * Records the page and clears its badge. It then shows exactly one of the four page views,
     * checks its bottom tab, sets the title, hides its red dot, recolors the bottom labels and
     * logs the choice. The sticker, theme and pip branches also call loadExtraData.
     */
    private void switchPage(int page) {
        firstPage = page;
        clearRedDot(firstPage);
        if (firstPage == PAGE_FILTER) {
            filterPageView.setVisibility(View.VISIBLE);
            stickerPage.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(true);
            stickerTab.setChecked(false);
            themeTab.setChecked(false);
            pipTab.setChecked(false);
            titleText.setText(R.string.r5);
            filterRedDot.setVisibility(View.GONE);

            // The default theme uses the resource text color with the emphasis color. Other themes
            // use their own colors, falling back to the accent color for the checked label.
            if (isDefaultTheme()) {
                int normalColor = getResources().getColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getEmphasisColor();
                filterTabText.setTextColor(checkedColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(normalColor);
            } else {
                int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(checkedColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(normalColor);
            }

            EventTracker.logCheckEvent("store_check_filter");
        } else if (firstPage == PAGE_STICKER) {
            // Called before the page becomes visible, so the page's center spinner starts while it
            // is still hidden.
            loadExtraData();
            stickerPage.setVisibility(View.VISIBLE);
            filterPageView.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(false);
            stickerTab.setChecked(true);
            themeTab.setChecked(false);
            pipTab.setChecked(false);
            titleText.setText(R.string.rk);
            stickerRedDot.setVisibility(View.GONE);

            if (isDefaultTheme()) {
                int normalColor = getResources().getColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getEmphasisColor();
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(checkedColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(normalColor);
            } else {
                int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(checkedColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(normalColor);
            }
            EventTracker.logCheckEvent("store_check_sticker");
        } else if (firstPage == PAGE_THEME) {
            loadExtraData();
            themePage.setVisibility(View.VISIBLE);
            stickerPage.setVisibility(View.GONE);
            filterPageView.setVisibility(View.GONE);
            pipPage.setVisibility(View.GONE);
            filterTab.setChecked(false);
            stickerTab.setChecked(false);
            themeTab.setChecked(true);
            pipTab.setChecked(false);
            titleText.setText(R.string.ro);
            themeRedDot.setVisibility(View.GONE);

            if (isDefaultTheme()) {
                int normalColor = getResources().getColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getEmphasisColor();
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(checkedColor);
                pipTabText.setTextColor(normalColor);
            } else {
                int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(checkedColor);
                pipTabText.setTextColor(normalColor);
            }
            EventTracker.logCheckEvent("store_check_theme");
        } else if (firstPage == PAGE_PIP) {
            loadExtraData();
            pipPage.setVisibility(View.VISIBLE);
            stickerPage.setVisibility(View.GONE);
            filterPageView.setVisibility(View.GONE);
            themePage.setVisibility(View.GONE);
            filterTab.setChecked(false);
            stickerTab.setChecked(false);
            themeTab.setChecked(false);
            pipTab.setChecked(true);
            titleText.setText(R.string.rh);
            pipRedDot.setVisibility(View.GONE);

            if (isDefaultTheme()) {
                int normalColor = getResources().getColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getEmphasisColor();
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(checkedColor);
            } else {
                int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
                int checkedColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
                filterTabText.setTextColor(normalColor);
                stickerTabText.setTextColor(normalColor);
                themeTabText.setTextColor(normalColor);
                pipTabText.setTextColor(checkedColor);
            }
            EventTracker.logCheckEvent("store_check_pip");
        }
    }

    /**
     * The first call starts the category request. Later calls reuse extraDataList. A call made
     * while the request is still running only restarts the current page's spinner.
     */
    private void loadExtraData() {
        if (!extraLoading && extraDataList == null) {
            extraLoading = true;
            if (firstPage == PAGE_STICKER) {
                stickerPage.startCenterProgressView();
            } else if (firstPage == PAGE_THEME) {
                themePage.startCenterProgressView();
            } else if (firstPage == PAGE_PIP) {
                pipPage.startCenterProgressView();
            }
            // The callback reads firstPage when the answer arrives, so data goes to whichever page
            // is open at that moment. A null or empty list returns with extraDataList still null,
            // so the next page switch asks again.
            ExtraNetUtil.getInstance().loadCategories(new ExtraDataCallback<ArrayList<ExtraCategory>>() {
                @Override
                public void onResult(int resultId, ArrayList<ExtraCategory> dataList, int index, int total, int currentPage, boolean more) {
                    extraLoading = false;
                    if (firstPage == PAGE_STICKER) {
                        stickerPage.stopCenterProgressView();
                    } else if (firstPage == PAGE_THEME) {
                        themePage.stopCenterProgressView();
                    } else if (firstPage == PAGE_PIP) {
                        pipPage.stopCenterProgressView();
                    }
                    // resultId 1 means success; any other value shows the current page's error
                    // view.
                    if (resultId == 1) {
                        if (dataList == null || dataList.isEmpty()) {
                            return;
                        }
                        ArrayList<ExtraSubModule> sections = dataList.get(0).getSubModules();
                        if (sections != null && sections.size() >= 3) {
                            // Stored only with at least three sub-modules. Pip also needs a
                            // fourth, so with exactly three sections the pip page receives no
                            // data.
                            extraDataList = dataList;
                            if (firstPage == PAGE_STICKER) {
                                stickerPage.getData(sections.get(1).getModuleId(), 1, 0, true);
                            } else if (firstPage == PAGE_THEME) {
                                themePage.getData(sections.get(2).getModuleId(), 1, 0, true);
                            } else if (firstPage == PAGE_PIP && sections.size() > 3) {
                                pipPage.getData(sections.get(3).getModuleId(), 1, 0, true);
                            }
                        }
                    } else {
                        if (firstPage == PAGE_STICKER) {
                            stickerPage.showErrorView();
                        } else if (firstPage == PAGE_THEME) {
                            themePage.showErrorView();
                        } else if (firstPage == PAGE_PIP) {
                            pipPage.showErrorView();
                        }
                    }
                }
            }, this);
        } else if (extraDataList != null) {
            // Reuses the stored categories and asks the current page for its first page of items
            // with the same sub-module indices.
            ArrayList<ExtraSubModule> sections = extraDataList.get(0).getSubModules();
            if (sections != null && sections.size() >= 3) {
                if (firstPage == PAGE_STICKER) {
                    stickerPage.getData(sections.get(1).getModuleId(), 1, 0, true);
                } else if (firstPage == PAGE_THEME) {
                    themePage.getData(sections.get(2).getModuleId(), 1, 0, true);
                } else if (firstPage == PAGE_PIP && sections.size() > 3) {
                    pipPage.getData(sections.get(3).getModuleId(), 1, 0, true);
                }
            }
        } else if (extraLoading) {
            if (firstPage == PAGE_STICKER) {
                stickerPage.startCenterProgressView();
            } else if (firstPage == PAGE_THEME) {
                themePage.startCenterProgressView();
            } else if (firstPage == PAGE_PIP) {
                pipPage.startCenterProgressView();
            }
        } else {
            if (firstPage == PAGE_STICKER) {
                stickerPage.showErrorView();
            } else if (firstPage == PAGE_THEME) {
                themePage.showErrorView();
            } else if (firstPage == PAGE_PIP) {
                pipPage.showErrorView();
            }
        }
    }

    /**
     * The back key consumes the event when the one-time exit prompt is shown. Any later press goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showExitSubscription()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After finishing, MainActivity is started when the launching intent carried no store flag.
     * Callers that pass the flag get only the normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (intoFilterStoreFlag == -1) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Results are offered to the subscription dialog first. Code 123 from apply (1002) or the
     * local page (3001) forwards the filter name, package and type flag to this activity's caller
     * with the same code, then finishes. Local-page codes 3002 and 3003 update filters or pip.
     * Request 1009 goes to the payment helper chosen by payType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionHelper != null && subscriptionHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if ((requestCode == APPLY_REQUEST_CODE || requestCode == 3001) && resultCode == 123) {
            Intent resultIntent = new Intent();
            String filterName = data.getStringExtra("extra_name");
            String packageName = data.getStringExtra("extra_package_name");
            int typeFlag = data.getIntExtra(INTO_TYPE_FLAG, -1);
            resultIntent.putExtra("extra_name", filterName);
            resultIntent.putExtra("extra_package_name", packageName);
            resultIntent.putExtra(INTO_TYPE_FLAG, typeFlag);
            setResult(123, resultIntent);
            finish();
        } else if (requestCode == 3001
                && (resultCode == 3002
                || resultCode == 3003)) {
            ArrayList<FilterConstants> list =
                    (ArrayList<FilterConstants>) data.getSerializableExtra("mDeleteLocalFilterList");
            // Removes each deleted filter by package name and redraws the new tab. An empty or
            // missing list changes nothing.
            if (resultCode == 3002) {
                if (list != null && list.size() > 0) {
                    for (FilterConstants filter : list) {
                        removeLocalFilter(filter.getPackageName());
                    }
                    showNewList();
                }
            } else if (resultCode == 3003) {
                if (list != null && list.size() > 0) {
                    pipPage.refresh();
                }
            }
        } else if (requestCode == 1009) {
            if (extraPayHelper != null && payType == 1) {
                extraPayHelper.onActivityResult(requestCode, resultCode, data);
            } else if (filterPayHelper != null && payType == 0) {
                filterPayHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Set by adListener when the loaded object is a native ad, read by showAd and destroyed in
     * onDestroy.
     */
    private NativeAd nativeAd;

    /**
     * Only ad type 2 is inspected: the first wrapper's object is kept when it is a native ad,
     * along with the module item and wrapper used for statistics. If a native ad is held and the
     * activity is not finishing, showAd is posted to the UI thread.
     */
    private AdSdkManager.ILoadAdvertDataListener adListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adInfoBean) {
            if (adInfoBean != null) {
                if (adInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleItem = adInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> adWrapperList = sdkAdSourceAdInfoBean.getAdViewList();
                        // Uses only the first ad in the returned list.
                        adWrapper = adWrapperList.get(0);
                        Object object = adWrapper.getAdObject();
                        if (object instanceof NativeAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(getClass().getSimpleName(), "my GALLERY Native广告位FB广告加载成功");
                            }
                            nativeAd = (NativeAd) object;
                        }
                    }
                }
                if (nativeAd != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adInfoBean) {
        }

        @Override
        public void onAdFail(int reason) {
        }

        @Override
        public void onAdShowed(Object ad) {
        }

        @Override
        public void onAdClosed(Object ad) {
        }

        @Override
        public void onAdClicked(Object ad) {
            // Reports the click only when the ad came through the type-2 path, which stores both
            // the module item and the wrapper.
            if (adWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, null);
            }
        }
    };
    private BaseModuleDataItemBean adModuleItem;
    private SdkAdSourceAdWrapper adWrapper;
    /**
     * Makes showAd one-shot. It stays true after a click removes the header, so the ad is not
     * added again.
     */
    private boolean adHeaderAdded = false;

    /**
     * 请求广告
     */
    private void loadAd() {
        try {
            // Any exception from starting the ad request is only logged, so the store still opens
            // without an ad.
            AdManager.getInstance().loadFilterStoreAd(new AdLoadRequest(adListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // Adds the header only when the new tab has rows, no header was added yet, and the ad has
        // a non-empty title. showNewList and the ad callback both call this, so whichever runs
        // second adds the header. A show statistic is reported first.
        try {
            if (filterList != null && filterList.size() > 0 && !adHeaderAdded
                    && nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdTitle())) {
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, null);
                }
                final View adView = LayoutInflater.from(this).inflate(2130968753, null);
                TextView nativeAdTitle = adView.findViewById(R.id.u8);
                KPNetworkImageView nativeAdIcon = adView.findViewById(R.id.u4);
                ImageView nativeAdFlag = adView.findViewById(R.id.u9);
                Button nativeAdCallToAction = adView.findViewById(R.id.ty);
                RelativeLayout container = adView.findViewById(R.id.u6);
                nativeAdTitle.setText(nativeAd.getAdTitle());
                // Passes the cover image URL, or null when the ad has no cover.
                nativeAdIcon.setImageUrl(nativeAd.getAdCoverImage() != null ? nativeAd.getAdCoverImage().getUrl() : null);
                nativeAdFlag.setImageResource(R.drawable.filter_store_ad_flag);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdCallToAction.setBackgroundResource(R.drawable.filter_store_download_finish);
                // Registers the container for the ad's own click handling. The listener added next
                // reports loads and clicks and removes the header after a click.
                nativeAd.registerViewForInteraction(container);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        AdInfoFetcher.reportLoaded(ad);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AdInfoFetcher.reportClick(ad);
                        firstPageList.removeHeaderView(adView);
                    }
                });
                firstPageList.addHeaderView(adView);
                adHeaderAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置小红点
     */
    private void updateRedDots() {
        // BadgeState's tab index uses the same 0 to 3 numbering as the PAGE_* constants. The
        // filter dot is also shown whenever FilterPresets reports a new filter.
        if (BadgeState.isShowing()) {
            int commerceModuleId = BadgeState.getTabIndex();
            if (commerceModuleId == 0) {
                filterRedDot.setVisibility(View.VISIBLE);
            } else if (commerceModuleId == 1) {
                stickerRedDot.setVisibility(View.VISIBLE);
            } else if (commerceModuleId == 2) {
                themeRedDot.setVisibility(View.VISIBLE);
            } else if (commerceModuleId == 3) {
                pipRedDot.setVisibility(View.VISIBLE);
            }
        }

        if (FilterPresets.hasNewFilter()) {
            filterRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns off the shared badge only when it points at the page being opened. Opening the filter
     * page (0) also clears the new-filter flag, so updateRedDots will not show that dot again.
     */
    private void clearRedDot(int type) {
        if (BadgeState.isShowing()) {
            if (BadgeState.getTabIndex() == type) {
                BadgeState.setShowing(false);
            }
        }
        if (type == 0) {
            if (FilterPresets.hasNewFilter()) {
                FilterPresets.clearNewFilter();
            }
        }
    }

    /**
     * 支付（非滤镜）
     *
     * @param module 付费物品
     */
    public void pay(ExtraModule module) {
        // Sets payType to 1 so that the next request-1009 result is routed to extraPayHelper.
        if (extraPayHelper == null) {
            extraPayHelper = new ActivityResultHelper(this);
        }
        payType = 1;
        extraPayHelper.pay(module);
    }

    /**
     * 支付滤镜
     *
     * @param module FilterInfo
     */
    public void pay(FilterInfo module) {
        // Sets payType to 0 so that the next request-1009 result is routed to filterPayHelper.
        if (filterPayHelper == null) {
            filterPayHelper = new FilterActivityHelper(this);
        }
        payType = 0;
        filterPayHelper.pay(module);
    }

    /**
     * The action listener is attached only when the helper is created, which can lead back into
     * pay or the subscription dialog.
     */
    public void payCoin(Object module) {
        if (coinPayHelper == null) {
            coinPayHelper = new CoinPayHelper(this);
            coinPayHelper.setActionListener(coinPayActionListener);
        }
        coinPayHelper.pay(module);
    }

    /**
     * Tab text is recolored only when newFilterAdapter exists. initTabs builds the tab widgets
     * before it creates that adapter, so the adapter's presence means the widgets are there.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();

        if (newFilterAdapter != null) {
            updateTabTextColor();
        }

        tabScrollView.setBackgroundColor(getPrimaryColor());
        tabIndicator.setBackgroundColor(getEmphasisColor());
        topPanel.setBackgroundColor(getPrimaryColor());
        stickerPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        themePage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        pipPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        filterTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        stickerTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        themeTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        pipTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
        int checkedColor = getEmphasisColor();
        if (filterTabText != null) {
            if (firstPage == PAGE_FILTER) {
                filterTabText.setTextColor(checkedColor);
            } else {
                filterTabText.setTextColor(normalColor);
            }
        }
        if (stickerTabText != null) {
            if (firstPage == PAGE_STICKER) {
                stickerTabText.setTextColor(checkedColor);
            } else {
                stickerTabText.setTextColor(normalColor);
            }
        }
        if (themeTabText != null) {
            if (firstPage == PAGE_THEME) {
                themeTabText.setTextColor(checkedColor);
            } else {
                themeTabText.setTextColor(normalColor);
            }
        }
    }

    /**
     * Runs from onCreate before switchPage, and again on later theme changes. The top tabs are
     * recolored only after initTabs has built them, detected through newFilterAdapter. The
     * selected top tab uses the theme's selected color with the accent as fallback.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg,
                R.drawable.primary_color));
        tabIndicator.setBackgroundColor(getThemeColor(R.color.store_select_banner_indicator_color,
                R.color.accent_color));
        tabScrollView.setBackgroundDrawable(getThemeDrawable(R.drawable.store_select_banner_bg,
                R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color,
                R.color.default_color));
        unlockButton.setImageDrawable(getThemeDrawable(R.drawable.store_unlock_icon));
        unlockButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        localButton.setImageDrawable(getThemeDrawable(R.drawable.store_local_icon));
        localButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        if (newFilterAdapter != null) {
            for (int i = 0; i < tabTitles.size(); i++) {
                TextView tv = (TextView) ((RelativeLayout) tabContainer.getChildAt(i)).getChildAt(0);
                if (i == currentPage) {
                    tv.setTextColor(getThemeColor(R.color.store_select_banner_selected_text_color,
                            R.color.accent_color));
                } else {
                    tv.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
                }
            }
        }

        bottomBar.setBackgroundDrawable(getThemeDrawable(R.drawable.store_bottom_banner_bg,
                R.drawable.default_color));
        filterTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_filter_icon),
                getThemeDrawable(R.drawable.store_filter_selected_icon));
        stickerTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_sticker_icon),
                getThemeDrawable(R.drawable.store_sticker_selected_icon));
        themeTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_theme_icon),
                getThemeDrawable(R.drawable.store_theme_selected_icon));
        pipTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_pip_icon),
                getThemeDrawable(R.drawable.store_pip_selected_icon));
        int normalColor = getThemeColor(R.color.store_bottom_banner_text_color);
        int checkedColor = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
        if (filterTabText != null) {
            if (firstPage == PAGE_FILTER) {
                filterTabText.setTextColor(checkedColor);
            } else {
                filterTabText.setTextColor(normalColor);
            }
        }
        if (stickerTabText != null) {
            if (firstPage == PAGE_STICKER) {
                stickerTabText.setTextColor(checkedColor);
            } else {
                stickerTabText.setTextColor(normalColor);
            }
        }
        if (themeTabText != null) {
            if (firstPage == PAGE_THEME) {
                themeTabText.setTextColor(checkedColor);
            } else {
                themeTabText.setTextColor(normalColor);
            }
        }
        stickerPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        themePage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
        pipPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
    }

    @Override
    public void onCurrentThemeUpdated(String currentPackageName) {
        super.onCurrentThemeUpdated(currentPackageName);
    }

    /**
     * Theme and sticker install or uninstall events first run the base handling, then are passed
     * to the matching page so it can update its items.
     */
    @Override
    public void onThemeUninstalled(String packageName, boolean replacing) {
        super.onThemeUninstalled(packageName, replacing);
        themePage.dealUninstall(packageName);
    }

    @Override
    public void onThemeInstalled(String packageName, boolean replacing) {
        super.onThemeInstalled(packageName, replacing);
        themePage.dealInstall(packageName);
    }

    @Override
    public void onStickerUninstalled(String packageName, boolean replacing) {
        super.onStickerUninstalled(packageName, replacing);
        stickerPage.dealUninstall(packageName);
    }

    @Override
    public void onStickerInstalled(String packageName, boolean replacing) {
        super.onStickerInstalled(packageName, replacing);
        stickerPage.dealInstall(packageName);
    }

    /**
     * 退出时按条件弹出订阅界面
     *
     * @return true-已弹出
     */
    private boolean showExitSubscription() {
        // Shown at most once. The shown flag and the time are saved before the dialog opens, so
        // the next back press exits. It also needs ads enabled and the exit prompt enabled in
        // prefs. Returning true tells both callers to stay on the screen.
        if (!PrefUtils.hasShownExitSubscription() && AdSwitch.isAdEnabled() && PrefUtils.isExitSubscriptionEnabled()) {
            PrefUtils.setExitSubscriptionShown(true);
            PrefUtils.setExitSubscriptionTime(System.currentTimeMillis());
            if (subscriptionHelper == null) {
                subscriptionHelper = new SubscriptionDialog(this);
            }
            subscriptionHelper.show(6);
            return true;
        }

        return false;
    }
}
