/*
 * Adapts a list of pictures to rows showing the image and its like count. The list passed in is
 * kept by reference and returned by getPictures. Callers can therefore change items in place, for
 * example through ListUtils.updateItem, and then have the adapter redraw. Images show only once an
 * ImageHelper has been set.
 */
package com.talsabex.camera.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.image.shareimage.ShareImageHelper;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.bean.Picture;
import com.talsabex.camera.community.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a user's pictures: the picture and its likes.
 */
public class PictureListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<Picture> pictures;
    private ImageHelper imageHelper;

    public PictureListAdapter(Activity activity, ArrayList<Picture> pictures, boolean mine, ShareImageHelper shareHelper) {
        this.activity = activity;
        // Kept by reference, not copied.
        this.pictures = pictures;
    }

    public void setImageHelper(ImageHelper imageHelper) {
        this.imageHelper = imageHelper;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Picture> getPictures() {
        return pictures;
    }

    public void addPictures(ArrayList<Picture> more) {
        pictures.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Picture getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server's picture id serves as the row id.
        return pictures.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.community_picture_item, parent, false);
        Picture picture = pictures.get(position);
        ((TextView) row.findViewById(R.id.community_picture_likes))
                .setText(activity.getString(R.string.community_like_count, picture.getLikeCount()));
        // Without a helper, the image view keeps whatever it showed before, which on a recycled
        // row is an earlier picture.
        if (imageHelper != null) {
            imageHelper.display(picture.getImageUrl(), (ImageView) row.findViewById(R.id.community_picture_image));
        }
        return row;
    }
}
