/*
 * Shows a picture in an ImageView laid over the whole container and animates it from the cell's
 * rect to full size. The picture is either the given bitmap or one decoded from the item's file
 * and turned by its rotation. The preview view and its container are kept between calls, so stop
 * removes exactly the view that start added. start always calls stop first, so at most one preview
 * is showing.
 */
package com.talsabex.camera.gallery.animation;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsabex.camera.gallery.common.GalleryItem;
import com.talsabex.camera.gallery.common.ThumbnailBean;
import com.talsabex.camera.gallery.encrypt.GalleryEncryptManager;
import com.talsabex.camera.image.ImageUtils;

import java.io.File;

/**
 * The long-press preview: the picture grows from its cell (rect, in the container's
 * coordinates) to fill the container, and stop takes it away. Without a bitmap, or with
 * loadFull, the picture itself is decoded (decrypted for the private box).
 */
public class ImageViewAnimator {
    private ImageView preview;
    private ViewGroup container;

    public void start(Activity activity, ViewGroup container, GalleryItem item, ThumbnailBean bean, RectF rect,
                      Bitmap bitmap, Animator.AnimatorListener listener, boolean isEncryption, boolean loadFull) {
        stop();
        if (bitmap == null || loadFull) {
            int size = Math.max(container.getWidth(), container.getHeight());
            // Pictures in the private box are decoded through GalleryEncryptManager with half the
            // container's longer side; all others are decoded whole from their path.
            bitmap = isEncryption ? GalleryEncryptManager.getInstance().decodeBitmap(new File(bean.getPath()), size / 2)
                    : BitmapFactory.decodeFile(bean.getPath());
            bitmap = ImageUtils.rotateBitmap(bitmap, bean.getDegree());
        }
        this.container = container;
        preview = new ImageView(activity);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Translucent black behind the picture covers the cells beneath it.
        preview.setBackgroundColor(0xCC000000);
        preview.setImageBitmap(bitmap);
        container.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without a rect, or before the container is laid out (a width of 0 would divide by zero),
        // the preview shows at full size at once and the listener is never called.
        if (rect != null && container.getWidth() > 0 && container.getHeight() > 0) {
            // With the pivot at the top-left corner, translation puts the view's corner on the
            // cell and scale shrinks the view to the cell. For example, a 300x300 cell at (100,
            // 200) in a 1000x2000 container starts at scale 0.3 by 0.15 and grows to full size in
            // 200 ms.
            preview.setPivotX(0);
            preview.setPivotY(0);
            preview.setTranslationX(rect.left);
            preview.setTranslationY(rect.top);
            preview.setScaleX(rect.width() / container.getWidth());
            preview.setScaleY(rect.height() / container.getHeight());
            preview.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(200).setListener(listener).start();
        }
    }

    public void stop() {
        // Nothing is showing before the first start or after a stop, and the null check makes both
        // cases a no-op.
        if (preview != null) {
            preview.animate().cancel();
            container.removeView(preview);
            preview = null;
        }
    }
}
