/*
 * Tests for the filter details screen, opened the way the store opens it and backed by the rule's
 * server. One test stops the server and checks that a failed download shows the retry state and
 * installs nothing. The other buys a paid filter twice. With billing answering unpaid, the filter
 * stays locked. After answerPaidForTest(true), the second purchase installs it and hides the
 * unlock view. Installation is read from LocalFilterStore by package name.
 */
package com.talsabex.camera.filterstore.activity;

import static com.talsabex.camera.community.CommunityServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.PlayBilling;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.filterstore.StoreTestSupport;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.db.LocalFilterStore;
import com.talsabex.camera.store.util.StoreNavigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterDetailsActivityTest {
    @Rule
    public CommunityServerRule server = new CommunityServerRule();

    private static FilterDetailsActivity open(FilterInfo filter) {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // StoreNavigator builds the intent for the details screen, and that intent is replayed to
        // create it.
        StoreNavigator.openFilterDetail(store, filter, StoreNavigator.Entrance.CAMERA, 1002);
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
    }

    private static boolean installed(String pkg) {
        FilterConstants pack = LocalFilterStore.getInstance().findByPackage(pkg);
        // A filter counts as installed only when the local store has its package with
        // STATUS_DOWNLOADED; a missing record means not installed.
        return pack != null && pack.getStatus() == FilterConstants.STATUS_DOWNLOADED;
    }

    @Test
    public void aFailedDownloadShowsTheRetryStateAndInstallsNothing() throws Exception {
        FilterInfo filter = StoreTestSupport.filter(103);
        // The item was fetched while the server was up, so only the later download fails.
        server.server.stop();
        FilterDetailsActivity details = open(filter);
        Button button = details.findViewById(R.id.ty);
        button.performClick();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button reads "Download" again and is enabled, so the user can
        // retry.
        assertEquals("Download", button.getText().toString());
        assertTrue(button.isEnabled());
        assertTrue(!installed("com.talsabex.filter.sea"));
    }

    @Test
    public void aPaidFilterStaysLockedUnpaidAndUnlocksWhenBillingAnswersPaid() throws Exception {
        FilterDetailsActivity details = open(StoreTestSupport.filter(106));
        View unlock = details.findViewById(R.id.ts);
        assertEquals(View.VISIBLE, unlock.getVisibility());

        unlock.performClick();
        // The positive button confirms the unlock, and buy then answers the purchase screen.
        StoreTestSupport.tapDialog(DialogInterface.BUTTON_POSITIVE);
        StoreTestSupport.buy(details);
        // One idle round lets the unpaid answer be handled before checking that the unlock view is
        // still shown.
        await(() -> true);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertTrue(!installed("com.talsabex.filter.vivid"));

        // From here billing reports the item as paid, so the same flow downloads and installs the
        // filter.
        PlayBilling.answerPaidForTest(RuntimeEnvironment.getApplication(), true);
        unlock.performClick();
        StoreTestSupport.tapDialog(DialogInterface.BUTTON_POSITIVE);
        StoreTestSupport.buy(details);
        await(() -> installed("com.talsabex.filter.vivid"));
        assertEquals(View.GONE, unlock.getVisibility());
    }
}
