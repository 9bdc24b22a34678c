/*
 * Drives the settings screen under Robolectric. Each test clicks views by id, then checks three
 * things: what the click stored in the settings singletons and preferences, what the screen shows,
 * and which activity it started. The field initializers build a fresh activity for every test,
 * always from an empty intent. The helpers idle the main looper after each click or button press,
 * so posted work runs before the assertions. Delayed work, such as the colour preview, needs
 * idleFor instead.
 */
package com.talsabex.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.image.compose.CircleColorView;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.screenlock.setting.ScreenLockSettingActivity;
import com.talsabex.camera.screenlock.setting.ScreenLockSettings;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.ThemeColors;
import com.talsabex.camera.theme.ThemeSettings;
import com.talsabex.camera.ui.coverflow.CheckableCircleColorView;
import com.talsabex.camera.ui.coverflow.CoverFlow;
import com.talsabex.camera.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The settings screen, started as the home page starts it: no extras. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and
     * listeners are attached before any test touches them.
     */
    private final ActivityController<SettingActivity> controller =
            Robolectric.buildActivity(SettingActivity.class, new Intent()).setup();
    private final SettingActivity activity = controller.get();

    /**
     * Idling drains whatever the click posted to the main thread; without it an assertion could
     * run before those handlers.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static because it needs only the dialog. Like click, it idles afterwards so listeners run
     * before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the oldest queued intent, so one call per click pairs each
     * click with its own start. If nothing was started, the null intent fails the test here.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The cast holds only while the background of k5 is a plain ColorDrawable; any other drawable
     * ends the test with a ClassCastException.
     */
    private int topPanelColor() {
        return ((ColorDrawable) activity.findViewById(R.id.k5).getBackground()).getColor();
    }

    @Test
    public void positionSwitchIsKeptAndShownAgain() {
        click(R.id.gz);
        assertTrue(CameraSettings.isPositionEnabled());
        // A second activity built from scratch shows the value is read back from storage at
        // creation, not just left checked on the first view.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        assertTrue(((android.widget.Checkable) again.findViewById(R.id.gz)).isChecked());
    }

    @Test
    public void randomThemeHidesTheColourRowAtOnce() {
        click(R.id.gq);
        assertTrue(ThemeSettings.getInstance().isRandomTheme());
        // Both rows must hide without recreating the activity; switching back makes gs visible
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.gs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gr).getVisibility());
        click(R.id.gq);
        assertFalse(ThemeSettings.getInstance().isRandomTheme());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gs).getVisibility());
    }

    @Test
    public void colourDialogOkSavesThePickedColours() {
        click(R.id.gs);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CoverFlow) dialog.findViewById(R.id.adi)).setSelection(2, true);
        dialog.findViewById(R.id.adl).performClick();
        // Takes the key at position 2 in colorMap's iteration order as the colour at cover
        // position 2, and swatch 2 of that row as the emphasis. The assertions therefore expect
        // the cover flow to follow the map's order.
        int primary = ThemeColors.colorMap.keySet().toArray(new Integer[0])[2];
        int emphasis = ThemeColors.colorMap.get(primary)[2];
        // the preview comes 600 ms after the last choice and saves nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // 700 ms is past the delay, so the panel already shows the new primary while the stored
        // value is still the default.
        assertEquals(primary, topPanelColor());
        assertEquals(ThemeColors.DEFAULT_PRIMARY, ThemeSettings.getInstance().getPrimaryColor());

        // Only the positive button commits: both colours are saved, the panel keeps the primary
        // and the gu circle takes the emphasis.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(primary, ThemeSettings.getInstance().getPrimaryColor());
        assertEquals(emphasis, ThemeSettings.getInstance().getEmphasisColor());
        assertEquals(primary, topPanelColor());
        assertEquals(emphasis, ((CircleColorView) activity.findViewById(R.id.gu)).getColor());
    }

    @Test
    public void colourDialogCancelRevertsEvenAQueuedPreview() {
        click(R.id.gs);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CoverFlow) dialog.findViewById(R.id.adi)).setSelection(3, true);
        // Cancel comes before the delay ends. The wait that follows checks that the queued preview
        // does not repaint the panel after the revert.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(ThemeColors.DEFAULT_PRIMARY, topPanelColor());
        assertEquals(ThemeColors.DEFAULT_PRIMARY, ThemeSettings.getInstance().getPrimaryColor());
    }

    @Test
    public void themeStoreRowOpensTheThemePage() {
        click(R.id.go);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreNavigator.FILTER_STORE, intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(StoreNavigator.EXTRA_FIRST_PAGE, 0)); // the theme page (type 3)
    }

    @Test
    public void startPageChoiceIsSavedAndShown() {
        click(R.id.gl);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 and id 1 select the second entry; the saved index equals that position, and
        // gm shows string pb.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(1, PrefUtils.getHomepageIndex());
        assertEquals(activity.getString(R.string.pb), ((TextView) activity.findViewById(R.id.gm)).getText().toString());
    }

    @Test
    public void screenLockSwitchAndRow() {
        click(R.id.h4);
        assertTrue(ScreenLockSettings.getInstance().isEnabled());
        click(R.id.gx);
        assertEquals(ScreenLockSettingActivity.class.getName(), started());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // Each click queues one intent, and started() reads them back in the same order.
        click(R.id.gv);
        assertEquals("com.talsabex.camera.activity.CameraSettingActivity", started());
        click(R.id.h6);
        assertEquals(AboutActivity.class.getName(), started());
        click(R.id.hb);
        assertEquals(FeedbackActivity.class.getName(), started());
    }

    @Test
    public void saveFolderRowLetsThePersonChooseTheFolder() {
        click(R.id.h0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Feeding the started intent into a real picker runs it with whatever extras the settings
        // screen passed. Choosing must save exactly the path the picker displayed, then close the
        // picker.
        FolderSelectActivity picker = Robolectric.buildActivity(FolderSelectActivity.class, intent).setup().get();
        String shown = ((TextView) picker.findViewById(R.id.sv_folder_path)).getText().toString();
        picker.findViewById(R.id.sv_folder_choose).performClick();
        assertEquals(shown, CameraSettings.getSavePath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void followRowOpensThePage() {
        click(R.id.h7);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void inviteOpensFacebookAndItsResultComesBack() {
        click(R.id.h_);
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), invite.getComponent().getClassName());
        // Delivers RESULT_OK as the reply to the invite intent; the only check is that handling it
        // leaves the settings screen open.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backFinishes() {
        click(R.id.k6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void colourIndexRules() {
        int[] row = ThemeColors.colorMap.get(ThemeColors.DEFAULT_PRIMARY);
        // A colour that is in the default row maps back to its own index: row[3] gives 3.
        assertEquals(3, ThemeColors.indexOfEmphasis(ThemeColors.DEFAULT_PRIMARY, row[3]));
        // colours outside the table fall back to the first row and swatch, so the dialog opens
        assertEquals(0, ThemeColors.indexOfPrimary(0xFF123456));
        assertEquals(0, ThemeColors.indexOfEmphasis(ThemeColors.DEFAULT_PRIMARY, 0xFF123456));
        // With a saved emphasis that is outside the table, opening the dialog must still work, and
        // adj is expected to be checked.
        ThemeSettings.getInstance().setEmphasisColor(0xFF123456);
        click(R.id.gs);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((CheckableCircleColorView) dialog.findViewById(R.id.adj)).isChecked());
    }
}
