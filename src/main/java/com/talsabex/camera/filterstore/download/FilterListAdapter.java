/*
 * Fills the filter store's list rows from a list of FilterInfo. Each row shows the last preview
 * picture, the name and the download count. Its button's label and action follow whether the
 * filter is locked or installed. A row tap, or a button tap on a filter that is not locked, puts
 * the row's preview drawable in PendingDrawableHolder and opens the filter's detail screen with
 * FilterStoreActivity.APPLY_REQUEST_CODE. A button tap on a locked filter calls payCoin on the
 * host, which must therefore be a FilterStoreActivity.
 */
package com.talsabex.camera.filterstore.download;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.extra.util.ExtraUtils;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.imageloade.KPNetworkImageView;
import com.talsabex.camera.store.util.PendingDrawableHolder;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.vip.subscription.SubscriptionState;

import java.util.ArrayList;

/**
 * The filter store's list: a row per filter with its preview, name and downloads and a button
 * that shows whether it is installed ("Apply"), to download, or locked ("Unlock", which offers
 * paying for it). A row opens the filter's details for the result that applies it.
 */
public class FilterListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Not final, because setData replaces it with a copy. The constructor keeps the caller's own
     * list, so the adapter reads that list until setData is first called.
     */
    private ArrayList<FilterInfo> filters;

    public FilterListAdapter(Activity activity, ArrayList<FilterInfo> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    public void setData(ArrayList<FilterInfo> filters) {
        // Copies the given list, so later changes to the caller's list do not alter the rows until
        // setData is called again.
        this.filters = new ArrayList<FilterInfo>(filters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public FilterInfo getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay the same across setData.
        return position;
    }

    private static boolean isLocked(FilterInfo filter) {
        // A filter is locked only when its charge type is 1 and none of these apply: its own
        // unlock, a filters or pro purchase, the all-unlocked setting or a subscription. Any one
        // of them makes the filter free to use.
        return filter.getChargeType() == 1 && !filter.isUnlocked() && !CameraSettings.isFiltersPurchased()
                && !CameraSettings.isProPurchased() && !CameraSettings.isAllUnlocked() && !SubscriptionState.isSubscribed();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row keeps its old views, so everything inside it, including both click
        // listeners, is set again below.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.store_item, parent, false);
        }
        final FilterInfo filter = filters.get(position);
        final KPNetworkImageView preview = row.findViewById(R.id.store_item_icon);
        // A preview URL may hold several pictures joined by "##", and the last one is shown, so
        // "a.jpg##b.jpg" shows b.jpg. With no preview URL, the icon URL is used.
        String[] pictures = TextUtils.isEmpty(filter.getPreviewUrl()) ? new String[]{filter.getIconUrl()}
                : filter.getPreviewUrl().split("##");
        preview.setDefaultImageResId(R.color.store_default_color);
        preview.setImageUrl(pictures[pictures.length - 1]);
        ((TextView) row.findViewById(R.id.store_item_name)).setText(filter.getName());
        ((TextView) row.findViewById(R.id.store_item_count)).setText(TextUtils.isEmpty(filter.getCountText())
                ? activity.getString(R.string.y2) : filter.getCountText() + activity.getString(R.string.y3));
        // Computed once, so the button's label and its listener agree.
        final boolean locked = isLocked(filter);
        Button button = row.findViewById(R.id.store_item_button);
        // Locked wins over installed, so a locked filter gets r8 even if it is installed.
        // Otherwise the label is r0 when installed and r6 when not.
        button.setText(locked ? R.string.r8 : ExtraUtils.getInstance().isFilterInstalled(filter.getPackageName())
                ? R.string.r0 : R.string.r6);
        final View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview's current drawable is put in the static holder before the detail
                // screen opens. It may still be the default colour.
                PendingDrawableHolder.drawable = preview.getDrawable();
                // Passes on the entrance the store was opened with, or -1 when its intent has
                // none. The request code sends the detail's result back to this activity.
                StoreNavigator.openFilterDetail(activity, filter,
                        activity.getIntent().getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1),
                        FilterStoreActivity.APPLY_REQUEST_CODE);
            }
        };
        button.setOnClickListener(!locked ? open : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FilterStoreActivity) activity).payCoin(filter);
            }
        });
        row.setOnClickListener(open);
        return row;
    }
}
