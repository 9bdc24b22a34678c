package com.talsabex.camera.filterstore.sticker;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.StoreTestSupport;
import com.talsabex.camera.store.util.StoreNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    /** The detail screen as a store page or a related sticker opens it: by its map id. */
    private static StickerDetailActivity open(int mapId, int storeEntrance) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StoreNavigator.openDetail(caller, mapId, storeEntrance, -1, 0);
        return Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersStickerItsRelatedOnesAndTheirDetailsThenCloses() throws Exception {
        StickerDetailActivity detail = open(201, StoreNavigator.Entrance.HOME);
        await(() -> "Dots".equals(text(detail, R.id.t1)));
        assertTrue(text(detail, R.id.ab7).startsWith("820"));
        assertEquals("Download", text(detail, R.id.so));

        ViewGroup related = detail.findViewById(R.id.ab8);
        await(() -> related.getChildCount() == 3);
        assertEquals("Clouds", ((TextView) related.getChildAt(0).findViewById(R.id.abg)).getText().toString());
        related.getChildAt(0).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(204, next.getIntExtra("extra_map_id", -1));
        assertEquals(10, next.getIntExtra("extra_detail_store_entrance", -1));

        GridView gifs = detail.findViewById(R.id.sx);
        assertEquals(2, gifs.getAdapter().getCount());
        gifs.performItemClick(gifs.getAdapter().getView(0, null, gifs), 0, 0);
        assertTrue(shadowOf(detail.getApplication()).getLatestPopupWindow().isShowing());

        detail.findViewById(R.id.ab9).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void downloadInstallsThePackAndApplyOpensTheEditorsStickerTab() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<ImageEditActivity> editor = Robolectric.buildActivity(ImageEditActivity.class, new Intent(
                Intent.ACTION_EDIT, Uri.fromFile(photo), RuntimeEnvironment.getApplication(), ImageEditActivity.class)).setup();
        await(() -> editor.get().getSrcBitmap() != null);
        StickerDetailActivity detail = open(202, StoreNavigator.Entrance.IMAGE_EDIT);
        await(() -> "Suns".equals(text(detail, R.id.t1)));
        detail.findViewById(R.id.tn).performClick();
        await(() -> "Apply".equals(text(detail, R.id.so)));
        ShareDataStore.Entry pack = ShareDataStore.getInstance().find("com.talsabex.sticker.suns", ShareDataStore.TYPE_STICKER);
        assertTrue(new File(pack.getPath(), "sticker3.png").isFile());

        detail.findViewById(R.id.tn).performClick();
        editor.newIntent(shadowOf(detail).getNextStartedActivity());
        await(() -> true);
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.emoji_panel).getVisibility());
        assertEquals(3, ((ViewGroup) editor.get().findViewById(R.id.emoji_items)).getChildCount());
    }

    @Test
    public void aDetailThatFailsToLoadClosesWithTheFailureResult() throws Exception {
        server.server.stop();
        StickerDetailActivity detail = open(202, StoreNavigator.Entrance.IMAGE_EDIT);
        await(detail::isFinishing);
        assertEquals(detail.getString(R.string.uf), ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(detail).getResultCode());
        assertEquals(1008, shadowOf(detail).getResultIntent().getIntExtra("fail_entrance", 0));
    }

    @Test
    public void shareOffersTheTextShareAppsAndSendsTheStickersLink() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        IntentFilter takesText = new IntentFilter(Intent.ACTION_SEND);
        takesText.addCategory(Intent.CATEGORY_DEFAULT);
        takesText.addDataType("text/plain");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(chat);
        apps.addIntentFilterForActivity(chat, takesText);
        StickerDetailActivity detail = open(202, StoreNavigator.Entrance.HOME);
        await(() -> "Suns".equals(text(detail, R.id.t1)));

        detail.findViewById(R.id.ab6).performClick();
        View panel = detail.findViewById(R.id.mj);
        assertEquals(View.VISIBLE, panel.getVisibility());
        detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(!detail.isFinishing());

        detail.findViewById(R.id.ab6).performClick();
        GridView tools = panel.findViewById(R.id.pa);
        tools.performItemClick(tools.getAdapter().getView(0, null, tools), 0, 0);
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(chat, shared.getComponent());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/store/zip/202"));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aPaidStickerStaysLockedUnpaidAndUnlocksWhenBillingAnswersPaid() throws Exception {
        StickerDetailActivity detail = open(203, StoreNavigator.Entrance.HOME);
        await(() -> "Unlock".equals(text(detail, R.id.so)));
        detail.findViewById(R.id.tn).performClick();
        StoreTestSupport.tapDialog(DialogInterface.BUTTON_POSITIVE);
        StoreTestSupport.buy(detail);
        await(() -> true);
        assertEquals("Unlock", text(detail, R.id.so));

        PlayBilling.answerPaidForTest(RuntimeEnvironment.getApplication(), true);
        detail.findViewById(R.id.tn).performClick();
        StoreTestSupport.tapDialog(DialogInterface.BUTTON_POSITIVE);
        StoreTestSupport.buy(detail);
        await(() -> "Download".equals(text(detail, R.id.so)));
    }
}
