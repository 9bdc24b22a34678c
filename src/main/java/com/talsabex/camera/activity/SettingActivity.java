/*
 * Builds the settings screen: preference switches, rows that open other screens, Facebook like and
 * invite widgets, and a dialog for picking theme colors. onCreate finds every view, seeds the
 * switches from CameraSettings and ThemeSettings, and only then attaches listeners, so views
 * touched later by updateHomepageText and onThemeChanged already exist. In the color dialog, a
 * cover flow of primary colors and four emphasis swatches each post a delayed message to
 * messageHandler, which previews the colors on this page without saving them. OK saves the pair
 * through setPrimaryColor and setEmphasisColor, and Cancel drops any pending preview and repaints
 * through onColorChanged. onStart re-reads the screen lock state each time the screen becomes
 * visible, and callbackManager is shared between the invite dialog and onActivityResult.
 */
package com.talsabex.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.mini.ygy.photo.four.R;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.LikeView;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.image.compose.CircleColorView;
import com.talsabex.camera.image.folder.FolderSelectActivity;
import com.talsabex.camera.screenlock.setting.ScreenLockSettingActivity;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.theme.ThemeSettings;
import com.talsabex.camera.theme.ThemeColors;
import com.talsabex.camera.ui.CustomSwitchCompat;
import com.talsabex.camera.ui.coverflow.CheckableCircleColorView;
import com.talsabex.camera.ui.coverflow.CircleReflectedColorView;
import com.talsabex.camera.ui.coverflow.CoverFlow;
import com.talsabex.camera.ui.coverflow.TwoWayAdapterView;
import com.talsabex.camera.ui.coverflow.ColorSwatchAdapter;
import com.talsabex.camera.utils.AppUtils;
import com.talsabex.camera.utils.DeviceUtils;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.screenlock.setting.ScreenLockSettings;
import com.talsabex.camera.facebooksdk.FacebookHelper;
import com.talsabex.camera.log.DebugLog;

/**
 * One onClick and one onCheckedChanged serve every row and switch, and each works out the source
 * by comparing the view id or the view reference against the fields below.
 */
public class SettingActivity extends CustomThemeActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingActivity.class.getSimpleName();


    // 相机前-拍照记录的标志位
    public static final int TYPE_FRONT_PHOTO_FLAG = 1;
    // 相机后-拍照记录的标志位
    public static final int TYPE_BACK_PHOTO_FLAG = 2;
    // 相机前-录像记录的标志位
    public static final int TYPE_FRONT_VIDEO_FLAG = 3;
    // 相机后-录像记录的标志位
    public static final int TYPE_BACK_VIDEO_FLAG = 4;

    // Top Panel
    private View topPanel, headerView;
    private ImageView backButton;
    private TextView titleText;

    private CustomSwitchCompat positionSwitch;

    // 关于页面相关导航
    private View aboutItem;
    private View feedbackItem;

    // Follow our concern
    private View concernItem;

    // Set save photo path
    private View savePathItem;

    // 邀请好友
    private LinearLayout inviteItem;

    // 主题相关
    private LinearLayout themeItem;
    private LinearLayout themeColorItem;
    private CustomSwitchCompat randomThemeSwitch;
    private View randomThemeItem;
    private View themeColorDivider;
    private CircleColorView primaryColorView, emphasisColorView;

    // CoverFlow
    private CoverFlow colorCoverFlow;
    private ColorSwatchAdapter colorAdapter;

    // color swatches
    private CheckableCircleColorView[] colorViews;

    /**
     * Built on the first call to showThemeColorDialog and reused after that, so colorCoverFlow,
     * colorAdapter and colorViews are null until that first call.
     */
    private AlertDialog themeColorDialog;
    /**
     * Index of the checked emphasis swatch. It is read by the OK button and by the cover flow
     * listener, so it must stay a valid index into colorViews.
     */
    private int selectedColorIndex;
    /**
     * Message what value for a color preview, and also the key used by removeMessages to cancel a
     * pending preview.
     */
    private final int messageWhatColor = 100;
    /**
     * Debounce delay. Each pick removes the pending preview before posting a new one, so only the
     * last pick repaints. For example, tapping swatch 1 and then swatch 2 300 ms later leaves one
     * message, which repaints at 900 ms with swatch 2.
     */
    private final int colorDelayMs = 600;
    /**
     * Comes from FacebookHelper. The invite dialog registers its callback on it, and
     * onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;

    // 锁屏
    private View screenLockStatusRow;
    private RelativeLayout screenLockRow;

    private CustomSwitchCompat screenLockSwitch;
    private TextView homepageValueText, labelOne, labelTwo, labelThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.setting_activity);

        topPanel = findViewById(R.id.k5);
        labelOne = findViewById(R.id.gn);
        labelTwo = findViewById(R.id.gy);
        labelThree = findViewById(R.id.h2);
        headerView = findViewById(R.id.h1);
        positionSwitch = findViewById(R.id.gz);
        backButton = findViewById(R.id.k6);
        // This id comes from a different R class than the other ids, so it must still exist in
        // setting_activity, or titleText is null and setText throws.
        titleText = findViewById(com.hp.mss.hpprint.R.id.title);
        titleText.setText(R.string.q4);

        aboutItem = findViewById(R.id.h6);
        feedbackItem = findViewById(R.id.hb);
        concernItem = findViewById(R.id.h7);
        savePathItem = findViewById(R.id.h0);

        inviteItem = findViewById(R.id.h_);

        themeItem = findViewById(R.id.go);
        randomThemeSwitch = findViewById(R.id.gq);
        randomThemeItem = findViewById(R.id.gp);
        themeColorDivider = findViewById(R.id.gr);
        themeColorItem = findViewById(R.id.gs);
        primaryColorView = findViewById(R.id.gt);
        emphasisColorView = findViewById(R.id.gu);

        // themeItem and the rows looked up only by id in onClick get no listener here.
        themeColorItem.setOnClickListener(this);

        backButton.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        concernItem.setOnClickListener(this);
        savePathItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);

        // init checkbox status
        positionSwitch.setChecked(CameraSettings.isPositionEnabled());
        randomThemeSwitch.setChecked(ThemeSettings.getInstance().isRandomTheme());
        // Listeners go on after setChecked, so seeding the switches from stored settings does not
        // fire onCheckedChanged, which would write the values back and log tracking events.
        randomThemeSwitch.setOnCheckedChangeListener(this);
        positionSwitch.setOnCheckedChangeListener(this);

        // The random theme switch and the color row appear only under the default theme, and the
        // color row is hidden while random theme is on. onThemeChanged repeats this check and also
        // shows randomThemeItem.
        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorItem.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorItem.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorItem.setVisibility(View.GONE);
            randomThemeItem.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }

        // The SDK is initialized before FacebookHelper and the LikeView below use it.
        FacebookSdk.sdkInitialize(SettingActivity.this);
        FacebookHelper facebookHelper = new FacebookHelper(SettingActivity.this);
        callbackManager = facebookHelper.getCallbackManager();

        LikeView likeView = findViewById(R.id.h9);
        // Tapping the like box clears the same "new" flag that the concern row clears in onClick.
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setConcernNew(false);
            }
        });
        likeView.setObjectIdAndType(
                "https://www.facebook.com/examplepage/likes",
                LikeView.ObjectType.DEFAULT);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);

        View lockScreenSettingLayout = findViewById(R.id.gw);

        // When this returns true, the whole lock screen section is hidden, whatever
        // syncScreenLockState sets later.
        if (DeviceUtils.shouldHideLockScreen()) {
            lockScreenSettingLayout.setVisibility(View.GONE);
        }

        screenLockRow = findViewById(R.id.h3);
        screenLockStatusRow = findViewById(R.id.h5);
        screenLockSwitch = findViewById(R.id.h4);
        screenLockSwitch.setOnCheckedChangeListener(this);
        homepageValueText = findViewById(R.id.gm);
        // Both calls come last because they write to views found above, including
        // homepageValueText.
        updateHomepageText();
        onThemeChanged();
    }

    @Override
    public void onClick(View v) {
        // The first matching branch wins. Branches for gx, gv and gl compare ids, and the rest
        // compare the view with a stored field.
        final int id = v.getId();
        if (id == R.id.gx) {
            Intent intent = new Intent(this, ScreenLockSettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.gv) {
            final Intent intent = new Intent(this, CameraSettingActivity.class);
            startActivity(intent);
        } else if (v.equals(backButton)) {
            finish();
        } else if (v.equals(aboutItem)) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v.equals(feedbackItem)) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (v.equals(savePathItem)) {
            EventTracker.trackEvent("custom_save_path");
            // Opens the folder picker and then clears the save path "new" flag. The tracking event
            // is sent before the picker opens.
            FolderSelectActivity.startFolderSelectActivity(this);
            PrefUtils.setSavePathNew(false);
        } else if (v.equals(concernItem)) {
            AppUtils.openFollowPage(this);
            EventTracker.trackEvent("custom_cli_about_concern");
            PrefUtils.setConcernNew(false);
        } else if(v.equals(inviteItem)) {
            inviteFriends();
            PrefUtils.setInviteNew(false);
            EventTracker.trackEvent("facebook_sdk_invite_friends");
        } else if (v.equals(themeColorItem)) {
            showThemeColorDialog();
            EventTracker.trackEvent("custom_cli_theme_color");
        }else if (v.equals(themeItem)) {
            StoreNavigator.openStore(this, 3, StoreNavigator.Entrance.MENU);
            EventTracker.trackEvent("custom_set_goto_theme");
        }else if (id == R.id.gl) {
            showHomepageDialog();
            EventTracker.trackEvent("custom_set_homepage_cli");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on create, so returning from the lock screen settings
        // screen shows the current enabled state.
        syncScreenLockState();
    }

    /**
     * Invite Friends with Facebook
     */
    private void inviteFriends() {
        // Initializes the SDK again with the application context. When AppInviteDialog.canShow()
        // is false, the method does nothing and sets no result.
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("http://images.example/invite_preview.jpg")
                    .build();

            AppInviteDialog inviteDialog = new AppInviteDialog(this);
            // The callback is registered on the shared callbackManager, so it only fires if
            // onActivityResult forwards the result. Errors are logged only when DebugLog is
            // enabled.
            inviteDialog.registerCallback(callbackManager, new FacebookCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((AppInviteDialog.Result) result);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.e(TAG, "inviteFacebook error : " + error.toString());
                            }
                        }

                        public void handleResult(AppInviteDialog.Result result) {
                        }
                    }
            );
            inviteDialog.show(content);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the invite dialog's outcome to the
        // callback registered in inviteFriends.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Repaints every color-dependent view from getPrimaryColor and getEmphasisColor. It runs after
     * OK saves and after Cancel, to replace a preview with the current colors. Unlike
     * messageHandler, it also recolors homepageValueText.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        topPanel.setBackgroundColor(primaryColor);
        labelOne.setTextColor(emphasisColor);
        labelTwo.setTextColor(emphasisColor);
        labelThree.setTextColor(emphasisColor);
        homepageValueText.setTextColor(emphasisColor);
        positionSwitch.doColorUIChange(primaryColor, emphasisColor);
        randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);
        screenLockSwitch.doColorUIChange(primaryColor, emphasisColor);
    }

    /**
     * Reapplies theme drawables and colors to the header, labels and switches, then redoes the
     * visibility rules from onCreate. onCreate calls it once at the end, after all views are
     * found.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        topPanel.setBackgroundDrawable(
                getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));

        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        labelOne.setTextColor(emphasisColor);
        labelTwo.setTextColor(emphasisColor);
        labelThree.setTextColor(emphasisColor);
        homepageValueText.setTextColor(emphasisColor);

        positionSwitch.doThemeChanged(primaryColor, emphasisColor);
        randomThemeSwitch.doThemeChanged(primaryColor, emphasisColor);
        primaryColorView.setColor(primaryColor);
        emphasisColorView.setColor(emphasisColor);
        screenLockSwitch.doThemeChanged(primaryColor, emphasisColor);

        if (isDefaultTheme()) {
            randomThemeSwitch.setVisibility(View.VISIBLE);
            randomThemeItem.setVisibility(View.VISIBLE);
            if (randomThemeSwitch.isChecked()) {
                themeColorItem.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorItem.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
        } else {
            randomThemeSwitch.setVisibility(View.GONE);
            themeColorItem.setVisibility(View.GONE);
            randomThemeItem.setVisibility(View.GONE);
            themeColorDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Checks exactly the swatch at index and unchecks the others. An index outside 0..3, such as
     * -1, matches no position, so all four end up unchecked.
     */
    private void selectColorSwatch(int index) {
        final int length = colorViews.length;
        for (int i = 0; i < length; i++) {
            if (index == i) {
                colorViews[i].setChecked(true);
            } else {
                colorViews[i].setChecked(false);
            }
        }
    }

    /**
     * On the first call, this builds the dialog, wires the swatches and the cover flow, and shows
     * it. Later calls only reset the swatches and the cover flow to the stored colors and show the
     * same dialog again.
     */
    private void showThemeColorDialog() {
        if (themeColorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.q7);

            View view = getLayoutInflater().inflate(R.layout.jk, null, false);
            colorCoverFlow = view.findViewById(R.id.adi);

            // 初始化四个颜色控件
            colorViews = new CheckableCircleColorView[4];
            colorViews[0] = view.findViewById(R.id.adj);
            colorViews[1] = view.findViewById(R.id.adk);
            colorViews[2] = view.findViewById(R.id.adl);
            colorViews[3] = view.findViewById(R.id.adm);

            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();

            // index is the primary color's position in the cover flow. colorMap maps a primary
            // color to its emphasis choices, of which the four swatches read the first four.
            int index = ThemeColors.indexOfPrimary(primaryColor);
            int[] colorList = ThemeColors.colorMap.get(primaryColor);

            colorViews[0].setColor(colorList[0]);
            colorViews[1].setColor(colorList[1]);
            colorViews[2].setColor(colorList[2]);
            colorViews[3].setColor(colorList[3]);
            selectedColorIndex = ThemeColors.indexOfEmphasis(primaryColor, emphasisColor);
            // Math.min caps only the upper end. An index of 5 from indexOfEmphasis becomes 3, but
            // a negative index is not changed.
            selectedColorIndex = Math.min(colorViews.length - 1, selectedColorIndex);
            selectColorSwatch(selectedColorIndex);

            View.OnClickListener colorListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The primary color comes from the cover flow's current item, not from the
                    // stored theme, so the preview pairs the tapped emphasis color with the
                    // primary color shown in the dialog.
                    int colorIndex = colorCoverFlow.getSelectedItemPosition();
                    int primaryColor = colorAdapter.getColorAt(colorIndex);
                    Message msg;
                    // The four branches differ only in the index they store. Each checks the
                    // tapped swatch and replaces any pending preview with a new delayed one.
                    if (v == colorViews[0]) {
                        selectedColorIndex = 0;
                        selectColorSwatch(selectedColorIndex);
                        messageHandler.removeMessages(messageWhatColor);
                        // arg1 carries the primary color and arg2 the emphasis color, which
                        // messageHandler reads back in that order.
                        msg = Message.obtain(messageHandler, messageWhatColor, primaryColor, colorViews[selectedColorIndex].getColor());
                        messageHandler.sendMessageDelayed(msg, colorDelayMs);
                    } else if (v == colorViews[1]) {
                        selectedColorIndex = 1;
                        selectColorSwatch(selectedColorIndex);
                        messageHandler.removeMessages(messageWhatColor);
                        msg = Message.obtain(messageHandler, messageWhatColor, primaryColor, colorViews[selectedColorIndex].getColor());
                        messageHandler.sendMessageDelayed(msg, colorDelayMs);
                    } else if (v == colorViews[2]) {
                        selectedColorIndex = 2;
                        selectColorSwatch(selectedColorIndex);
                        messageHandler.removeMessages(messageWhatColor);
                        msg = Message.obtain(messageHandler, messageWhatColor, primaryColor, colorViews[selectedColorIndex].getColor());
                        messageHandler.sendMessageDelayed(msg, colorDelayMs);
                    } else if (v == colorViews[3]) {
                        selectedColorIndex = 3;
                        selectColorSwatch(selectedColorIndex);
                        messageHandler.removeMessages(messageWhatColor);
                        msg = Message.obtain(messageHandler, messageWhatColor, primaryColor, colorViews[selectedColorIndex].getColor());
                        messageHandler.sendMessageDelayed(msg, colorDelayMs);
                    }

                }
            };

            colorViews[0].setOnClickListener(colorListener);
            colorViews[1].setOnClickListener(colorListener);
            colorViews[2].setOnClickListener(colorListener);
            colorViews[3].setOnClickListener(colorListener);
            colorAdapter = new ColorSwatchAdapter(this, ThemeColors.colorMap);
            colorCoverFlow.setAdapter(colorAdapter);
            // Negative spacing makes neighbouring cover flow items overlap.
            colorCoverFlow.setSpacing(-getResources().getDimensionPixelSize(R.dimen.kv));
            // Positions the cover flow on the current primary color without animating.
            colorCoverFlow.setSelection(index, false);
            colorCoverFlow.setAnimationDuration(500);
            colorCoverFlow.setOnItemSelectedListener(new TwoWayAdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(TwoWayAdapterView<?> parent,
                                           View view, int position,
                                           long id) {
                    // The selected item view is cast to CircleReflectedColorView, and its color is
                    // the key into colorMap. The swatches are recolored for the new primary color,
                    // but selectedColorIndex is kept, so the preview uses the same slot under the
                    // new primary color.
                    int color = ((CircleReflectedColorView) view).getColor();
                    int[] colors = ThemeColors.colorMap.get(color);
                    colorViews[0].setColor(colors[0]);
                    colorViews[1].setColor(colors[1]);
                    colorViews[2].setColor(colors[2]);
                    colorViews[3].setColor(colors[3]);
                    Message msg;
                    messageHandler.removeMessages(messageWhatColor);
                    msg = Message.obtain(messageHandler, messageWhatColor, color, colorViews[selectedColorIndex].getColor());
                    messageHandler.sendMessageDelayed(msg, colorDelayMs);
                }

                @Override
                public void onNothingSelected(TwoWayAdapterView<?> parent) {

                }

            });
            builder.setView(view);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the OK button saves. It reads the cover flow position and the
                            // checked swatch at the moment of the click, whatever preview is still
                            // pending.
                            int themeIndex = colorCoverFlow.getSelectedItemPosition();
                            int primaryColor = colorAdapter.getColorAt(themeIndex);
                            int emphasisColor = colorViews[selectedColorIndex].getColor();
                            SettingActivity.this.setPrimaryColor(primaryColor);
                            SettingActivity.this.setEmphasisColor(emphasisColor);
                            // set primary color
                            primaryColorView.setColor(primaryColor);
                            // set emphasis color
                            emphasisColorView.setColor(emphasisColor);
                            // color changed
                            SettingActivity.this.onColorChanged();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // update color
                            messageHandler.removeMessages(messageWhatColor);
                            SettingActivity.this.onColorChanged();

                            themeColorDialog.dismiss();
                        }
                    });
            themeColorDialog = builder.create();
            // A touch outside the dialog does not close it, but the back key still can.
            themeColorDialog.setCanceledOnTouchOutside(false);
            themeColorDialog.setCancelable(true);
            themeColorDialog.show();
        } else {
            // Resets the reused dialog to the stored colors, so a choice left over from an earlier
            // dialog that was not saved does not show up again.
            int primaryColor = getPrimaryColor();
            int emphasisColor = getEmphasisColor();
            int index = ThemeColors.indexOfPrimary(primaryColor);
            int[] colorList = ThemeColors.colorMap.get(primaryColor);

            colorViews[0].setColor(colorList[0]);
            colorViews[1].setColor(colorList[1]);
            colorViews[2].setColor(colorList[2]);
            colorViews[3].setColor(colorList[3]);
            selectedColorIndex = ThemeColors.indexOfEmphasis(primaryColor, emphasisColor);
            selectedColorIndex = Math.min(colorViews.length - 1, selectedColorIndex);
            selectColorSwatch(selectedColorIndex);
            colorCoverFlow.setSelection(index, false);
            themeColorDialog.show();
        }

    }

    private void syncScreenLockState() {
        // Only the status row with its switch is shown when screen lock is supported. The switch
        // state is taken from ScreenLockSettings each time.
        if (ScreenLockSettings.getInstance().isSupported()) {
            screenLockRow.setVisibility(View.GONE);
            screenLockStatusRow.setVisibility(View.VISIBLE);
            screenLockSwitch.setChecked(ScreenLockSettings.getInstance().isEnabled(), false);
        } else {
            screenLockRow.setVisibility(View.GONE);
            screenLockStatusRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch saves its own setting. The random theme switch also toggles the color row
        // and divider at once, using the same rule as onCreate.
        if (buttonView == positionSwitch) {
            CameraSettings.setPositionEnabled(isChecked);
            EventTracker.trackEvent("custom_position");
        } else if(buttonView == screenLockSwitch) {
            ScreenLockSettings.getInstance().setEnabled(isChecked);
        } else if(buttonView == randomThemeSwitch) {
            ThemeSettings.getInstance().setRandomTheme(isChecked);
            if (randomThemeSwitch.isChecked()) {
                themeColorItem.setVisibility(View.GONE);
                themeColorDivider.setVisibility(View.GONE);
            } else {
                themeColorItem.setVisibility(View.VISIBLE);
                themeColorDivider.setVisibility(View.VISIBLE);
            }
            EventTracker.trackEvent("custom_cli_random_theme");
        }
    }

    /**
     * Builds a new dialog on each call, with two options, pc at 0 and pb at 1, and preselects the
     * stored index. Picking an option saves it, closes the dialog and refreshes the row text. For
     * example, picking 0 logs the home event and picking 1 logs the camera event.
     */
    private void showHomepageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pa);
        builder.setNegativeButton(getString(R.string.pe), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setSingleChoiceItems(new String[] {
                getString(R.string.pc),
                getString(R.string.pb)
        }, PrefUtils.getHomepageIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtils.setHomepageIndex(which);
                dialog.dismiss();
                SettingActivity.this.updateHomepageText();
                if (which == 0) {
                    EventTracker.trackEvent("custom_set_homepage_home_cli");
                } else {
                    EventTracker.trackEvent("custom_set_homepage_camera_cli");
                }
            }
        });
        builder.show();
    }

    private void updateHomepageText() {
        // The label choice matches the dialog order, so a home start page shows pc, the label of
        // option 0.
        if (PrefUtils.isHomeStartPage()) {
            homepageValueText.setText(getString(R.string.pc));
        } else {
            homepageValueText.setText(getString(R.string.pb));
        }
    }

    /**
     * The Handler is created with the activity and runs handleMessage on that thread. It only
     * previews colors on this page and saves nothing, which is why Cancel can undo it with
     * onColorChanged.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhatColor) {
                int primaryColor = msg.arg1;
                int emphasisColor = msg.arg2;

                topPanel.setBackgroundColor(primaryColor);
                labelOne.setTextColor(emphasisColor);
                labelTwo.setTextColor(emphasisColor);
                labelThree.setTextColor(emphasisColor);
                positionSwitch.doColorUIChange(primaryColor, emphasisColor);
                randomThemeSwitch.doColorUIChange(primaryColor, emphasisColor);
                screenLockSwitch.doColorUIChange(primaryColor, emphasisColor);
                primaryColorView.setColor(primaryColor);
                emphasisColorView.setColor(emphasisColor);
            }
        }
    };
}
