/*
 * Adds load-more paging to ListView. The view listens to its own scrolling, and either coming to
 * rest at the end of the list or tapping the footer calls the listener's onLoadMore. The
 * loadingMore flag holds back further calls until stopLoadMore clears it, either from the owner or
 * from the adapter's change notice registered in setAdapter. setPullLoadEnable adds or removes the
 * footer and gates every request.
 */
package com.talsabex.camera.filterstore.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

/**
 * A ListView that asks its listener for the next page: when the person scrolls to the end of the
 * list, or taps the "load more" footer. One request at a time: the owner calls stopLoadMore()
 * when the page has come, or the page's items change the list's data (a screen that keeps its
 * own loading state need not call it).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;
    private TextView footer;
    private boolean pullLoadEnable;
    private boolean pullRefreshEnable;
    private boolean loadingMore;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own scroll listener, so a later setOnScrollListener call on it would
        // replace this one and stop loading on scroll.
        super.setOnScrollListener(this);
        footer = new TextView(context);
        footer.setId(R.id.xlistview_footer);
        footer.setText(R.string.xlistview_load_more);
        footer.setGravity(Gravity.CENTER);
        // The footer is at least 48dp tall, a height that is easy to tap.
        footer.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /** Shows the "load more" footer and lets scrolling to the end ask for more. */
    public void setPullLoadEnable(boolean enable) {
        if (enable && !pullLoadEnable) {
            // The footer is added only on the change from false to true, so repeated calls never
            // add it twice. The false last argument makes the footer a non-selectable list item,
            // so taps go to its own click listener.
            addFooterView(footer, null, false);
        } else if (!enable && pullLoadEnable) {
            removeFooterView(footer);
        }
        pullLoadEnable = enable;
    }

    /** Pull-to-refresh is kept as a flag; no caller turns it on. */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void stopRefresh() {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Any change to the adapter's data, such as a new page arriving, frees the
                    // list for the next request.
                    stopLoadMore();
                }
            });
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            // The flag is set before the listener runs, so a stopLoadMore call or data change made
            // synchronously inside onLoadMore still clears it.
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer. With 20 items and the footer the count is 21, so a request
        // starts once position 20, the footer, is visible when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
