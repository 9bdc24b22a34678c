/*
 * Shows a filter's preview through ImageLoaderManager. setImageUrl stores the filtered and
 * unfiltered picture URLs and clears both bitmaps. startDownloadAndRender loads both and shows the
 * filtered one. Once both have loaded, startAnimator briefly shows the unfiltered picture. Call
 * setImageUrl first, since the loads read the URLs it stored.
 */
package com.talsabex.camera.filterstore.imageloade;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A filter's preview: the picture with the filter (the image URL) and, for the before/after
 * effect, the picture without it (the second URL). Both are downloaded into the cache folder.
 */
public class KPNetworkRenderingView extends ImageView {
    private String imageUrl, originalUrl;
    private Bitmap image, original;

    public KPNetworkRenderingView(Context context) {
        super(context);
    }

    public KPNetworkRenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param originalUrl the picture without the filter, or "" */
    public void setImageUrl(String imageUrl, String originalUrl) {
        this.imageUrl = imageUrl;
        this.originalUrl = originalUrl;
        // Clears both bitmaps, so startAnimator does nothing until the new pictures have loaded.
        image = original = null;
    }

    /** Downloads the pictures and shows the filtered one; the callback (may be null) hears when done. */
    public void startDownloadAndRender(final ImageLoaderManager.Callback callback) {
        // Keeps this request's URL, so a result that arrives after setImageUrl has changed it is
        // not shown.
        final String url = imageUrl;
        ImageLoaderManager.getInstance().load(url, new ImageLoaderManager.Callback() {
            @Override
            public void onLoaded(String loaded, Bitmap bitmap) {
                if (url.equals(imageUrl) && bitmap != null) {
                    image = bitmap;
                    setImageBitmap(bitmap);
                }
                // The caller's callback hears every result, including stale or failed ones that
                // the view ignores.
                if (callback != null) {
                    callback.onLoaded(loaded, bitmap);
                }
            }
        });
        if (originalUrl != null && !originalUrl.isEmpty()) {
            final String before = originalUrl;
            ImageLoaderManager.getInstance().load(before, new ImageLoaderManager.Callback() {
                @Override
                public void onLoaded(String loaded, Bitmap bitmap) {
                    // The unfiltered bitmap is stored, not shown, and is null after a failed load.
                    if (before.equals(originalUrl)) {
                        original = bitmap;
                    }
                }
            });
        }
    }

    /** Shows the picture without the filter for a moment, then with it again. */
    public void startAnimator() {
        // Needs both bitmaps; otherwise the view keeps what it is showing.
        if (original != null && image != null) {
            setImageBitmap(original);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(image);
                }
            }, 800);
        }
    }

    /** The file that the picture at the URL was downloaded to. */
    public String getCacheBitmapFileName(String url) {
        // Gives the path whether or not the file has been downloaded yet.
        return ImageLoaderManager.getInstance().fileFor(url).getPath();
    }
}
