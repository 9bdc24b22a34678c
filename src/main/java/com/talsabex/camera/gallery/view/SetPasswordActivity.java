/*
 * Collects a new private-box password twice on a two-page ViewPager and saves it when both entries
 * match. A single keypad controller feeds messageHandler, and currentPage routes each message to
 * firstPassword or confirmPassword and to that page's dots. Confirming on the first page clears
 * the keypad and moves to the second page. Confirming there either stores and returns the
 * encrypted password or restarts from the first page. Touches on the pager are consumed, so pages
 * change only through switchPage; in modify mode onStart and onStop also tie the screen to
 * PrivateBoxLock.
 */
package com.talsabex.camera.gallery.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.status.BackgroundStatus;
import com.talsabex.camera.gallery.encrypt.PasswordStore;
import com.talsabex.camera.gallery.privatebox.PasswordRecord;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SetPasswordActivity extends CustomThemeActivity implements View.OnTouchListener {
    /**
     * Keypad message codes, also read by ConfirmPasswordActivity's handler.
     */
    public static final int ADD_NUMBER = 1;
    public static final int CONFIRM_PASSWORD = 2;
    public static final int DELETE_NUMBER = 4;
    /**
     * Values for the "mode" extra; they are compared only with mode, never with message codes.
     */
    public static final int MODE_MODIFY_PASSWORD = 2;
    public static final int MODE_RESET_PASSWORD = 3;
    public static final int MODE_SETTING_PASSWORD = 1;
    private PasswordEntryKeyboardView keyboardView;
    private ViewPager viewPager;
    private List<View> pageViews;
    private TextView hintView;
    private Handler messageHandler;
    private int mode;
    private PasswordKeyboardController keyboardController;
    private TextView titleView;
    private View rootView;
    private TextView secondHintView;
    private ImageView[] firstPageDots;
    private ImageView[] secondPageDots;
    private ImageView backButton;
    private PasswordPagerAdapter pagerAdapter;
    /**
     * True only for mode 2; reset mode does not get the lock handling in onStart and onStop.
     */
    private boolean isModifyMode;
    private static final int FIRST_PAGE = 0;
    private static final int SECOND_PAGE = 1;
    /**
     * Index of the visible pager page; kept in step by setupModeTexts and switchPage.
     */
    private int currentPage;
    /**
     * First entry; kept while the second page is filled so the two can be compared.
     */
    private String firstPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before initViews, because setupModeTexts reads mode; onThemeChanged
        // needs the views found in initViews.
        readIntent();
        initViews();
        onThemeChanged();
    }

    /**
     * Setting, modify and reset modes all start on the first page with the same hints and differ
     * only in the title. Any other mode value sets no text, and currentPage keeps its default of
     * the first page.
     */
    protected void setupModeTexts() {
        titleView = findViewById(com.hp.mss.hpprint.R.id.title);
        if (mode == MODE_SETTING_PASSWORD) {
            currentPage = FIRST_PAGE;
            viewPager.setCurrentItem(FIRST_PAGE);
            titleView.setText(R.string.p4);
            hintView.setText(R.string.l2);
            secondHintView.setText(R.string.gal_password_again);
        } else if ((mode == MODE_MODIFY_PASSWORD) || (mode == MODE_RESET_PASSWORD)) {
            currentPage = FIRST_PAGE;
            viewPager.setCurrentItem(FIRST_PAGE);
            titleView.setText(R.string.gal_modify_title);
            hintView.setText(R.string.l2);
            secondHintView.setText(R.string.gal_password_again);
        }
    }

    private void readIntent() {
        // A missing extra falls back to modify mode.
        mode = getIntent().getIntExtra("mode", MODE_MODIFY_PASSWORD);
        isModifyMode = (mode == MODE_MODIFY_PASSWORD);
        confirmPassword = "";
        firstPassword = "";
    }

    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<>();
        setContentView(R.layout.e4);
        rootView = findViewById(R.id.k5);
        viewPager = findViewById(R.id.vv);
        // Both pages use the same layout, chosen by height over 480 pixels and BackgroundStatus,
        // so each page has its own copy of the hint and dot ids.
        if ((heightPixels > 480) && (!BackgroundStatus.isRestricted())) {
            View firstView = inflater.inflate(R.layout.id, null);
            View secondView = inflater.inflate(R.layout.id, null);
            pageViews.add(firstView);
            pageViews.add(secondView);
        } else {
            View firstView = inflater.inflate(R.layout.ie, null);
            View secondView = inflater.inflate(R.layout.ie, null);
            pageViews.add(firstView);
            pageViews.add(secondView);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The handler must exist before the controller that receives it; the adapter needs
        // pageViews filled first.
        initHandler();
        pagerAdapter = new PasswordPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnTouchListener(this);
        viewPager.setAnimationCacheEnabled(true);
        keyboardView = findViewById(R.id.vt);
        keyboardController = new PasswordKeyboardController(this, keyboardView, messageHandler);
        backButton = findViewById(R.id.k6);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the second page back does not leave; it clears the keypad and restarts from
                // the first page, discarding both entries.
                if (currentPage == FIRST_PAGE) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    keyboardController.clear();
                    switchPage(FIRST_PAGE);
                }
            }
        });
        // Looked up inside each inflated page, so the same id resolves to a separate view per
        // page.
        hintView = pageViews.get(FIRST_PAGE).findViewById(R.id.a_4);
        secondHintView = pageViews.get(SECOND_PAGE).findViewById(R.id.a_4);
        firstPageDots = new ImageView[4];
        firstPageDots[0] = pageViews.get(FIRST_PAGE).findViewById(R.id.a_6);
        firstPageDots[1] = pageViews.get(FIRST_PAGE).findViewById(R.id.a_7);
        firstPageDots[2] = pageViews.get(FIRST_PAGE).findViewById(R.id.a_8);
        firstPageDots[3] = pageViews.get(FIRST_PAGE).findViewById(R.id.a_9);
        secondPageDots = new ImageView[4];
        secondPageDots[0] = pageViews.get(SECOND_PAGE).findViewById(R.id.a_6);
        secondPageDots[1] = pageViews.get(SECOND_PAGE).findViewById(R.id.a_7);
        secondPageDots[2] = pageViews.get(SECOND_PAGE).findViewById(R.id.a_8);
        secondPageDots[3] = pageViews.get(SECOND_PAGE).findViewById(R.id.a_9);
        // Runs after the adapter is set and the hint views are found, since it moves the pager and
        // writes both hints.
        setupModeTexts();
        firstPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
        secondPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
    }

    /**
     * Callers clear the keypad first. Going back to the first page resets the dots on both pages
     * and both entries. Going forward resets only the second page's dots and confirmPassword,
     * keeping firstPassword for the comparison.
     */
    private void switchPage(int page) {
        if (page == FIRST_PAGE) {
            viewPager.setCurrentItem(FIRST_PAGE);
            currentPage = FIRST_PAGE;
            // reset the dots on both pages
            updateDotIndicator(-1, -1);
            firstPassword = "";
            confirmPassword = "";
        } else {
            viewPager.setCurrentItem(SECOND_PAGE);
            currentPage = SECOND_PAGE;
            updateDotIndicator(-1, SECOND_PAGE);
            confirmPassword = "";
        }
    }

    /**
     * page is FIRST_PAGE, SECOND_PAGE or -1 for both, and index is the last typed position (length
     * minus one). -1 focuses dot 0 and empties dots 1 to 3, starting from i = 1. For example,
     * index 2 on the second page fills dot 2 and focuses dot 3. An index above 3 is clamped, so
     * dot 3 stays filled.
     */
    private void updateDotIndicator(int index, int page) {
        int i = 1;
        if (index > 3) {
            index = 3;
        }
        if (page == FIRST_PAGE) {
            if (index == -1) {
                firstPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
                while (i < firstPageDots.length) {
                    firstPageDots[i].setImageResource(R.drawable.private_box_input_empty);
                    i++;
                }
            } else {
                firstPageDots[index].setImageResource(R.drawable.private_box_input_fill);
                if (index < 3) {
                    firstPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_foucs);
                }
            }
        } else if (page == SECOND_PAGE) {
            if (index == -1) {
                secondPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
                while (i < secondPageDots.length) {
                    secondPageDots[i].setImageResource(R.drawable.private_box_input_empty);
                    i++;
                }
            } else {
                secondPageDots[index].setImageResource(R.drawable.private_box_input_fill);
                if (index < 3) {
                    secondPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_foucs);
                }
            }
        } else if (page == -1) {
            if (index == -1) {
                firstPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
                secondPageDots[0].setImageResource(R.drawable.private_box_input_foucs);
                while (i < secondPageDots.length) {
                    firstPageDots[i].setImageResource(R.drawable.private_box_input_empty);
                    secondPageDots[i].setImageResource(R.drawable.private_box_input_empty);
                    i++;
                }
            } else {
                firstPageDots[index].setImageResource(R.drawable.private_box_input_fill);
                secondPageDots[index].setImageResource(R.drawable.private_box_input_fill);
                if (index < 3) {
                    firstPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_foucs);
                    secondPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_foucs);
                }
            }
        }
    }

    /**
     * Called with the new length after a delete. For example, a length of 1 on the first page
     * empties dot 2 and focuses dot 1. At index 3 there is no following dot to clear.
     */
    private void moveDotFocus(int index, int page) {
        if (index > 3) {
            index = 3;
        }
        if (page == FIRST_PAGE) {
            if (index < 3) {
                firstPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_empty);
            }
            firstPageDots[index].setImageResource(R.drawable.private_box_input_foucs);
        } else if (page == SECOND_PAGE) {
            if (index < 3) {
                secondPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_empty);
            }
            secondPageDots[index].setImageResource(R.drawable.private_box_input_foucs);
        } else if (page == -1) {
            if (index < 3) {
                firstPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_empty);
                secondPageDots[(index + 1)].setImageResource(R.drawable.private_box_input_empty);
            }
            firstPageDots[index].setImageResource(R.drawable.private_box_input_foucs);
            secondPageDots[index].setImageResource(R.drawable.private_box_input_foucs);
        }
    }

    private void initHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    default:
                        return;
                    case ADD_NUMBER:
                        // The controller holds only the current page's digits, because it is
                        // cleared on every page switch.
                        if (currentPage == FIRST_PAGE) {
                            firstPassword = keyboardController.getInput();
                            updateDotIndicator(firstPassword.length() - 1, FIRST_PAGE);
                        } else {
                            confirmPassword = keyboardController.getInput();
                            updateDotIndicator(confirmPassword.length() - 1, SECOND_PAGE);
                        }
                        return;
                    case CONFIRM_PASSWORD:
                        // No comparison happens here; firstPassword stays as last copied from the
                        // controller.
                        if (currentPage == FIRST_PAGE) {
                            keyboardController.clear();
                            switchPage(SECOND_PAGE);
                        } else {
                            // On a match, stores the encrypted password and also returns it in the
                            // "password" extra with RESULT_OK. Reset mode additionally clears
                            // the lock. On a mismatch, both entries are discarded and entry
                            // restarts from the first page.
                            if (confirmPassword.equals(firstPassword)) {
                                // Saved and returned values both come from
                                // PasswordVerifier.encrypt; after equals succeeds, firstPassword
                                // and confirmPassword hold the same text.
                                storePassword(confirmPassword, SetPasswordActivity.this);
                                Intent intent = new Intent();
                                intent.putExtra("password", PasswordVerifier.encrypt(firstPassword));
                                setResult(RESULT_OK, intent);
                                if (mode == MODE_RESET_PASSWORD) {
                                    PrivateBoxLock.locked = false;
                                }
                                finish();
                            } else {
                                keyboardController.clear();
                                switchPage(FIRST_PAGE);
                                Toast.makeText(SetPasswordActivity.this, getString(R.string.lb), Toast.LENGTH_SHORT).show();
                            }
                        }
                        return;
                    case DELETE_NUMBER:
                        if (currentPage == FIRST_PAGE) {
                            firstPassword = keyboardController.getInput();
                            moveDotFocus(firstPassword.length(), FIRST_PAGE);
                        } else {
                            confirmPassword = keyboardController.getInput();
                            moveDotFocus(confirmPassword.length(), SECOND_PAGE);
                        }
                        return;
                }
            }
        };
    }

    /**
     * Wraps the encrypted password in a PasswordRecord with the flag true and saves it through the
     * PasswordStore singleton, which ConfirmPasswordActivity reads the record from.
     */
    public void storePassword(String newPassword, Context context) {
        PasswordRecord record = new PasswordRecord(true, PasswordVerifier.encrypt(newPassword));
        PasswordStore.getInstance().save(record);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Mirrors the back button: cancel on the first page, restart entry on the second. The key
        // is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage == FIRST_PAGE) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                keyboardController.clear();
                switchPage(FIRST_PAGE);
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consumes every touch on the pager so swipes cannot move pages behind currentPage.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // PrivateBoxLock.lock runs whenever PasswordLockChecker reports locked. In modify mode a
        // set lock flag then asks for unlocking before the password can be changed.
        if (PasswordLockChecker.isLocked()) {
            PrivateBoxLock.lock(this);
        }
        if (isModifyMode && PrivateBoxLock.locked) {
            PrivateBoxLock.requestUnlock(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the app from modify mode sets the lock flag, so the next onStart asks for
        // unlocking again.
        if (isModifyMode && !AppUtils.isAppVisible(this)) {
            PrivateBoxLock.locked = true;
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
