/*
 * Adapts a list of account records to rows showing a name and an avatar. The list passed in is
 * kept and cast to UserInfo, not copied, so addList and the caller share one list. Each row's
 * avatar goes through the shared image loader.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.bean.UserInfo;
import com.talsabex.camera.community.utils.ImageLoaderHolder;
import com.talsabex.camera.filterstore.xlistview.XListView;

import java.util.List;

/**
 * Rows of accounts (a following list): avatar and name. List type 1 = another user's following.
 */
public class FollowListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<UserInfo> users;
    private int listType;

    @SuppressWarnings("unchecked")
    public FollowListAdapter(Activity activity, List<?> users, XListView listView) {
        this.activity = activity;
        // Unchecked cast: the elements must be UserInfo, or reading them in getItem and getView
        // throws a ClassCastException.
        this.users = (List<UserInfo>) users;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @SuppressWarnings("unchecked")
    public void addList(List more) {
        // Appends a further page to the shared list and redraws. The new elements must also be
        // UserInfo.
        users.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The account id doubles as the row id.
        return users.get(position).getAccountId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, so only enough rows to fill the screen
        // are inflated.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.community_user_item, parent, false);
        UserInfo user = users.get(position);
        ((TextView) row.findViewById(R.id.community_user_name)).setText(user.getUserName());
        // Loading is asynchronous. The loader tags the view with the URL, so a recycled row
        // ignores an image that arrives for its earlier URL.
        ImageLoaderHolder.getInstance().load(activity, user.getAvatarUrl(), (ImageView) row.findViewById(R.id.community_user_avatar));
        return row;
    }
}
