/*
 * Adapts like records to rows showing a formatted line with the liker's name, the liker's avatar
 * and the liked picture. The initial list is copied into the adapter's own list, so later changes
 * to the caller's list are not seen. addItems appends further pages.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.model.LikeItem;
import com.talsabex.camera.community.model.LikeListResult;
import com.talsabex.camera.community.utils.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * Rows of the likes that my pictures received: who liked, and which picture.
 */
public class LikeAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<LikeItem> items = new ArrayList<LikeItem>();

    public LikeAdapter(Activity activity, ArrayList<LikeItem> items, LikeListResult result) {
        this.activity = activity;
        // Copied, so the adapter owns its list.
        this.items.addAll(items);
    }

    public void addItems(ArrayList<LikeItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LikeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Like records carry no id, so the position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.community_like_item, parent, false);
        LikeItem item = items.get(position);
        ((TextView) row.findViewById(R.id.community_like_text))
                .setText(activity.getString(R.string.community_like_text, item.getUserName()));
        ImageLoaderHolder.getInstance().load(activity, item.getAvatarUrl(), (ImageView) row.findViewById(R.id.community_like_avatar));
        // Both images go through the shared loader, and each is matched to its own view's tag.
        ImageLoaderHolder.getInstance().load(activity, item.getPictureUrl(), (ImageView) row.findViewById(R.id.community_like_picture));
        return row;
    }
}
