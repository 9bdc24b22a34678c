/*
 * Shows a paged list of likes for the current account. onCreate sends the user to login and
 * finishes when there is no account id; otherwise it starts the spinner, sets up the XListView and
 * requests the first page. requestPage asks ActivationTasks for the page after pageIndex, and the
 * reply arrives on handler. handleLikeResult records the server's current and total pages and
 * either builds the adapter or appends to it. onLoadMore keeps requesting pages until pageIndex
 * reaches totalPages.
 */
package com.talsabex.camera.community.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.retipuj.R;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.community.adapter.LikeAdapter;
import com.talsabex.camera.community.model.LikeItem;
import com.talsabex.camera.community.model.LikeListResult;
import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.filterstore.utils.ActivationTasks;
import com.talsabex.camera.filterstore.xlistview.XListView;

import java.util.ArrayList;

public class LikeMessageActivity extends AppCompatActivity implements XListView.XListViewListener {
    private Context context;
    private XListView listView;
    private ArrayList<LikeItem> likeItems;
    private LikeAdapter adapter;
    /**
     * Starts at 0, so the first request asks for page 1. It is taken from each result rather than
     * incremented here.
     */
    private int pageIndex;
    private int totalPages;
    private ProgressView loadingView;
    /**
     * Looked up on the first load-more, so stopLoading must check it for null.
     */
    private ProgressView loadMoreView;
    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mini.ygy.photo.four.R.layout.bf);
        context = this;
        accountId = CommunityUtils.getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            CommunityUtils.startLogin();
            finish();
        } else {
            loadingView = findViewById(com.mini.ygy.photo.four.R.id.n2);
            loadingView.start();
            initListView();
            requestPage();
        }
        // Runs on both branches, including just after finish() when no account is logged in.
        CommunityUtils.initTitleBar(this, findViewById(com.mini.ygy.photo.four.R.id.k5), getResources().getString(com.mini.ygy.photo.four.R.string.community_likes_title));
    }

    private void showLoadMore() {
        loadMoreView = findViewById(com.mini.ygy.photo.four.R.id.m_);
        if (loadMoreView != null) {
            loadMoreView.start();
        }
    }

    private void requestPage() {
        ActivationTasks.requestLikeMessages(handler, accountId, pageIndex + 1);
    }

    /**
     * Every reply stops all spinners first. what == 1 carries a LikeListResult, and a null result
     * is ignored; any other value shows a network-error toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopLoading();
            if (msg.what == 1) {
                LikeListResult result = (LikeListResult) msg.obj;
                if (result != null) {
                    handleLikeResult(result);
                }
            } else {
                Toast.makeText(context, getResources().getString(com.mini.ygy.photo.four.R.string.community_network_error), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void handleLikeResult(LikeListResult result) {
        try {
            // For example, a result with currentPage 2 and totalPages 5 makes the next load-more
            // request page 3.
            pageIndex = result.getCurrentPage();
            totalPages = result.getTotalPages();
            likeItems = result.getItems();
            // Page 1 builds a fresh adapter; any later page appends to the existing one.
            if (pageIndex == 1) {
                adapter = new LikeAdapter(this, likeItems, result);
                listView.setAdapter(adapter);
            } else {
                adapter.addItems(likeItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLoading() {
        if (loadMoreView != null) {
            loadMoreView.stop();
        }
        if (loadingView != null) {
            loadingView.stop();
        }
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void initListView() {
        listView = findViewById(com.mini.ygy.photo.four.R.id.mu);
        // Only load-more is enabled. Pull-to-refresh is off, which is why onRefresh is empty.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setDivider(null);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Past the last page, load-more sends no request and the list's load-more ends at once.
        if (pageIndex < totalPages) {
            showLoadMore();
            requestPage();
        } else {
            listView.stopLoadMore();
        }
    }
}
