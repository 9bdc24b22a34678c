/*
 * Shows one store section as a paged list. getData asks ExtraNetUtil for a page, parses each JSON
 * object through the subclass and redraws. Scrolling to the end calls onLoadMore for the next page
 * until the server's total is reached. Each row's button offers to pay, apply or download as the
 * subclass's hooks decide. A download registers a listener with FilterDownloadManager that redraws
 * the rows as progress arrives. The view must sit in a FilterStoreActivity, which handles paying.
 */
package com.talsabex.camera.filterstore;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.rey.material.widget.ProgressView;
import com.talsabex.camera.extra.util.ExtraDataCallback;
import com.talsabex.camera.extra.util.ExtraNetUtil;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.filterstore.download.DownloadListener;
import com.talsabex.camera.filterstore.download.FilterDownloadManager;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.filterstore.xlistview.XListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A page of the store (sticker packs, themes, pip frames): the server's items of its section,
 * page after page, each row with its picture, name, downloads and a button that unlocks (through
 * the store's pay offer), downloads or applies the item.
 */
public abstract class StorePageView<T> extends FrameLayout implements XListView.XListViewListener {
    /**
     * Items in server order across all loaded pages. The list is cleared only when page 1 arrives.
     */
    protected final ArrayList<T> items = new ArrayList<T>();
    private final XListView list;
    private final ProgressView progress;
    private final TextView error;
    /**
     * moduleId is the section being shown. page and totalPages come from the last reply and drive
     * onLoadMore.
     */
    private int moduleId, page, totalPages;
    /**
     * True while a request is in flight; getData ignores any call made during that time.
     */
    private boolean loading;
    private int emphasisColor = 0xffff7043;

    protected final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.store_item, parent, false);
            }
            final T item = items.get(position);
            ((KPNetworkImageView) row.findViewById(R.id.store_item_icon)).setDefaultImageResId(R.color.store_default_color);
            ((KPNetworkImageView) row.findViewById(R.id.store_item_icon)).setImageUrl(pictureOf(item));
            ((TextView) row.findViewById(R.id.store_item_name)).setText(nameOf(item));
            ((TextView) row.findViewById(R.id.store_item_count)).setText(countOf(item)
                    + getResources().getString(R.string.y3));
            Button button = row.findViewById(R.id.store_item_button);
            String pkg = packageOf(item);
            // The percent is the manager's progress only while the package is downloading, and -1
            // otherwise. That one value both picks the label and enables the button.
            int percent = FilterDownloadManager.getInstance().getState(pkg) == FilterDownloadManager.STATE_DOWNLOADING
                    ? FilterDownloadManager.getInstance().getProgress(pkg) : -1;
            // For example, while downloading at 40 the button reads "40%" and is disabled.
            // Otherwise the locked label wins over the installed label, which wins over the
            // download label.
            button.setText(percent >= 0 ? percent + "%" : getResources().getString(isLocked(item) ? R.string.r8
                    : isInstalled(item) ? R.string.r0 : R.string.r6));
            button.setEnabled(percent < 0);
            button.setBackgroundTintList(ColorStateList.valueOf(emphasisColor));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks follow the same order as the label, so a locked item goes to the pay
                    // offer even if it is installed. The cast requires the page to live in a
                    // FilterStoreActivity.
                    if (isLocked(item)) {
                        ((FilterStoreActivity) getContext()).payCoin(item);
                    } else if (isInstalled(item)) {
                        apply(item);
                    } else {
                        download(item);
                    }
                }
            });
            // Tapping the row itself opens the item's details.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item);
                }
            });
            return row;
        }
    };

    public StorePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.store_page, this);
        list = findViewById(R.id.store_page_list);
        progress = findViewById(R.id.store_page_progress);
        error = findViewById(R.id.store_page_error);
        list.setAdapter(adapter);
        list.setXListViewListener(this);
        // Only loading more is used: pull-to-refresh stays off, and the centre progress starts
        // hidden until startCenterProgressView is called.
        list.setPullRefreshEnable(false);
        progress.setVisibility(GONE);
    }

    protected abstract T parse(JSONObject json);

    protected abstract String packageOf(T item);

    protected abstract String nameOf(T item);

    protected abstract String countOf(T item);

    protected abstract String pictureOf(T item);

    protected abstract boolean isLocked(T item);

    protected abstract boolean isInstalled(T item);

    protected abstract void startDownload(T item);

    /** Uses an installed item. */
    protected abstract void apply(T item);

    /** Opens the item's details. */
    protected abstract void open(T item);

    /** The entrance the store was opened from. */
    protected int storeEntrance() {
        // Returns -1 when the opening intent has no entrance extra.
        return ((Activity) getContext()).getIntent().getIntExtra("extra_store_entrance", -1);
    }

    private void download(T item) {
        final String pkg = packageOf(item);
        // The listener is registered before the download starts, so no early progress is missed.
        // It watches only this package and names this page's class as its owner.
        FilterDownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public String getWatchedPackage() {
                return pkg;
            }

            @Override
            public String getOwner() {
                return StorePageView.this.getClass().getName();
            }

            @Override
            public void onProgress(String packageName, int percent) {
                // Once the download reaches 100 percent or fails, the listener removes itself.
                // Every event redraws the rows, so the buttons show the new percent or state.
                if (percent >= 100) {
                    FilterDownloadManager.getInstance().removeListener(this);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String packageName) {
                FilterDownloadManager.getInstance().removeListener(this);
                adapter.notifyDataSetChanged();
            }
        });
        startDownload(item);
    }

    /** Loads a page (1-based) of the section's items; the first page replaces the list. */
    public void getData(final int moduleId, final int page, int index, boolean first) {
        // A call made while another page is loading is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        // The section is remembered so onLoadMore can ask for its next page.
        this.moduleId = moduleId;
        ExtraNetUtil.getInstance().loadItems(moduleId, page, new ExtraDataCallback<ArrayList<JSONObject>>() {
            @Override
            public void onResult(int resultId, ArrayList<JSONObject> data, int index, int total, int currentPage,
                                 boolean more) {
                loading = false;
                list.stopLoadMore();
                // A failed reply keeps the items already shown and reveals the error view.
                if (resultId != 1) {
                    showErrorView();
                    return;
                }
                // Page 1 replaces the list and later pages append to it, so reloading page 1
                // resets the section.
                if (currentPage == 1) {
                    items.clear();
                }
                for (JSONObject json : data) {
                    items.add(parse(json));
                }
                StorePageView.this.page = currentPage;
                totalPages = total;
                error.setVisibility(GONE);
                // Load-more stays enabled only while the server reports pages after this one.
                list.setPullLoadEnable(more);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Pull-to-refresh is disabled in the constructor, and this callback does nothing.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // For example, after page 2 of 3 this asks for page 3. After page 3 of 3 it only stops the
        // footer's loading state.
        if (page < totalPages) {
            getData(moduleId, page + 1, 0, false);
        } else {
            list.stopLoadMore();
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void startCenterProgressView() {
        error.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        progress.start();
    }

    public void stopCenterProgressView() {
        progress.stop();
        progress.setVisibility(GONE);
    }

    public void showErrorView() {
        error.setVisibility(VISIBLE);
    }

    /** The rows' buttons take the emphasis colour. */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the emphasis colour is used; redrawing tints every row's button with it.
        this.emphasisColor = emphasisColor;
        adapter.notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
