package com.talsabex.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.preview.CameraPreviewView;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {
    private static final String SAVED = "action_update_gallary_icon";

    @Before
    public void setUp() {
        CameraDevice.install();
        PrefUtils.setHomepageIndex(1);
        PrefUtils.setFocusGuideShown(true);
    }

    private MainActivity start(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheCameraPageWithARunningPreview() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        Camera camera = CameraDevice.camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        CameraDevice.deliverFrame(activity);
        CameraPreviewView preview = (CameraPreviewView) ((android.view.ViewGroup) activity.findViewById(R.id.ih)).getChildAt(0);
        assertNotNull(preview.getFrame());
    }

    @Test
    public void shutterTapWritesAJpegOfTheFrameSize() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        CameraDevice.deliverFrame(activity);
        activity.findViewById(R.id.a6h).performClick();
        CameraDevice.awaitBroadcasts(SAVED, 1);
        File[] files = new File(CameraSettings.getSavePath()).listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        Camera.Size size = CameraDevice.camera(activity).getParameters().getPreviewSize();
        assertEquals(size.width, saved.getWidth());
        assertEquals(size.height, saved.getHeight());
    }
}
