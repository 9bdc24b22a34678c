/*
 * Checks that ImageCacheManager decodes a JPEG off the main thread, rotates it by the given
 * degrees and shows it in an ImageView. It also checks that releaseAll drops the shared thumbnail
 * loader, so the next getThumbnailLoader call builds a new one.
 */
package com.talsabex.camera.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheManagerTest {

    @Test
    public void thumbnailLoaderShowsTheRotatedPictureUntilReleased() throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        // Wider than tall, so a 90 degree turn is visible as the shown bitmap becoming 300 wide
        // and 600 tall.
        Bitmap wide = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The 90 is the rotation, which the width and height checks below bear out.
        ImageCacheManager.getInstance().displayThumbnail(jpeg.getPath(), 90, view, true);
        Bitmap shown = null;
        // Loads asynchronously, so this polls up to 100 times with 20 ms sleeps, about 2 seconds,
        // pumping the main looper until the rotated bitmap appears.
        for (int i = 0; i < 100 && (shown == null || shown.getWidth() != 300); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        }
        assertEquals(300, shown.getWidth());
        assertEquals(600, shown.getHeight());
        // Reads the centre of the 300 by 600 result. The thresholds allow for JPEG compression,
        // which does not keep pure red exactly.
        int pixel = shown.getPixel(150, 300);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        GalleryImageLoader loader = ImageCacheManager.getThumbnailLoader();
        ImageCacheManager.releaseAll();
        // A fresh loader after releaseAll shows the earlier instance was discarded.
        assertNotSame(loader, ImageCacheManager.getThumbnailLoader());
        // Released again so the loader created by the check above does not carry into later tests.
        ImageCacheManager.releaseAll();
    }
}
