/*
 * An ImageView that shows a default resource at once and hands the URL's picture to
 * ImageLoaderHolder to load into it.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talsabex.camera.community.utils.ImageLoaderHolder;

/**
 * An ImageView that shows the image at a URL, with a default image until it has come (or when
 * there is no URL).
 */
public class KPNetworkImageView extends ImageView {
    private int defaultImageResId;

    public KPNetworkImageView(Context context) {
        super(context);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setImageUrl(String url) {
        // Records the requested URL as the view's tag before the load starts.
        setTag(url);
        // A resource id of 0 means no default was set, so the old picture stays until the load
        // replaces it.
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
        // A null or empty URL keeps the default and starts no load.
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderHolder.getInstance().load(getContext(), url, this);
        }
    }
}
