/*
 * Shows another user's profile with two paged lists, the pictures they posted and the users they
 * follow, switched by tabs. onCreate reads the other account id, name and avatar url from the
 * intent. It closes at once without a logged-in account or a usable id, otherwise it builds both
 * lists with the tab header and asks for the first page of pictures. Each request is handed
 * messageHandler and a tab constant, which comes back as msg.arg1 so the reply reaches the
 * matching list. pageStates keeps, per tab, the last page loaded, the total pages and a loading
 * flag that onLoadMore and the tab clicks check before asking for more.
 */
package com.talsabex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.retipuj.R;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.adapter.FollowListAdapter;
import com.talsabex.camera.community.adapter.PictureListAdapter;
import com.talsabex.camera.community.bean.FollowListResponse;
import com.talsabex.camera.community.bean.MessageEvent;
import com.talsabex.camera.community.bean.PageState;
import com.talsabex.camera.community.bean.Picture;
import com.talsabex.camera.community.bean.PictureListResponse;
import com.talsabex.camera.community.bean.StatItem;
import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.community.utils.ImageHelper;
import com.talsabex.camera.community.utils.ImageLoaderHolder;
import com.talsabex.camera.community.utils.ListUtils;
import com.talsabex.camera.community.view.CircleImageView;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.filterstore.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class OthersActivity extends AppCompatActivity implements XListView.XListViewListener{
    /**
     * Tab ids are also request tags: each is sent with a request, read back from msg.arg1 and used
     * as the key into pageStates.
     */
    private static final int TAB_COLLECTION = 2001;
    private static final int TAB_FOLLOWING = 2002;
    /**
     * The msg.what value for a successful reply; any other value shows the network error toast
     * instead.
     */
    private static final int MESSAGE_RESULT_SUCCESS = 1;
    /**
     * List type given to FollowListAdapter for this screen's following list.
     */
    private static final int LIST_TYPE_OTHERS_FOLLOWING = 1;
    /**
     * Stat item types in a picture reply: 1001 goes to the money text and 1002 to the sold count.
     */
    private static final long STAT_MONEY = 1001L;
    private static final long STAT_SOLD = 1002L;

    private Activity activity;
    private XListView pictureList;
    private PictureListAdapter pictureAdapter;
    private XListView followList;
    private FollowListAdapter followAdapter;
    /**
     * The logged-in account, sent along with picture requests; othersAccountId is the profile
     * shown, kept as the text of the long intent extra.
     */
    private String myAccountId;
    private String othersAccountId;
    private String imageUrl;
    private String userName;
    private CircleImageView avatarView;
    private TextView nameText;
    private ShareImageHelper shareHelper;
    private ImageHelper imageHelper;
    /**
     * Both spinners are looked up on first start, so they stay null until a load of that kind has
     * begun.
     */
    private ProgressView topProgress;
    private ProgressView bottomProgress;
    /**
     * The shown tab decides which list onLoadMore pages, since both lists report to the same
     * listener.
     */
    private int currentTab = TAB_COLLECTION;

    /**
     * Created as a field on the main thread, so replies are handled there only after the code that
     * sent the request has returned. That is why setting the loading flag just after a request
     * still comes before its reply.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // stopLoading looks up the same view as bottomProgress, so the bottom spinner stops on
            // every reply, even one with an unknown tab.
            stopLoading();
            int tab = msg.arg1;
            // Only the two known tabs clear their loading flag and stop both spinners.
            if (tab == TAB_COLLECTION ||
                    tab == TAB_FOLLOWING) {
                setPageLoading(tab, false);
                if (topProgress != null) {
                    topProgress.stop();
                }
                if (bottomProgress != null) {
                    bottomProgress.stop();
                }
            }
            // A failed reply leaves the tab's page as it was, and its flag is already cleared
            // above, so the next load-more asks for the same page again.
            if (msg.what == MESSAGE_RESULT_SUCCESS) {
                handleResult(msg);
            } else {
                Toast.makeText(activity, getResources()
                        .getString(com.mini.ygy.photo.four.R.string.community_network_error), Toast.LENGTH_LONG)
                        .show();
            }
        }

    };

    /**
     * Per-tab paging state keyed by TAB_COLLECTION or TAB_FOLLOWING; entries are created on demand
     * by getPageState.
     */
    private HashMap<Integer, PageState> pageStates = new HashMap<Integer, PageState>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mini.ygy.photo.four.R.layout.ba);
        activity = this;
        CommunityUtils.setupTitleBar(activity, findViewById(com.mini.ygy.photo.four.R.id.k5), getResources()
                .getString(com.mini.ygy.photo.four.R.string.community_others_title));
        // A missing extra reads as 0, which becomes "0" and closes the screen below.
        othersAccountId = String.valueOf(getIntent().getLongExtra("othersAccountId", 0));
        imageUrl = getIntent().getStringExtra("imageUrl");
        userName = getIntent().getStringExtra("userName");
        myAccountId = CommunityUtils.getLoginAccountId();
        // Closing here happens before the event bus registration and before any request is sent.
        if (TextUtils.isEmpty(myAccountId)
                || TextUtils.isEmpty(othersAccountId)
                || "0".equals(othersAccountId)) {
            finish();
            return;
        }
        // Registers onEvent so posted MessageEvents can update pictures already in the list.
        EventBus.getDefault().register(this);
        // Both helpers must exist before initHeader, because initListViews hands them to the
        // picture adapter.
        shareHelper = new ShareImageHelper(this);
        imageHelper = new ImageHelper(this);
        // initHeader creates the adapters that replies are added to, so it runs before the first
        // request.
        initHeader();
        // The first page of a tab shows the top spinner; later pages use the bottom one.
        startTopLoading();
        loadPictures();
        setPageLoading(TAB_COLLECTION, true);
    }

    /**
     * Pull refresh is turned off for both lists in initListViews, so this is left empty.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Example: after a reply of page 2 of 5 the next call asks for page 3. After page 5 of 5 it
     * does nothing, and a call made while a page is on the way is dropped.
     */
    @Override
    public void onLoadMore() {
        if (currentTab == TAB_COLLECTION) {
            PageState pageState = getPageState(currentTab);
            boolean hasMore = pageState.getPage() < pageState.getTotalPages();
            if (pageState.isLoading() || !hasMore) {
                return;
            }
            startBottomLoading();
            loadPictures();
            setPageLoading(currentTab, true);
        } else if (currentTab == TAB_FOLLOWING) {
            PageState pageState = getPageState(currentTab);
            boolean hasMore = pageState.getPage() < pageState.getTotalPages();
            if (pageState.isLoading() || !hasMore) {
                return;
            }
            startBottomLoading();
            loadFollowing();
            setPageLoading(currentTab, true);
        }
    }

    /**
     * EventBus calls this for each posted MessageEvent. The event's picture is passed to
     * ListUtils.updateItem with the adapter's pictures, and the list is redrawn.
     */
    public void onEvent(MessageEvent event) {
        Picture picture = event.getPicture();
        int messageType = event.getType();
        // Only events of the following type update the picture list
        if (messageType != TAB_FOLLOWING) {
            return;
        }
        if (pictureAdapter != null) {
            ListUtils.updateItem(pictureAdapter.getPictures(), picture);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the top spinner, looking the view up on first use.
     */
    private void startTopLoading() {
        if (topProgress == null) {
            topProgress = findViewById(com.mini.ygy.photo.four.R.id.n2);
        }
        topProgress.start();
    }

    /**
     * Starts the bottom spinner, looking the view up on first use.
     */
    private void startBottomLoading() {
        if (bottomProgress == null) {
            bottomProgress = findViewById(com.mini.ygy.photo.four.R.id.m_);
        }
        bottomProgress.start();
    }

    /**
     * Each list gets the tab header, so the tabs stay visible whichever list is shown. A view has
     * one parent, so the following list gets its own copy, whose tabs act as the first header's.
     */
    private void initHeader() {
        View header = LayoutInflater.from(this).inflate(com.mini.ygy.photo.four.R.layout.community_tab_personal_top, null);
        View followHeader = LayoutInflater.from(this).inflate(com.mini.ygy.photo.four.R.layout.community_tab_personal_top, null);
        initListViews(header, followHeader);
        TextView tabCollection;
        TextView tabFollowing;
        ImageView indicatorCollection;
        ImageView indicatorFollowing;
        RelativeLayout layoutCollection;
        RelativeLayout layoutFollowing;
        nameText = findViewById(com.mini.ygy.photo.four.R.id.px);
        avatarView = findViewById(com.mini.ygy.photo.four.R.id.pw);
        nameText.setText(userName);
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarView.setTag(imageUrl);
            ImageLoaderHolder.getInstance().load(activity, imageUrl, avatarView);
        }
        tabCollection = header.findViewById(com.mini.ygy.photo.four.R.id.q0);
        indicatorCollection = header.findViewById(com.mini.ygy.photo.four.R.id.q1);
        tabFollowing = header.findViewById(com.mini.ygy.photo.four.R.id.q2);
        indicatorFollowing = header.findViewById(com.mini.ygy.photo.four.R.id.q3);
        // These hold the two lists; each tab click shows one and hides the other.
        layoutCollection = findViewById(com.mini.ygy.photo.four.R.id.pr);
        layoutFollowing = findViewById(com.mini.ygy.photo.four.R.id.pt);
        // Setting currentTab first makes onLoadMore page this list from then on.
        tabCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("commu_others_collection");
                currentTab = TAB_COLLECTION;
                layoutCollection.setVisibility(View.VISIBLE);
                layoutFollowing.setVisibility(View.GONE);
                tabCollection.setTextColor(getResources()
                        .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_selected));
                tabFollowing.setTextColor(getResources()
                        .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_default));
                indicatorCollection.setVisibility(View.VISIBLE);
                indicatorFollowing.setVisibility(View.GONE);
                // A tab with no stored total yet (below 1) is loaded from the start, unless its
                // first page is on the way. Returning to a tab that is already loaded keeps its
                // items and page.
                PageState pageState = getPageState(TAB_COLLECTION);
                if (pageState.getTotalPages() < 1 && !pageState.isLoading()) {
                    // Page 0 makes loadPictures ask for page 1.
                    pageState.setPage(0);
                    startTopLoading();
                    loadPictures();
                    setPageLoading(TAB_COLLECTION, true);
                }
            }
        });
        tabFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("commu_others_following");
                currentTab = TAB_FOLLOWING;
                layoutCollection.setVisibility(View.GONE);
                layoutFollowing.setVisibility(View.VISIBLE);
                tabCollection.setTextColor(getResources()
                        .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_default));
                tabFollowing.setTextColor(getResources()
                        .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_selected));
                indicatorCollection.setVisibility(View.GONE);
                indicatorFollowing.setVisibility(View.VISIBLE);
                PageState pageState = getPageState(TAB_FOLLOWING);
                // Same rule as the collection tab, with page 0 making loadFollowing ask for page
                // 1.
                if (pageState.getTotalPages() < 1 && !pageState.isLoading()) {
                    pageState.setPage(0);
                    startTopLoading();
                    loadFollowing();
                    setPageLoading(TAB_FOLLOWING, true);
                }
            }
        });
        // The following list's copy shows its own tab as the chosen one.
        ((TextView) followHeader.findViewById(com.mini.ygy.photo.four.R.id.q0)).setTextColor(getResources()
                .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_default));
        ((TextView) followHeader.findViewById(com.mini.ygy.photo.four.R.id.q2)).setTextColor(getResources()
                .getColor(com.mini.ygy.photo.four.R.color.community_personal_title_selected));
        followHeader.findViewById(com.mini.ygy.photo.four.R.id.q1).setVisibility(View.GONE);
        followHeader.findViewById(com.mini.ygy.photo.four.R.id.q3).setVisibility(View.VISIBLE);
        // The copy's tabs forward to the first header's tabs, so tracking, visibility and loading
        // live in one place.
        followHeader.findViewById(com.mini.ygy.photo.four.R.id.q0).setOnClickListener(v -> tabCollection.performClick());
        followHeader.findViewById(com.mini.ygy.photo.four.R.id.q2).setOnClickListener(v -> tabFollowing.performClick());
    }

    /**
     * Attaches a header to each list and gives each list an empty adapter; the reply handlers
     * later append to these adapters.
     */
    private void initListViews(View headerView, View followHeaderView) {
        pictureList = findViewById(com.mini.ygy.photo.four.R.id.ps);
        // The header count check keeps a list from getting its header twice.
        if (pictureList.getHeaderViewsCount() < 1) {
            pictureList.addHeaderView(headerView);
        }
        // Both lists allow pull-up loading and have pull refresh turned off, and both report to
        // this activity.
        pictureList.setPullLoadEnable(true);
        pictureList.setXListViewListener(this);
        pictureList.setDivider(null);
        pictureList.setPullRefreshEnable(false);
        pictureAdapter = new PictureListAdapter(this, new ArrayList<Picture>(), false, shareHelper);
        pictureAdapter.setImageHelper(imageHelper);
        pictureList.setAdapter(pictureAdapter);
        followList = findViewById(com.mini.ygy.photo.four.R.id.pu);
        if (followList.getHeaderViewsCount() < 1) {
            followList.addHeaderView(followHeaderView);
        }
        followList.setPullLoadEnable(true);
        followList.setXListViewListener(this);
        followList.setDivider(null);
        followList.setPullRefreshEnable(false);
        followAdapter = new FollowListAdapter(this,
                new ArrayList<>(),
                followList);
        followAdapter.setListType(LIST_TYPE_OTHERS_FOLLOWING);
        followList.setAdapter(followAdapter);
    }

    /**
     * Releases the share helper and drops the event bus registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.release();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for the page after the stored one; the reply comes to messageHandler with
     * TAB_COLLECTION as arg1. Unlike the following request, it also sends the logged-in account
     * id.
     */
    private void loadPictures() {
        int page = getPageState(TAB_COLLECTION).getPage() + 1;
        ActivationTasks.requestUserPictures(messageHandler, othersAccountId,
                myAccountId, TAB_COLLECTION, page);
    }

    /**
     * Asks for the next page of accounts this user follows; the reply comes back with
     * TAB_FOLLOWING as arg1.
     */
    private void loadFollowing() {
        int page = getPageState(TAB_FOLLOWING).getPage() + 1;
        ActivationTasks.requestUserFollowing(messageHandler, othersAccountId,
                TAB_FOLLOWING, page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The server's page and total replace the stored state, and later load-more calls compare
     * against them. Pictures are appended, so pages pile up in arrival order. An exception thrown
     * while applying the reply is printed, and the steps after it for that page are skipped.
     */
    private void handlePictureResponse(PictureListResponse response) {
        try {
            PageState pageState = new PageState();
            pageState.setPage(response.getPage());
            pageState.setTotalPages(response.getTotalPages());
            storePageState(TAB_COLLECTION, pageState);
            ArrayList<Picture> list = response.getPictures();
            ArrayList<StatItem> stats = response.getStats();
            TextView price = findViewById(com.mini.ygy.photo.four.R.id.mn);
            TextView sold = findViewById(com.mini.ygy.photo.four.R.id.py);
            // Type 1001 fills the money text and 1002 the sold count. Other types are ignored. A
            // page without a stats list leaves both texts as they are and still adds its pictures.
            if (stats != null) {
                for (StatItem stat : stats) {
                    if (stat.getType() == STAT_MONEY) {
                        price.setText(String.valueOf(stat.getCount()));
                    } else if (stat.getType() == STAT_SOLD) {
                        sold.setText(String.valueOf(stat.getCount()));
                    }
                }
            }
            if (list != null && list.size() > 0) {
                pictureAdapter.addPictures(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like handlePictureResponse. The stored state takes the server's page and total, and
     * followed accounts are appended to the adapter. An empty or null list adds nothing.
     */
    private void handleFollowResponse(FollowListResponse response) {
        try {
            PageState pageState = new PageState();
            pageState.setPage(response.getPage());
            pageState.setTotalPages(response.getTotalPages());
            storePageState(TAB_FOLLOWING, pageState);
            List list = response.getList();
            if (list != null && list.size() > 0) {
                followAdapter.addList(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * msg.obj must be the response type of its tab, and the cast runs before the handlers' try
     * blocks.
     */
    private void handleResult(Message msg) {
        int tab = msg.arg1;
        if (tab == TAB_COLLECTION) {
            handlePictureResponse((PictureListResponse) msg.obj);
        } else if (tab == TAB_FOLLOWING) {
            handleFollowResponse((FollowListResponse) msg.obj);
        }
    }

    /**
     * Stops the bottom spinner through a fresh view lookup, so it works even before
     * startBottomLoading has cached the view.
     */
    private void stopLoading() {
        ProgressView progressView = findViewById(com.mini.ygy.photo.four.R.id.m_);
        if (progressView != null) {
            progressView.stop();
        }
    }

    /**
     * Replaces the tab's whole state, including its loading flag, with the one given.
     */
    private void storePageState(int tab, PageState state) {
        pageStates.put(tab, state);
    }

    /**
     * Fetches or creates the tab's state, so this can be called before any reply has stored one.
     */
    private void setPageLoading(int tab, boolean isLoading) {
        PageState pageState = getPageState(tab);
        pageState.setLoading(isLoading);
    }

    // Stores a new state when none was saved for the tab, so its loading flag is kept
    private PageState getPageState(int tab) {
        PageState pageState = pageStates.get(tab);
        if (pageState == null) {
            pageState = new PageState();
            pageStates.put(tab, pageState);
        }
        return pageState;
    }

}
