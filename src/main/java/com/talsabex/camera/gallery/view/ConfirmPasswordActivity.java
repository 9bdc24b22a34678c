/*
 * Asks for the private-box password, shows progress on a four-dot indicator and finishes with
 * RESULT_OK on a match. The keypad controller posts ADD_NUMBER, DELETE_NUMBER and CONFIRM_PASSWORD
 * messages to messageHandler. The handler reads the controller's current input, updates the dots,
 * and on confirm checks the input against expectedPassword. expectedPassword comes from
 * PasswordStore's record at creation and is reloaded when the password-update broadcast arrives.
 * Back, by key or button, cancels to the caller when opened from the private box and otherwise
 * brings the gallery forward.
 */
package com.talsabex.camera.gallery.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.status.BackgroundStatus;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.privatebox.PasswordRecord;
import com.talsabex.camera.theme.CustomThemeActivity;

public class ConfirmPasswordActivity extends CustomThemeActivity {
    private PasswordEntryKeyboardView keyboardView;
    private ImageView[] dotViews;
    private TextView titleView;
    private TextView hintView;
    /**
     * Digits typed so far, copied from the keyboard controller on each add or delete message.
     */
    private String inputPassword;
    /**
     * Stored password from the PasswordStore record; stays null when no record exists.
     */
    private byte[] expectedPassword;
    private PasswordKeyboardController keyboardController;
    private Handler messageHandler;
    private View rootView;
    /**
     * Read from the "is_from_private_box" extra; decides whether back returns to the caller or
     * opens the gallery.
     */
    private boolean fromPrivateBox;
    /**
     * Refreshes expectedPassword when the update action arrives; a null record keeps the previous
     * value.
     */
    private BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PasswordRecord record = PasswordStore.getInstance().getRecord();
            if (record != null) {
                ConfirmPasswordActivity.this.expectedPassword = record.getPassword();
            }
        }
    };
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent runs first so expectedPassword and an empty input exist before any keypad
        // message. initViews must precede onThemeChanged, which styles rootView, backButton and
        // titleView.
        readIntent();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talsabex.camera.update.password_action");
        // Registration failures are swallowed; the screen then keeps the password read at
        // creation.
        try {
            registerReceiver(passwordReceiver, filter);
        } catch (Throwable e) {
        }
        onThemeChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also wrapped so a failed registration cannot break teardown.
        try {
            unregisterReceiver(passwordReceiver);
        } catch (Throwable e) {
        }
    }

    /**
     * Relies on hintView already being found; initViews calls this only after assigning it.
     */
    protected void setupTitle() {
        titleView = findViewById(com.hp.mss.hpprint.R.id.title);
        titleView.setText(getString(R.string.o0));
        hintView.setText(R.string.l3);
    }

    private void readIntent() {
        Intent intent = getIntent();
        PasswordRecord record = PasswordStore.getInstance().getRecord();
        expectedPassword = (record != null) ? record.getPassword() : null;
        fromPrivateBox = intent.getBooleanExtra("is_from_private_box", false);
        inputPassword = "";
    }

    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens taller than 480 pixels use one layout unless BackgroundStatus reports a
        // restriction; all others use the alternate layout.
        if (metrics.heightPixels > 480 && !BackgroundStatus.isRestricted()) {
            setContentView(R.layout.hn);
        } else {
            setContentView(R.layout.ho);
        }
        // Keeps the system soft keyboard hidden, so digits come from the keypad view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The handler must exist before the controller is built, because the controller receives
        // it.
        initHandler();
        rootView = findViewById(R.id.k5);
        keyboardView = findViewById(R.id.vt);
        keyboardController = new PasswordKeyboardController(this, keyboardView, messageHandler);
        backButton = findViewById(R.id.k6);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the private box the activity just finishes and sets no result here.
                if (fromPrivateBox) {
                    finish();
                    return;
                }
                Intent intent = new Intent(ConfirmPasswordActivity.this, GalleryActivity.class);
                // If a GalleryActivity is already in the task, that instance is reused and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(GalleryActivity.EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, true);
                startActivity(intent);
            }
        });
        hintView = findViewById(R.id.a_4);
        // Four dots, indexed 0 to 3; the first starts focused as the next slot to fill.
        dotViews = new ImageView[4];
        dotViews[0] = findViewById(R.id.a_6);
        dotViews[1] = findViewById(R.id.a_7);
        dotViews[2] = findViewById(R.id.a_8);
        dotViews[3] = findViewById(R.id.a_9);
        dotViews[0].setImageResource(R.drawable.private_box_input_foucs);
        setupTitle();
    }

    /**
     * index is the position of the last typed digit, that is length minus one. -1 resets the row:
     * first dot focused, the others empty. Otherwise that dot is filled and the next one focused.
     * For example, input "12" gives index 1: dot 1 filled, dot 2 focused. Values above 3 are
     * clamped, so extra digits keep redrawing the last dot as filled.
     */
    private void updateDotIndicator(int index) {
        int i = 0;
        if (index > 3) {
            index = 3;
        }
        if (index == -1) {
            dotViews[0].setImageResource(R.drawable.private_box_input_foucs);
            i = 1;
            for (; i < dotViews.length; i++) {
                dotViews[i].setImageResource(R.drawable.private_box_input_empty);
            }
        } else {
            dotViews[index].setImageResource(R.drawable.private_box_input_fill);
            if (index < 3) {
                dotViews[(index + 1)].setImageResource(R.drawable.private_box_input_foucs);
            }
        }
    }

    /**
     * Called after a delete with the new length. For example, going from "123" to "12" gives index
     * 2: dot 3 goes back to empty and dot 2 is focused as the next slot. At index 3 there is no
     * following dot to clear.
     */
    private void moveDotFocus(int index) {
        if (index > 3) {
            index = 3;
        }
        if (index < 3) {
            dotViews[(index + 1)].setImageResource(R.drawable.private_box_input_empty);
        }
        dotViews[index].setImageResource(R.drawable.private_box_input_foucs);
    }

    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Other codes are ignored.
                switch (message.what) {
                    default:
                        return;
                    // These message codes are defined in SetPasswordActivity and shared by both
                    // screens.
                    case SetPasswordActivity.ADD_NUMBER:
                        inputPassword = keyboardController.getInput();
                        updateDotIndicator(inputPassword.length() - 1);
                        return;
                    case SetPasswordActivity.CONFIRM_PASSWORD:
                        // On a match the private-box lock flag is cleared before finishing with
                        // RESULT_OK.
                        if (PasswordVerifier.verify(inputPassword, expectedPassword)) {
                            PrivateBoxLock.locked = false;
                            ConfirmPasswordActivity.this.setResult(RESULT_OK);
                            ConfirmPasswordActivity.this.finish();
                            return;
                        } else {
                            // On a mismatch an error hint appears and both the controller input
                            // and the dots restart from empty; inputPassword catches up on the
                            // next add.
                            setHintText(R.string.th);
                            keyboardController.clear();
                            updateDotIndicator(-1);
                            return;
                        }
                    case SetPasswordActivity.DELETE_NUMBER:
                        inputPassword = keyboardController.getInput();
                        moveDotFocus(inputPassword.length());
                        return;
                }
            }
        };
    }

    private void setHintText(int resId) {
        hintView.setText(resId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back from the private box cancels with RESULT_CANCELED. Otherwise it goes to the
        // gallery like the back button. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!fromPrivateBox) {
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(GalleryActivity.EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, true);
                startActivity(intent);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // PrivateBoxLock.lock runs only when a password is stored and PasswordLockChecker reports
        // locked.
        if ((expectedPassword != null) && (PasswordLockChecker.isLocked())) {
            PrivateBoxLock.lock(this);
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // Uses the plain primary color, while onThemeChanged applies theme drawables instead.
        rootView.setBackgroundColor(getPrimaryColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        rootView.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
    }
}
