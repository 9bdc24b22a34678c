/*
 * Helpers shared by the store tests. filter fetches an item from the running server, tapDialog
 * presses a button on the latest dialog, and buy answers a screen's pending purchase by building
 * the purchase activity from the same intent. buy then taps its "Buy" text and returns its result
 * to the screen. find searches a view tree for a TextView with matching text.
 */
package com.talsabex.camera.filterstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayPurchaseActivity;
import com.talsabex.camera.filterstore.bean.FilterInfo;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the store's tests share: items from the server, taps on dialogs and on the purchase screen. */
public class StoreTestSupport {
    public static FilterInfo filter(int mapId) throws Exception {
        // The item comes from /store/item/<mapId>, so the rule's server must still be running when
        // this is called.
        return FilterInfo.from(ServerConnection.get("/store/item/" + mapId));
    }

    /** Taps the button of the latest dialog (AlertDialog.BUTTON_*). */
    public static void tapDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        // Idling afterwards runs whatever the button's handling posted.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the screen's purchase request as the purchase screen does after "Buy". */
    public static void buy(Activity screen) {
        // This takes the screen's most recent for-result intent, so buy must follow the tap that
        // started the purchase.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        PlayPurchaseActivity purchase = Robolectric.buildActivity(PlayPurchaseActivity.class, request).setup().get();
        find(purchase.getWindow().getDecorView(), "Buy").performClick();
        // Returning the purchase's own result code and intent under the original request intent
        // lets the screen match its request code.
        shadowOf(screen).receiveResult(request, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
    }

    public static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too;
        // the search goes depth-first and the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition tests for ViewGroup on every round, so a leaf view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
