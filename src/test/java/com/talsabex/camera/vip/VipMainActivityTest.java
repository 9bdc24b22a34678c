/*
 * Robolectric tests of VipMainActivity: before each test the screen is opened with exactly one
 * Google account on the device. The tests tap its views and check what it shows, which activities
 * it starts and which products CameraSettings then reports as owned. Purchases run end to end: a
 * buy tap starts PlayPurchaseActivity for a result, the test builds that activity from the same
 * intent, clicks Buy and feeds its result code and intent back into the VIP screen. PlayBilling
 * declines every purchase unless a test first calls answerPaidForTest(app, true), so tests without
 * that call expect nothing to be owned.
 */
package com.talsabex.camera.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.android.vending.billing.PlayPurchaseActivity;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.community.CommunityServerRule;
import com.talsabex.camera.vip.subscription.SVipActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The VIP screen, opened with the intent VipMainActivity.startVipAcitivity builds for the home
 * page's VIP tile, with one Google account, the billing stand-in and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VipMainActivityTest {
    /**
     * A new rule per test; restore and the terms check call its signIn("ann") before tapping.
     */
    @Rule
    public final CommunityServerRule server = new CommunityServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by openWithOneAccount before every test, so no view state carries over between
     * tests.
     */
    private VipMainActivity activity;

    @Before
    public void openWithOneAccount() throws Exception {
        // Exactly one com.google account is added, so awaitPurchaseScreen can require that account
        // in every purchase intent.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test touches them.
        activity = Robolectric.buildActivity(VipMainActivity.class,
                new Intent(app, VipMainActivity.class).putExtra("", true).putExtra("enter_name", 10)).setup().get();
        // The price text is not filled when setup returns, so every test starts only after agb has
        // some text.
        CommunityServerRule.await(() -> text(R.id.agb).length() > 0);
    }

    private String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * aci is ticked first; without it, everyBuyNeedsTheTermsAccepted shows that each buy and
     * restore button only shows the toast tu.
     */
    private void tapWithTermsAccepted(int id) {
        ((CheckBox) activity.findViewById(R.id.aci)).setChecked(true);
        activity.findViewById(id).performClick();
    }

    private IntentForResult awaitPurchaseScreen() throws Exception {
        // Peeks first so the wait does not consume the intent; the get on the next line removes
        // it, so a later call waits for a newer start.
        CommunityServerRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1009, started.requestCode);
        // bought with the one account on the device
        assertEquals("ann@example.com", started.intent.getStringExtra(PlayBilling.EXTRA_ACCOUNT));
        return started;
    }

    /** Waits for the store's purchase screen, taps Buy on it and hands its result back. */
    private void buyOnPlayScreen() throws Exception {
        IntentForResult started = awaitPurchaseScreen();
        // Built from the very intent the VIP screen started, so the store sees the same sku and
        // account.
        PlayPurchaseActivity play = Robolectric.buildActivity(PlayPurchaseActivity.class, started.intent).setup().get();
        play.findViewById(android.R.id.button1).performClick();
        // Hands the store's result to the VIP screen, as Android would after the store finishes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
        // The screen reports the outcome with a toast, so waiting for one lets result handling
        // finish before the caller asserts.
        CommunityServerRule.await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void withNothingOwnedTheOfferOpensInstead() {
        // With nothing owned, this call starts SVipActivity rather than the VIP screen itself.
        VipMainActivity.startVipAcitivity(activity, true, 10);
        assertEquals(SVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusAndPricesAreShown() {
        // Each price view must show PlayBilling's catalogue price for its product.
        assertEquals(PlayBilling.priceOf("com.talsabex.camera.combo.normal"), text(R.id.agb));
        assertEquals(PlayBilling.priceOf("com.talsabex.camera.combo.filter"), text(R.id.agj));
        assertEquals(PlayBilling.priceOf("com.talsabex.camera.combo.ads"), text(R.id.agf));
        // agc stays GONE while nothing is owned.
        assertEquals(View.GONE, activity.findViewById(R.id.agc).getVisibility());
        // The cast throws unless acg's background is a ColorDrawable.
        assertEquals(activity.getPrimaryColor(),
                ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.acg).getBackground()).getColor());
    }

    @Test
    public void buyingVipIsDeclinedAndNothingIsOwned() throws Exception {
        // No answerPaidForTest call, so the store declines, the toast is tt and isVip stays false.
        tapWithTermsAccepted(R.id.ag8);
        buyOnPlayScreen();
        assertEquals(activity.getString(R.string.tt), ShadowToast.getTextOfLatestToast());
        assertFalse(CameraSettings.isVip());
        assertEquals(View.GONE, activity.findViewById(R.id.agc).getVisibility());
    }

    @Test
    public void whenTheStoreTakesPaymentVipIsOwned() throws Exception {
        // Must be set before buyOnPlayScreen clicks Buy, because PlayPurchaseActivity reads the
        // flag at the click.
        PlayBilling.answerPaidForTest(app, true);
        tapWithTermsAccepted(R.id.ag8);
        buyOnPlayScreen();
        assertEquals(activity.getString(R.string.tv), ShadowToast.getTextOfLatestToast());
        assertTrue(CameraSettings.isVip());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agc).getVisibility());
        // Once VIP is owned, ag8 can no longer be clicked.
        assertFalse(activity.findViewById(R.id.ag8).isClickable());
    }

    @Test
    public void cancelledPurchaseReachesThePurchaser() throws Exception {
        tapWithTermsAccepted(R.id.agd);
        // No store screen is built here; the result is RESULT_CANCELED with null data, and it must
        // still end in the toast tt.
        shadowOf(activity).receiveResult(awaitPurchaseScreen().intent, android.app.Activity.RESULT_CANCELED, null);
        CommunityServerRule.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.tt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPurchaseRowIsDeclined() throws Exception {
        // ag2 is tapped without ticking aci and still reaches the store, where it is declined like
        // any unpaid buy.
        activity.findViewById(R.id.ag2).performClick();
        buyOnPlayScreen();
        assertEquals(activity.getString(R.string.tt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNothingOwned() throws Exception {
        // The first tap comes before signIn and without the terms, and must give the toast uf.
        activity.findViewById(R.id.ah2).performClick();
        assertEquals(activity.getString(R.string.uf), ShadowToast.getTextOfLatestToast());
        server.signIn("ann");
        tapWithTermsAccepted(R.id.ah2);
        android.app.Dialog recover = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(recover.isShowing());
        // Once signed in with the terms ticked, restore shows a dialog that closes by itself when
        // done; after that all three products must be unowned and agk hidden.
        CommunityServerRule.await(() -> !recover.isShowing());
        assertFalse(CameraSettings.isVip() || CameraSettings.isAdsRemoved() || CameraSettings.isFilterBought());
        assertEquals(View.GONE, activity.findViewById(R.id.agk).getVisibility());
    }

    @Test
    public void everyBuyNeedsTheTermsAccepted() throws Exception {
        server.signIn("ann");
        for (int id : new int[] {R.id.ag8, R.id.agh, R.id.agd, R.id.ah2}) {
            // Cleared so each assertion sees only the toast from its own tap.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(activity.getString(R.string.tu), ShadowToast.getTextOfLatestToast());
        }
        CommunityServerRule.await(() -> true);
        // None of the four refused taps may have started a purchase screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void activationCodeIsRefused() throws Exception {
        activity.findViewById(R.id.agi).performClick();
        // The wait also checks for afv, because the dialog can be returned before its content view
        // holds that field.
        CommunityServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.afv) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.afv)).setText("FREE-VIP-2024");
        dialog.findViewById(R.id.rl).performClick();
        // The refused code must make afw visible while afy stays GONE.
        CommunityServerRule.await(() -> dialog.findViewById(R.id.afw).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.afy).getVisibility());
        assertFalse(CameraSettings.isVip());
    }

    @Test
    public void offerBoughtFromTheScreenShowsVipOwned() throws Exception {
        PlayBilling.answerPaidForTest(app, true);
        activity.findViewById(R.id.agl).performClick();
        // The offer is bought in two hops: agl starts SVipActivity with 1003, SVipActivity starts
        // the store, and each result is passed back one level.
        IntentForResult offer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1003, offer.requestCode);
        SVipActivity svip = Robolectric.buildActivity(SVipActivity.class, offer.intent).setup().get();
        svip.findViewById(R.id.sv_svip_buy).performClick();
        IntentForResult play = shadowOf(svip).getNextStartedActivityForResult();
        PlayPurchaseActivity store = Robolectric.buildActivity(PlayPurchaseActivity.class, play.intent).setup().get();
        store.findViewById(android.R.id.button1).performClick();
        shadowOf(svip).receiveResult(play.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Waits until SVipActivity is finishing, so it has set its result before that result is
        // forwarded to the VIP screen.
        CommunityServerRule.await(svip::isFinishing);
        shadowOf(activity).receiveResult(offer.intent, shadowOf(svip).getResultCode(), shadowOf(svip).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agc).getVisibility());
    }

    @Test
    public void termsLinkOpensTheTerms() {
        Spanned terms = (Spanned) ((TextView) activity.findViewById(R.id.acj)).getText();
        // Calls the first ClickableSpan in acj's text directly; this throws if the text is not
        // Spanned or carries no span.
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(activity.findViewById(R.id.acj));
        Intent agree = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipAgreeActivity.class.getName(), agree.getComponent().getClassName());
        // The terms screen must be opened with show_loading set to true.
        assertTrue(agree.getBooleanExtra("show_loading", false));
    }

    @Test
    public void backFinishes() {
        // A click on ah0 must finish the screen.
        activity.findViewById(R.id.ah0).performClick();
        assertTrue(activity.isFinishing());
    }
}
