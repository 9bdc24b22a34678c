/*
 * Drives the two keypad screens under Robolectric. SetPasswordActivity asks for a four-digit entry
 * twice and stores the password only when both entries match. ConfirmPasswordActivity checks the
 * digits against the stored record and unlocks PrivateBoxLock only when they match. Both tests use
 * type to press keys and go through PasswordStore, PasswordVerifier and the static
 * PrivateBoxLock.locked flag, which @Before resets together with the media directory.
 */
package com.talsabex.camera.gallery.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.privatebox.PasswordRecord;
import com.talsabex.camera.image.folder.FolderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    @Before
    public void emptyBox() {
        // Clears the stored data. The first test's assertNull on the record relies on starting
        // from an empty box.
        FolderUtils.deletePath(EncryptedImageSaver.mediaDirPath);
        // A static flag that persists between tests, so it is set back to locked before each one.
        PrivateBoxLock.locked = true;
    }

    /**
     * Presses the digits on the screen's keypad and lets the screen handle them.
     */
    public static void type(Activity activity, String digits) {
        View keypad = activity.findViewById(R.id.vt);
        for (char digit : digits.toCharArray()) {
            // The keys are found by their tag. For example, '7' - '0' gives the int 7, which is
            // boxed to an Integer and matched by equals, so each key's tag must be the Integer of
            // its digit.
            keypad.findViewWithTag(digit - '0').performClick();
        }
        // Clicks may post their handling to the main looper, so the looper is drained before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setPasswordRefusesTwoDifferentEntriesAndStoresMatchingOnes() {
        // Mode 1 is the mode in which the screen takes a first entry and then a confirming one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("mode", 1);
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        type(activity, "1234");
        type(activity, "5678");
        // After two different entries nothing is saved, the lb toast is shown and the screen stays
        // open, ready for a new first entry.
        assertNull(PasswordStore.getInstance().getRecord());
        assertEquals(activity.getString(R.string.lb), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, "2468");
        type(activity, "2468");
        PasswordRecord record = PasswordStore.getInstance().getRecord();
        // The stored bytes verify only the confirmed digits, not the rejected earlier entry.
        assertTrue(PasswordVerifier.verify("2468", record.getPassword()));
        assertFalse(PasswordVerifier.verify("1234", record.getPassword()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The same bytes that were stored are also handed back to the caller as the "password"
        // extra.
        assertArrayEquals(record.getPassword(), shadowOf(activity).getResultIntent().getByteArrayExtra("password"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmPasswordGivesOkOnlyForTheRightDigits() {
        // The stored record is built from encrypt("4321"), the same form SetPasswordActivity
        // saves, so the screen must compare typed digits against it.
        PasswordStore.getInstance().save(new PasswordRecord(true, PasswordVerifier.encrypt("4321")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmPasswordActivity.class).putExtra("is_from_private_box", true);
        ConfirmPasswordActivity activity = Robolectric.buildActivity(ConfirmPasswordActivity.class, intent).setup().get();
        type(activity, "1234");
        assertFalse(activity.isFinishing());
        // A wrong entry keeps the screen open, shows the th string in a_4 and leaves the box
        // locked.
        assertEquals(activity.getString(R.string.th), ((TextView) activity.findViewById(R.id.a_4)).getText().toString());
        assertTrue(PrivateBoxLock.locked);

        type(activity, "4321");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Only the right digits clear the lock, because the screen was opened with
        // is_from_private_box.
        assertFalse(PrivateBoxLock.locked);
    }
}
