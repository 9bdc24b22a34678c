/*
 * Tests for the publish screen, run against the rule's server. Each test opens the screen through
 * startConfirmReleaseActivity from a plain host activity, the way the editor would, and may pick a
 * share target. It then taps m3 and checks the toast, whether the screen finishes, and what the
 * server now lists as the newest picture. Stopping the server or skipping sign-in covers the
 * failure paths.
 */
package com.talsabex.camera.community.activity;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookActivity;
import com.facebook.share.ShareApi;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.community.bean.Picture;
import com.talsabex.camera.community.utils.ShareDialogManager;
import com.talsabex.camera.storage.FileStorage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReleaseActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    private ConfirmReleaseActivity open(int topicId) throws Exception {
        // The picture is a 40x30 red PNG named edited.png in the cache directory; it is
        // overwritten on each call.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the whole file is written before the screen
        // reads it.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(picture, topicId);
    }

    /** Opens the screen as the editor does, for a file it has just written. */
    private ConfirmReleaseActivity open(File picture, int topicId) {
        // A plain Activity acts as the caller; the intent it starts is then used to build the real
        // screen, so the screen sees exactly the extras startConfirmReleaseActivity puts in.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmReleaseActivity.startConfirmReleaseActivity(editor, picture.getPath(), topicId, true);
        Intent started = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(ConfirmReleaseActivity.class, started).setup().visible().get();
    }

    private static String toast() {
        // Returns null until any toast has been shown, which the awaits below poll for.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void publishesASavedCopyUnderTheSignedInAccount() throws Exception {
        server.signIn("Mia");
        final ConfirmReleaseActivity activity = open(7);
        activity.findViewById(R.id.m3).performClick();
        // Publishing finishes on a background reply, so the test polls until the screen is
        // finishing.
        await(activity::isFinishing);
        assertEquals(activity.getString(R.string.community_publish_success), toast());

        // Item 0 of page 1 is taken as the newest post of user 1001.
        JSONObject newest = server.get("/community/pictures", "user", 1001, "page", 1).getJSONArray("items").getJSONObject(0);
        assertEquals(7, newest.getInt("topicId"));
        // The published image is a JPEG whose name contains "-zcamera-", and the save directory
        // holds a local copy whose name starts with "zcamera-".
        assertTrue(newest.getString("imageUrl").matches(".*-zcamera-.*\\.jpg"));
        assertTrue(new File(FileStorage.getSaveDir()).list((dir, name) -> name.startsWith("zcamera-")).length > 0);
    }

    @Test
    public void aGifIsShownByItsFirstFrameAndPublishedAsItIs() throws Exception {
        server.signIn("Mia");
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moving.gif");
        // The bytes are written to moving.gif, so the screen receives a GIF file.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAP///yH5BAAAAAAALAAAAAABAAEAAAICRAEAOw=="));
        final ConfirmReleaseActivity activity = open(gif, 2);
        ImageView preview = activity.findViewById(R.id.lr);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The preview shows a decoded bitmap of the first frame, whose top-left pixel is expected
        // to be red.
        assertEquals(Color.RED, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));

        activity.findViewById(R.id.m3).performClick();
        await(activity::isFinishing);
        JSONObject newest = server.get("/community/pictures", "user", 1001, "page", 1).getJSONArray("items").getJSONObject(0);
        // The post is typed as GIF and keeps the file's own name, so the GIF is uploaded unchanged
        // rather than converted to JPEG.
        assertEquals(Picture.TYPE_GIF, newest.getInt("type"));
        assertTrue(newest.getString("imageUrl").endsWith("-moving.gif"));
    }

    @Test
    public void withoutAnAccountNothingIsUploaded() throws Exception {
        ConfirmReleaseActivity activity = open(7);
        activity.findViewById(R.id.m3).performClick();
        await(() -> toast() != null);
        assertEquals(activity.getString(R.string.community_login_first), toast());
        assertFalse(ShareDialogManager.getInstance().isShowing());
        assertFalse(activity.isFinishing());
        // An empty request log shows the screen made no server call at all without an account.
        assertTrue(server.server.requests.isEmpty());
    }

    @Test
    public void aFailedUploadShowsTheToastAndStays() throws Exception {
        server.signIn("Mia");
        ConfirmReleaseActivity activity = open(7);
        // The server is stopped only after the screen opened, so only the upload itself fails.
        server.server.stop();
        activity.findViewById(R.id.m3).performClick();
        await(() -> toast() != null);
        assertEquals(activity.getString(R.string.community_publish_failed), toast());
        assertFalse(ShareDialogManager.getInstance().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookChosenSharesThePostAfterSignIn() throws Exception {
        server.signIn("Mia");
        final ConfirmReleaseActivity activity = open(3);
        // lx is chosen before publishing, so the finished post goes to that share path.
        activity.findViewById(R.id.lx).performClick();
        activity.findViewById(R.id.m3).performClick();
        final Intent[] started = new Intent[1];
        // The one-element array keeps the intent the lambda popped, because getNextStartedActivity
        // removes it from the queue.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent login = started[0];
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Answering the login with RESULT_OK and an account extra lets the share continue; the
        // shared link must start with the server's /community/picture/ address.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(FacebookActivity.EXTRA_ACCOUNT, "mia@example.com"));
        await(activity::isFinishing);
        assertTrue(ShareApi.lastPost[1].startsWith(server.server.getBaseUrl() + "/community/picture/"));
    }

    @Test
    public void weChatChosenGetsTheSavedCopyAfterPublishing() throws Exception {
        server.signIn("Mia");
        final ConfirmReleaseActivity activity = open(3);
        activity.findViewById(R.id.m1).performClick();
        activity.findViewById(R.id.m3).performClick();
        await(activity::isFinishing);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share intent goes to that component, and its EXTRA_STREAM file lies in the save
        // directory, so the local copy is what gets shared.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(FileStorage.getSaveDir()).getPath(), new File(file.getPath()).getParent());
    }
}
