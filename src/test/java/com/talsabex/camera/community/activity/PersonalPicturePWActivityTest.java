/*
 * Tests for a small picker screen that either starts a camera capture with a file to write, asks
 * for image content, or cancels. Each test gets a freshly set-up activity from the field
 * initialiser, since JUnit creates a new test instance per method. The tests check the started
 * intents, their request codes and output location, and that a returned result finishes the screen
 * with that request code as its result code.
 */
package com.talsabex.camera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.filterstore.imageloade.BitmapSaver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalPicturePWActivityTest {
    private final PersonalPicturePWActivity activity =
            Robolectric.buildActivity(PersonalPicturePWActivity.class, new Intent()).setup().get();

    @Test
    public void takePhotoWritesUnderBitmapSaverFolder() {
        activity.findViewById(R.id.ov).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The capture intent uses request code 1001 and carries its target file in the "output"
        // extra, the key MediaStore.EXTRA_OUTPUT uses.
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
        assertEquals(1001, started.requestCode);
        Uri output = started.intent.getParcelableExtra("output");
        // the folder is fixed when the class loads, so compare the folder's name
        File file = new File(output.getPath());
        // The file name equals the activity's name field, and the parent folder has the same name
        // as BitmapSaver's storage folder.
        assertEquals(activity.name, file.getName());
        assertEquals(new File(BitmapSaver.getStorageDir()).getName(), file.getParentFile().getName());
    }

    @Test
    public void pickImageAsksForContent() {
        activity.findViewById(R.id.ow).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(2001, started.requestCode);
    }

    @Test
    public void cancelFinishes() {
        activity.findViewById(R.id.ox).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultIsRelayedWithRequestCode() {
        activity.findViewById(R.id.ov).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result comes back with RESULT_OK and no data; the screen finishes and sets 1001, the
        // capture request code, as its own result code.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
    }
}
