/*
 * Covers ImageUtils.saveImage together with FileStorage's save folder. The chosen folder set in
 * CameraSettings becomes FileStorage.getSaveDir. A saved bitmap must decode back from that folder,
 * and the MediaScanCallback must report its path. ImageUtils.getLatestMedia must then return the
 * same file as an image. A null bitmap must give false without a callback.
 */
package com.talsabex.camera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.storage.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void saveImageWritesDecodableJpegInTheChosenSaveFolderThenCallsBack() {
        File chosen = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "chosen");
        // The save folder comes from CameraSettings, so FileStorage.getSaveDir must return exactly
        // this absolute path.
        CameraSettings.setSavePath(chosen.getAbsolutePath());
        String dir = FileStorage.getSaveDir();
        assertEquals(chosen.getAbsolutePath(), dir);

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        final List<String> scanned = new ArrayList<String>();
        // Quality 100 keeps the red close enough for the pixel thresholds below.
        boolean ok = ImageUtils.saveImage(RuntimeEnvironment.getApplication(), bitmap, 100, dir, "a.jpg",
                new FileStorage.MediaScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri, int code) {
                        scanned.add(path);
                    }
                });

        File file = new File(chosen, "a.jpg");
        assertTrue(ok);
        // Checked right after the call with no looper idling, so the callback has already run by
        // the time saveImage returns.
        assertEquals(1, scanned.size());
        assertEquals(file.getAbsolutePath(), scanned.get(0));
        Bitmap read = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertNotNull(read);
        assertEquals(40, read.getWidth());
        // Reads the centre of the 40 by 30 image. The thresholds allow for JPEG's lossy colours.
        int pixel = read.getPixel(20, 15);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);

        // the newest picture of the folder is what the camera's gallery button shows
        BitmapBean latest = ImageUtils.getLatestMedia(RuntimeEnvironment.getApplication(), dir);
        assertEquals(file.getAbsolutePath(), latest.mPath);
        // mType must be an image type, as MediaTypes sees it, for a JPEG that was just saved.
        assertTrue(MediaTypes.isImage(latest.mType));
    }

    @Test
    public void nothingToSaveGivesFalseAndNoCallback() {
        final boolean[] called = {false};
        // A null bitmap is the only difference from the first test; the folder is whatever
        // getSaveDir currently returns.
        boolean ok = ImageUtils.saveImage(RuntimeEnvironment.getApplication(), null, 100, FileStorage.getSaveDir(), "b.jpg",
                new FileStorage.MediaScanCallback() {
                    @Override
                    public void onScanCompleted(String path, Uri uri, int code) {
                        called[0] = true;
                    }
                });
        assertFalse(ok);
        // The callback must not run at all when nothing is written.
        assertFalse(called[0]);
    }
}
