/*
 * Runs the main camera screen: it wires the inflated layout's buttons, swipe gestures, hardware
 * keys, sensors and broadcasts to one CameraController, and exposes public update methods that the
 * controller calls back to redraw flash, HDR, recording, countdown, zoom and gallery state. Many
 * parts of the screen (filter panel, sticker bar, record and motion top bars, zoom bar, hint
 * overlay, tutorial, collage panel) are inflated from ViewStubs on first use, so their fields stay
 * null until then and the updaters null-check them. Work that may start off the main thread goes
 * through activity.runOnUiThread or through CameraUIHandler messages. setActivity must run before
 * onActivityCreated, and onResume registers the sensors, orientation listener and broadcast
 * receiver that onPause releases.
 */
package com.talsabex.camera.camera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.activity.CameraSettingActivity;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.background.FilterStoreManager;
import com.talsabex.camera.background.ProManager;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.camera.CameraController;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.camera.CollageConfig;
import com.talsabex.camera.camera.FocusController;
import com.talsabex.camera.camera.LocationHelper;
import com.talsabex.camera.camera.MainActivity;
import com.talsabex.camera.camera.SensorHelper;
import com.talsabex.camera.camera.TiltShiftHelper;
import com.talsabex.camera.camera.photostick.PhotoStickerManager;
import com.talsabex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.talsabex.camera.camera.photostick.view.StickBarView;
import com.talsabex.camera.camera.preview.PreviewSize;
import com.talsabex.camera.camera.view.ZoomBarLayout;
import com.talsabex.camera.config.ConfigManager;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.extra.util.BadgeState;
import com.talsabex.camera.filterstore.bean.FilterConstants;
import com.talsabex.camera.gallery.encrypt.GalleryEncryptManager;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.ImageEffectManager;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.image.MediaTypes;
import com.talsabex.camera.image.collage.view.ShapeImageView;
import com.talsabex.camera.image.edit.FilterAdapter;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.image.filter.RandomFilterPicker;
import com.talsabex.camera.log.DebugLog;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.talsabex.camera.push.PushNavigator;
import com.talsabex.camera.membership.VipManager;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.CollageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.ui.MainRelativeLayout;
import com.talsabex.camera.ui.MultiToggleImageButton;
import com.talsabex.camera.ui.MySeekBar;
import com.talsabex.camera.ui.ParameterAdvanceSettingView2;
import com.talsabex.camera.ui.PreviewMaskView;
import com.talsabex.camera.ui.SwipeGesture;
import com.talsabex.camera.ui.arcseekbar.ArcSeekBarAdapter;
import com.talsabex.camera.ui.dialog.LoadingDialog;
import com.talsabex.camera.utils.DensityUtils;
import com.talsabex.camera.utils.DeviceUtils;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.utils.PromoUtils;
import com.talsabex.camera.utils.RotationUtils;
import com.talsabex.camera.view.ChristmasDragView;
import com.talsabex.camera.vip.subscription.SVipActivity;
import com.talsabex.camera.wecloudpush.PushHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks from the layout reach this fragment through the clickedButton override, keyed by view id;
 * BaseFragment supplies the show/hide state and the theme getters used by applyThemeColors and
 * applyThemeDrawables.
 */
public class CameraFragment extends BaseFragment {
    /**
     * Timer delays in seconds, indexed by timerIndex and stored through CameraSettings as strings;
     * the order must match both the string-to-index mapping in onActivityCreated and the four
     * timer images set on timerButton in applyThemeDrawables.
     */
    private static final String[] TIMER_VALUES = {"0", "3", "5", "10"};
    /**
     * Name reported when no filter is applied or the filter adapter does not exist yet;
     * refreshFilterList falls back to it when the saved name is no longer in the filter list.
     */
    private static final String FILTER_NONE = "Original";
    /**
     * Actions accepted by actionReceiver; they are compared with equals, so broadcasters must send
     * exactly these strings, and onResume only accepts senders holding the app's camera broadcast
     * permission.
     */
    private static final String ACTION_UPDATE_GALLERY_ICON = "action_update_gallary_icon";
    private static final String ACTION_ACTIVITY_RESULT = "action_activity_result";
    /**
     * Message codes dispatched by CameraUIHandler.handleMessage; each must stay distinct, and any
     * code not listed in its switch is silently ignored.
     */
    private static final int MSG_SHOW_HINT = 0;
    private static final int MSG_HIDE_HINT_TEXT = 1;
    private static final int MSG_COUNTDOWN_TICK = 2;
    private static final int MSG_SHOW_ZOOM = 3;
    private static final int MSG_HIDE_ZOOM = 4;
    private static final int MSG_GALLERY_UPDATED = 5;
    private static final int MSG_SHOW_TOAST = 10;
    private static final int MSG_HINT_TIMEOUT = 11;
    private static final int MSG_HINT_RECORDING_MOTION = 12;
    /**
     * Request codes checked in onActivityResult: an OK result for the edit request is passed back
     * to this activity's caller, and the filter picker result carries the chosen filter name.
     */
    private static final int RC_EDIT_REQUEST = 1001;
    private static final int RC_FILTER_PICKER = 1006;

    /**
     * The plain button fields belong to the always-present layout; the top* fields exist only
     * after the record top bar stub is inflated in onModeChanged, and the motion* fields only
     * after the motion top bar stub is inflated.
     */
    private MultiToggleImageButton gridButton;
    private MultiToggleImageButton touchButton;
    private MultiToggleImageButton hdrButton;
    private ImageView settingButton;
    private ImageView topSettingButton;
    private ImageView motionSettingButton;
    private MultiToggleImageButton flashButton;
    private MultiToggleImageButton topFlashButton;
    private MultiToggleImageButton motionFlashButton;
    private MultiToggleImageButton timerButton;
    private ImageView switchCameraButton;
    private ImageView topSwitchCameraButton;
    private ImageView motionSwitchCameraButton;
    private ProgressBar progressBar;
    private View motionBottomBar;
    private ViewStub filterLayoutStub;
    private ViewStub stickerStub;
    private ViewStub recordTopStub;
    private ViewStub motionTopStub;
    private ViewStub zoomBarStub;
    private ViewStub hintStub;
    private View topBar;
    private MultiToggleImageButton collageSwitchButton;
    private ViewGroup previewContainer;
    private ImageView shutterButton;
    private ImageView shutterBackground;
    private ImageView videoButton;
    private ImageView motionButton;
    private ImageView videoPauseButton;
    private ImageView videoPauseBackground;
    private ImageView motionShutterButton;
    private ImageView motionShutterBackground;
    private View galleryFrame;
    /**
     * Written from the background thread in loadGalleryThumbnail and from setGalleryBitmapRotated,
     * so it reflects whichever of them ran last.
     */
    private boolean hasGalleryPhoto;
    private MainRelativeLayout rootLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout touchBlockLayout;
    private RelativeLayout mainPanel;
    private PreviewMaskView topMaskView;
    private PreviewMaskView bottomMaskView;
    private PreviewMaskView leftMaskView;
    private PreviewMaskView rightMaskView;
    private View tiltShiftTip;
    private TextView tiltShiftTipText;
    private ImageView tiltShiftTipImage;
    private View motionTopBar;
    private View hintOverlay;
    private ImageView hintIcon;
    private TextView hintText;
    private ImageView filterButton;
    private ZoomBarLayout zoomBar;
    private AnimatorSet topBarAnimator;
    private MultiToggleImageButton beautyButton;
    private MultiToggleImageButton vignetteButton;
    private MultiToggleImageButton tiltShiftButton;
    private CollageView collageView;
    private ViewStub collageStub;
    private RelativeLayout collagePanel;
    private RelativeLayout collageContent;
    private ImageView ratioMainIcon;
    private ImageView ratioSquareIcon;
    private ImageView ratioThreeFourIcon;
    private View ratioOtherView;
    private LinearLayout collageList;
    private MultiToggleImageButton delayButton;
    private ParameterAdvanceSettingView2 advanceSettingView;
    private View tipView;
    private View tutorialOverlay;
    private View tutorialPageOne;
    private View tutorialPageTwo;
    private LoadingDialog loadingDialog;
    private FilterStoreManager filterStoreManager;
    private AnimationDrawable saleVipAnimation;
    private ImageView randomFilterButton;
    private ImageView stickerButton;
    private FocusController focusController;
    private View.OnTouchListener tiltShiftTouchListener;
    /**
     * Display size and density read once in onActivityCreated; smallSizePx and largeSizePx are
     * smallSizeDp and largeSizeDp converted with that density.
     */
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int screenDensityDpi;
    private int smallSizePx;
    private int largeSizePx;
    /**
     * Whether the filter button should show its new-filter badge; updateFilterButton picks one of
     * four icons from this flag and whether a filter is active.
     */
    private boolean showNewFilterBadge;
    private RandomFilterPicker randomFilterPicker;
    private boolean secureCamera;
    private CustomTabLayout modeTabLayout;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private CustomTabLayout.Tab videoTab;
    private CustomTabLayout.Tab photoTab;
    private CustomTabLayout.Tab motionTab;
    private AnimationDrawable stickerAnimation;
    private View stickerContainer;
    private View fadeMask;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ChristmasDragView christmasDragView;
    public StickBarView stickBarView;
    public PhotoStickerCanvasEditEmojiView emojiCanvasView;
    private MainActivity activity;
    private SensorHelper sensorHelper;
    private LocationHelper locationHelper;
    private View cameraRoot;
    private ImageView homeButton;
    private ImageView topHomeIcon;
    private ImageView motionHomeIcon;
    private ImageView extraIcon;
    private ImageView topExtraIcon;
    private ImageView motionExtraIcon;
    private ImageView topToggleIcon;
    private View topPanel;
    /**
     * Adapter position in the filter list, not a controller filter id: the list starts with one
     * header slot when the filter store sits in the header and two otherwise, so position 0 or 1
     * respectively means no filter.
     */
    public int currentFilterIndex = 1;
    /**
     * Name of the selected filter; it survives list reloads because refreshFilterList looks the
     * position up again by this name.
     */
    public String currentFilterName = FILTER_NONE;
    private CameraController cameraController = null;
    /**
     * Device orientation snapped to 0, 90, 180 or 270 degrees by onDeviceOrientationChanged;
     * updateLayoutRotation turns it into the counter-rotation applied to the icons.
     */
    private int currentOrientation = 0;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    /**
     * Guards toggleFilterPanel against re-entry while its slide animations run; the animation end
     * listeners reset it to false.
     */
    private boolean panelAnimating = false;
    private boolean stickerAnimating = false;
    private OrientationEventListener orientationListener = null;
    private HorizontalListView filterListView = null;
    private View filterPanel = null;
    private View extraPanel = null;
    private View recordTopBar = null;
    private ImageView filterCloseButton = null;
    private ImageView stickerCloseButton = null;
    private FilterAdapter filterAdapter = null;
    /**
     * Index into TIMER_VALUES, and also the state index passed to timerButton.setState.
     */
    private int timerIndex = 0;
    private boolean filterPanelOpen = false;
    private boolean stickerPanelOpen = false;
    private TextView countdownText = null;
    private ShapeImageView galleryButton = null;
    private ShapeImageView galleryPreview = null;
    private float smallSizeDp = 55.0F;
    private float largeSizeDp = 90.0F;
    /**
     * Tab tags are the mode codes used by onModeChanged: 0 video, 1 photo, 2 motion.
     */
    private CustomTabLayout.OnTabSelectedListener tabSelectedListener = new CustomTabLayout.OnTabSelectedListener() {
        // While selectedTabIndex is still -1 (the first selection after tabs are added), the
        // controller is not switched, because it was created in the right starting mode, and the
        // UI change is reported as coming from photo mode. For example, a video capture intent
        // adds only the video tab, which triggers onModeChanged(1, 0) to inflate and show the
        // record top bar. Later selections switch the controller once the fade mask covers the
        // preview, but update the buttons right away.
        @Override
        public void onTabSelected(CustomTabLayout.Tab tab) {
            if (selectedTabIndex != -1) {
                if ((Integer) tab.getTag() == 0) {
                    runAfterFade(new Runnable() {
                        @Override
                        public void run() {
                            cameraController.switchToVideoMode();
                            EventTracker.trackClick("pic_switch_video");
                        }
                    });
                } else if ((Integer) tab.getTag() == 1) {
                    runAfterFade(new Runnable() {
                        @Override
                        public void run() {
                            cameraController.switchToPhotoMode();
                        }
                    });
                } else if ((Integer) tab.getTag() == 2) {
                    runAfterFade(new Runnable() {
                        @Override
                        public void run() {
                            cameraController.switchToMotionMode();
                            EventTracker.trackClick("pic_switch_motion");
                        }
                    });
                }
                onModeChanged(selectedTabIndex, (Integer) tab.getTag());
            } else if (selectedTabIndex != (Integer) photoTab.getTag()) {
                onModeChanged((Integer) photoTab.getTag(), (Integer) tab.getTag());
            }
            // Stores the tag rather than the tab position, since the tab layout may hold one, two
            // or three tabs.
            selectedTabIndex = (Integer) tab.getTag();
        }

        @Override
        public void onTabUnselected(CustomTabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(CustomTabLayout.Tab tab) {
        }
    };
    private int selectedTabIndex = -1;
    /**
     * One AnimatorSet reused for all letterbox mask animations; animatePreviewSize ends it before
     * starting a new run.
     */
    private AnimatorSet maskAnimator = new AnimatorSet();
    /**
     * Registered in configureWindow only for a secure (lock-screen) launch and unregistered in
     * onDestroyView under the same condition; it closes the camera as soon as the screen turns
     * off.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    };
    /**
     * Both sensor listeners only forward raw events to the controller; they are registered in
     * onResume and unregistered in onPause.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            cameraController.onAccelerometerChanged(event);
        }
    };
    private SensorEventListener magneticListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            cameraController.onMagneticFieldChanged(event);
        }
    };
    private boolean hasPlayAnimation = false;
    /**
     * Counts random filter picks until the fifth, when pickRandomFilter shows the filter store
     * dialog once.
     */
    private int randomFilterCount = 0;
    private boolean resumed = false;
    /**
     * The handler holds the fragment only weakly, so delayed messages still queued cannot keep a
     * destroyed fragment alive.
     */
    private Handler uiHandler = new CameraUIHandler(this);
    /**
     * Gallery updates are coalesced: a message is queued only when none is pending, so a burst of
     * broadcasts causes one thumbnail reload. The result action returns the given Uri to whoever
     * launched this activity and finishes; a missing Uri is ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ACTION_UPDATE_GALLERY_ICON.equals(intent.getAction())) {
                    if (!uiHandler.hasMessages(MSG_GALLERY_UPDATED)) {
                        uiHandler.sendEmptyMessage(MSG_GALLERY_UPDATED);
                    }
                } else if (ACTION_ACTIVITY_RESULT.equals(intent.getAction())) {
                    Uri uri = intent.getParcelableExtra("data");
                    if (uri != null) {
                        Intent resultData = new Intent();
                        resultData.setData(uri);
                        activity.setResult(Activity.RESULT_OK, resultData);
                        activity.finish();
                    }
                }
            }
        }
    };
    /**
     * Swipes between filters or modes work only when ProManager allows them; each callback returns
     * true when it consumed the gesture.
     */
    private SwipeGesture.Listener slideCallbackListener = new SwipeGesture.Listener() {
        @Override
        public boolean onSwipePrevious() {
            boolean handled = false;
            if (ProManager.getInstance().isSwipeAllowed()) {
                if (filterPanelOpen) {
                    cameraController.prepareFilterSwitch();
                    selectPreviousFilter();
                    EventTracker.trackClick("pic_switch_filter");
                    handled = true;
                } else if (!stickerPanelOpen && modeTabLayout.getSelectedTabPosition() > 0) {
                    pageChangeListener.onPageSelected(modeTabLayout.getSelectedTabPosition() - 1);
                    handled = true;
                }
            }
            return handled;
        }

        @Override
        public boolean onSwipeNext() {
            boolean handled = false;
            if (ProManager.getInstance().isSwipeAllowed()) {
                if (filterPanelOpen) {
                    cameraController.prepareFilterSwitch();
                    selectNextFilter();
                    EventTracker.trackClick("pic_switch_filter");
                    handled = true;
                } else if (!stickerPanelOpen
                        && modeTabLayout.getSelectedTabPosition() < modeTabLayout.getTabCount() - 1) {
                    pageChangeListener.onPageSelected(modeTabLayout.getSelectedTabPosition() + 1);
                    handled = true;
                }
            }
            return handled;
        }

        // Camera switching by swipe is refused during recording, returning false so the gesture is
        // not consumed.
        @Override
        public boolean onSwipeSwitchCamera() {
            boolean handled;
            if (!cameraController.isRecording()) {
                onSwitchCameraClick(null);
                EventTracker.trackClick("pic_swipe_front");
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }

        @Override
        public boolean onSwipeAdvanceParam() {
            showAdvanceParams();
            EventTracker.trackClick("pic_swipe_advan_param");
            return true;
        }
    };

    public boolean isStickerPanelOpen() {
        return stickerPanelOpen;
    }

    /**
     * The sticker canvas is shown only in preview and only when it holds at least one sticker; a
     * null sticker list counts as empty.
     */
    public void setPreviewVisible(boolean isPreview) {
        if (emojiCanvasView != null) {
            if (isPreview) {
                if (emojiCanvasView.getBeans() != null && emojiCanvasView.getBeans().size() > 0) {
                    emojiCanvasView.setVisibility(View.VISIBLE);
                } else {
                    emojiCanvasView.setVisibility(View.GONE);
                }
            } else {
                emojiCanvasView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bounds come from getLocationOnScreen, but event.getX and getY are relative to the view that
     * received the event, so the two agree only when that view starts at the screen origin. Edges
     * count as inside; a null or non-visible target is never hit.
     */
    public static boolean isTouchInside(View targetView, MotionEvent event) {
        boolean isInside = false;
        if (targetView != null && targetView.getVisibility() == View.VISIBLE) {
            int[] loc = new int[2];
            targetView.getLocationOnScreen(loc);
            int left = loc[0];
            int top = loc[1];
            if (!(event.getX() < left) && !(event.getX() > left + targetView.getWidth()) && !(event.getY() < top)
                    && !(event.getY() > top + targetView.getHeight())) {
                isInside = true;
            }
        }
        return isInside;
    }

    /**
     * The cast means any Activity other than MainActivity throws here; this must be called before
     * onActivityCreated, which uses the field at once.
     */
    public void setActivity(Activity activity) {
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.an, group, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onCreate");
        }
        long t0 = System.currentTimeMillis();
        String action = this.activity.getIntent().getAction();
        boolean isImageCapture = isImageCaptureIntent();
        boolean isVideoCapture = isVideoCaptureIntent();
        // Any of the three motion intents counts as a motion launch, which sets the controller's
        // starting mode and hides the focus guide.
        boolean isMotionCapture = isMotionCaptureIntent() || isMotionEditPublishCapture() || isMotionShareCapture();
        if (isImageCapture) {
            EventTracker.trackCustom("custom_capt_image");
        } else if (isVideoCapture) {
            EventTracker.trackCustom("custom_capt_video");
        } else if (isMotionCapture) {
            EventTracker.trackCustom("custom_capt_motion");
        }
        // A secure launch comes from either of the two MediaStore secure actions or from the
        // boolean extra; configureWindow then adds show-when-locked and the screen-off receiver.
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            this.secureCamera = true;
        } else {
            this.secureCamera = this.activity.getIntent().getBooleanExtra("secure_camera", false);
        }
        if (secureCamera) {
            EventTracker.trackCustom("custom_capt_secure");
        }
        configureWindow();
        this.sensorHelper = new SensorHelper(this.activity);
        this.locationHelper = new LocationHelper(this.activity);
        this.cameraRoot = getView().findViewById(R.id.g1);
        this.galleryButton = getView().findViewById(R.id.a6c);
        this.galleryPreview = getView().findViewById(R.id.a6b);
        this.shutterButton = getView().findViewById(R.id.a6h);
        this.shutterBackground = getView().findViewById(R.id.a6g);
        this.videoButton = getView().findViewById(R.id.a6i);
        this.motionButton = getView().findViewById(R.id.a6j);
        this.videoPauseButton = getView().findViewById(R.id.a6p);
        this.videoPauseBackground = getView().findViewById(R.id.a6o);
        this.motionShutterButton = getView().findViewById(R.id.a6e);
        this.motionShutterBackground = getView().findViewById(R.id.a6d);
        this.galleryFrame = getView().findViewById(R.id.a6a);
        this.previewContainer = getView().findViewById(R.id.ih);
        // Starting mode for CameraController: 0 for video capture intents, 3 for any motion
        // intent, 1 otherwise; these values belong to the controller and differ from the tab tags,
        // where motion is 2.
        int iniMode = isVideoCapture ? 0 : isMotionCapture ? 3 : 1;
        this.cameraController = new CameraController(this, savedInstanceState, this.previewContainer, iniMode);
        this.cameraController.initialize();
        // Created here but enabled only between onResume and onPause.
        this.orientationListener = new OrientationEventListener(this.activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                CameraFragment.this.onDeviceOrientationChanged(orientation);
            }
        };
        // Returning the controller's result lets an unhandled long press fall back to a normal
        // click.
        this.shutterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventTracker.trackClickWithValue("pic_long_photo", getCurrentFilterName());
                return cameraController.onShutterLongClick();
            }
        });
        this.shutterButton.setSoundEffectsEnabled(false);
        this.motionButton.setClickable(false);
        // The motion button is driven by touch alone, since clicks are disabled above: ACTION_DOWN
        // starts capture, ACTION_UP or ACTION_CANCEL releases it, and other actions return false.
        // On every event the finger position is compared with the controller's inside flag, so
        // enter and exit handling runs only on transitions.
        this.motionButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                // Coordinates are relative to the button itself; with a width of 200, x = -5 or x
                // = 205 counts as outside and switches to the red progress bar and the cancel
                // hint.
                boolean inMotionButton = event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight();
                if (inMotionButton != cameraController.isMotionTouchInside()) {
                    if (inMotionButton) {
                        cameraController.onMotionTouchEnter();
                        setProgressDrawable(R.drawable.motion_progress_blue_drawable);
                        hideHint();
                    } else {
                        cameraController.onMotionTouchExit();
                        setProgressDrawable(R.drawable.motion_progress_red_drawable);
                        showMotionCancelHint();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    motionButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_dynamic_pressed));
                    hideHint();
                    cameraController.takePicture(true);
                } else if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    handled = false;
                } else {
                    motionButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_dynamic_normal));
                    hideHint();
                    cameraController.onMotionTouchRelease();
                }
                return handled;
            }
        });
        this.homeButton = getView().findViewById(R.id.x6);
        this.extraIcon = getView().findViewById(R.id.x7);
        this.topToggleIcon = getView().findViewById(R.id.xc);
        this.topPanel = getView().findViewById(R.id.xd);
        this.gridButton = getView().findViewById(R.id.xg);
        this.touchButton = getView().findViewById(R.id.xh);
        this.hdrButton = getView().findViewById(R.id.xi);
        this.settingButton = getView().findViewById(R.id.xj);
        this.countdownText = getView().findViewById(R.id.in);
        this.flashButton = getView().findViewById(R.id.x8);
        this.switchCameraButton = getView().findViewById(R.id.xb);
        this.timerButton = getView().findViewById(R.id.x_);
        // Maps the stored timer string back to its index; any unknown value, including "0", falls
        // back to 0.
        String timerSetting = CameraSettings.getTimerValue();
        if (timerSetting.equals("10")) {
            this.timerIndex = 3;
        } else if (timerSetting.equals("3")) {
            this.timerIndex = 1;
        } else if (timerSetting.equals("5")) {
            this.timerIndex = 2;
        } else {
            this.timerIndex = 0;
        }
        this.filterButton = getView().findViewById(R.id.a6m);
        this.randomFilterButton = getView().findViewById(R.id.a6n);
        // A long press clears the filter by selecting the no-filter slot, position 0 with the
        // store in the header and 1 otherwise.
        this.randomFilterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (PrefUtils.isFilterStoreInHeader()) {
                    selectFilter(0);
                } else {
                    selectFilter(1);
                }
                EventTracker.trackClick("pic_clean_filter");
                return true;
            }
        });
        this.rootLayout = (MainRelativeLayout) getView();
        this.rootLayout.setSlidingDetector(new MainRelativeLayout.SlidingDetector(this.activity, this.slideCallbackListener) {
            @Override
            public boolean canSlide(MotionEvent motionEvent) {
                return motionEvent.getPointerCount() <= 1
                        && !CameraFragment.isTouchInside(CameraFragment.this.christmasDragView, motionEvent)
                        && !CameraFragment.isTouchInside(CameraFragment.this.topBar, motionEvent)
                        && !CameraFragment.isTouchInside(CameraFragment.this.recordTopBar, motionEvent)
                        && !CameraFragment.isTouchInside(CameraFragment.this.motionTopBar, motionEvent)
                        && !CameraFragment.isTouchInside(CameraFragment.this.zoomBar, motionEvent)
                        && (CameraFragment.this.tipView == null || CameraFragment.this.tipView.getVisibility() != View.VISIBLE)
                        && !CameraFragment.this.focusController.isShowing() && !CameraFragment.this.isCollagePanelShown()
                        && (CameraFragment.this.filterListView == null || !CameraFragment.this.filterListView.isTouch())
                        && (CameraFragment.this.advanceSettingView == null || !CameraFragment.this.advanceSettingView.isVisible())
                        && (CameraFragment.this.cameraController.getMode() != 1 || CameraFragment.this.emojiCanvasView == null
                        || CameraFragment.this.emojiCanvasView.getBeans() == null
                        || CameraFragment.this.emojiCanvasView.getBeans().size() <= 0
                        || CameraFragment.this.emojiCanvasView.getCurrentTouchRectf() == null
                        || !CameraFragment.this.emojiCanvasView.getCurrentTouchRectf().contains(motionEvent.getX(), motionEvent.getY()));
            }
        });
        this.cameraLayout = getView().findViewById(R.id.ig);
        this.touchBlockLayout = getView().findViewById(R.id.ip);
        this.mainPanel = getView().findViewById(R.id.ix);
        this.topBar = getView().findViewById(R.id.x5);
        this.topMaskView = getView().findViewById(R.id.ij);
        this.bottomMaskView = getView().findViewById(R.id.ik);
        this.leftMaskView = getView().findViewById(R.id.il);
        this.rightMaskView = getView().findViewById(R.id.im);
        // Consumes every touch so taps on the letterbox masks and the blocking layout never reach
        // the preview underneath.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        this.touchBlockLayout.setOnTouchListener(listener);
        this.topMaskView.setOnTouchListener(listener);
        this.leftMaskView.setOnTouchListener(listener);
        this.rightMaskView.setOnTouchListener(listener);
        this.bottomMaskView.setOnTouchListener(listener);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.screenDensity = displayMetrics.density;
        this.screenDensityDpi = displayMetrics.densityDpi;
        this.smallSizePx = DensityUtils.dpToPx(this.screenDensity, this.smallSizeDp);
        this.largeSizePx = DensityUtils.dpToPx(this.screenDensity, this.largeSizeDp);
        // Initial badge state; refreshNewFilterBadge re-reads it in each onStart.
        this.showNewFilterBadge = FilterPresets.hasNewFilter();
        updateFilterButton();
        this.filterLayoutStub = getView().findViewById(R.id.it);
        this.stickerStub = getView().findViewById(R.id.iu);
        this.recordTopStub = getView().findViewById(R.id.iq);
        this.motionTopStub = getView().findViewById(R.id.ir);
        this.zoomBarStub = getView().findViewById(R.id.iw);
        this.hintStub = getView().findViewById(R.id.j1);
        this.beautyButton = getView().findViewById(R.id.xa);
        this.vignetteButton = getView().findViewById(R.id.xe);
        this.tiltShiftButton = getView().findViewById(R.id.xf);
        this.collageView = getView().findViewById(R.id.x9);
        this.collageView.setCollage(CollageConfig.DEFAULT, this.cameraController.getCollageManager());
        this.collageStub = getView().findViewById(R.id.iy);
        this.emojiCanvasView = getView().findViewById(R.id.ii);
        this.fadeMask = getView().findViewById(R.id.io);
        // The fade mask starts fully transparent; runAfterFade raises it to opaque before mode or
        // camera switches.
        this.fadeMask.setAlpha(0.0f);
        // Tab objects are created here, but tabs are only added by rebuildModeTabs, reached
        // through validateModeTabs in onStart.
        createModeTabs();
        this.advanceSettingView = getView().findViewById(R.id.i8);
        // Any ACTION_DOWN on the dial view hides it; other actions return false.
        this.advanceSettingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideAdvanceParams();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        initStickerViews();
        initSaleVipBanner();
        // Built after homeButton is found, which it receives. The first-run guide is shown only
        // when it has never been shown and the app was not launched to capture for another caller.
        this.focusController = new FocusController(getView(), this.homeButton);
        if (!PrefUtils.isFocusGuideShown() && !isImageCapture && !isVideoCapture && !isMotionCapture) {
            this.focusController.show();
        }
        // Theme images are applied before the setState calls below, so each toggle already has its
        // image set when its state is restored.
        applyThemeDrawables();
        updateTouchButton();
        updateGridButton(false);
        refreshUi();
        updateHdrButton(false);
        updateTimerButton();
        handleIntentExtras(this.activity.getIntent());
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "time for Activity startup: " + (System.currentTimeMillis() - t0));
        }
    }

    /**
     * The sticker bar itself is not inflated here; only the button and its looping animation are
     * set up.
     */
    private void initStickerViews() {
        this.stickerContainer = getView().findViewById(R.id.a6k);
        this.stickerButton = getView().findViewById(R.id.a6l);
        this.stickerButton.setVisibility(View.VISIBLE);
        startStickerAnimation();
    }

    /**
     * Launch extras: the beauty flag switches to the photo tab and beauty mode; a facing value of
     * 1 or 2 selects the front or external camera, any other value leaves the default; a filter
     * name is applied; and a sticker package is stored on the sticker bar, which is inflated for
     * that, before opening the panel through the same path as a tap on the sticker button.
     */
    public void handleIntentExtras(Intent intent) {
        if (intent.getBooleanExtra("com.jb.zcamera.extra.BEAUTY_ON", false)) {
            selectPhotoTab();
            enableBeautyMode();
        }
        int cameraId = intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0);
        if (cameraId == 1) {
            this.cameraController.useFrontFacing();
        } else if (cameraId == 2) {
            this.cameraController.useExternalFacing();
        }
        String filterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
        if (!TextUtils.isEmpty(filterName)) {
            setFilterNameAndRefresh(filterName);
        }
        String stickerPackage = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
        if (!TextUtils.isEmpty(stickerPackage)) {
            ((StickBarView) getStickBarView()).setCurrentselectPackageName(stickerPackage);
            clickedButton(this.stickerContainer);
        }
    }

    /**
     * Tags 0, 1 and 2 are the mode codes read by tabSelectedListener and onModeChanged;
     * pageChangeListener is kept so swipes can change tabs.
     */
    private void createModeTabs() {
        this.modeTabLayout = getView().findViewById(R.id.ub);
        this.videoTab = modeTabLayout.newTab().setText(R.string.cam_mode_video).setTag(0);
        this.photoTab = modeTabLayout.newTab().setText(R.string.cam_mode_photo).setTag(1);
        this.motionTab = modeTabLayout.newTab().setText(R.string.cam_mode_motion).setTag(2);
        this.modeTabLayout.setOnTabSelectedListener(this.tabSelectedListener);
        this.pageChangeListener = this.modeTabLayout.createOnPageChangeListener();
    }

    /**
     * Chooses the tab set from the launch action; addTab(tab, true) selects that tab and fires
     * tabSelectedListener. In the default case the order video, photo, motion makes positions
     * equal tags, which isPhotoTabSelected and isMotionTabSelected rely on.
     */
    private void rebuildModeTabs() {
        this.modeTabLayout.removeAllTabs();
        if (isImageCaptureIntent() || isShareCapture() || isEditCapture()) {
            this.modeTabLayout.addTab(this.photoTab, true);
        } else if (isVideoCaptureIntent()) {
            this.modeTabLayout.addTab(this.videoTab, true);
        } else if (isMotionCaptureIntent() || isMotionShareCapture()) {
            this.modeTabLayout.addTab(this.motionTab, true);
        } else if (isEditPublishCapture()) {
            this.modeTabLayout.addTab(this.photoTab, true);
            this.modeTabLayout.addTab(this.motionTab, false);
        } else if (isMotionEditPublishCapture()) {
            this.modeTabLayout.addTab(this.motionTab, true);
        } else {
            this.modeTabLayout.addTab(this.videoTab, false);
            this.modeTabLayout.addTab(this.photoTab, true);
            this.modeTabLayout.addTab(this.motionTab, false);
        }
    }

    /**
     * Rebuilds the tabs only when the current set differs from what the launch action requires, so
     * a normal onStart does not reselect tabs. On the first onStart no tabs exist, the size check
     * fails and rebuildModeTabs runs; a null tab list also forces a rebuild.
     */
    private void validateModeTabs() {
        boolean tabsOk = true;
        ArrayList<CustomTabLayout.Tab> tabArray = this.modeTabLayout.getAllTabs();
        if (tabArray != null) {
            if (isImageCaptureIntent() || isShareCapture() || isEditCapture()) {
                if (tabArray.size() != 1 || !tabArray.contains(this.photoTab)) {
                    tabsOk = false;
                }
            } else if (isVideoCaptureIntent()) {
                if (tabArray.size() != 1 || !tabArray.contains(this.videoTab)) {
                    tabsOk = false;
                }
            } else if (isMotionCaptureIntent() || isMotionShareCapture() || isMotionEditPublishCapture()) {
                if (tabArray.size() != 1 || !tabArray.contains(this.motionTab)) {
                    tabsOk = false;
                }
            } else if (isEditPublishCapture()) {
                if (tabArray.size() != 2 || !tabArray.contains(this.photoTab) || !tabArray.contains(this.motionTab)) {
                    tabsOk = false;
                }
            } else if (tabArray.size() != 3 || !tabArray.contains(this.photoTab) || !tabArray.contains(this.videoTab)
                    || !tabArray.contains(this.motionTab)) {
                tabsOk = false;
            }
        } else {
            tabsOk = false;
        }
        if (!tabsOk) {
            rebuildModeTabs();
        }
    }

    /**
     * The banner only animates when promotions and ads are enabled, it was never dismissed and a
     * sale is available. A tap hides it, stores the dismissal flag so it does not return, and
     * opens the subscription screen.
     */
    private void initSaleVipBanner() {
        final RelativeLayout saleVipBanner = (RelativeLayout) getView().findViewById(R.id.is);
        boolean saleViped = ConfigManager.getBoolean("pref_sale_vip_top");
        if (!PromoUtils.isPromoEnabled() || !AdSwitch.isEnabled() || saleViped || !VipManager.getInstance().isSaleAvailable()) {
            return;
        }
        saleVipBanner.setBackgroundResource(R.drawable.sale_vip_animation);
        this.saleVipAnimation = (AnimationDrawable) saleVipBanner.getBackground();
        this.saleVipAnimation.setOneShot(false);
        if (this.saleVipAnimation.isRunning()) {
            this.saleVipAnimation.stop();
        }
        this.saleVipAnimation.start();
        saleVipBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleVipBanner.setVisibility(View.GONE);
                ConfigManager.put("pref_sale_vip_top", Boolean.valueOf(true));
                SVipActivity.startSVipActivity(activity, 2, false);
            }
        });
    }

    /**
     * A two-step tip: the first tap swaps to the second text and image, the next tap hides it and
     * tells the controller. Every touch clears TiltShiftHelper's tip flag, and the listener is
     * kept in a field so the back key can call it with a null event, which counts as a tap.
     */
    public void showTiltShiftTip() {
        if (this.tiltShiftTip == null) {
            this.tiltShiftTip = ((ViewStub) getView().findViewById(R.id.j0)).inflate();
            this.tiltShiftTipText = this.tiltShiftTip.findViewById(R.id.adw);
            this.tiltShiftTipImage = this.tiltShiftTip.findViewById(R.id.adx);
        }
        this.tiltShiftTipText.setText(R.string.sb);
        this.tiltShiftTipImage.setImageResource(R.drawable.tiltshift_click_tip);
        this.tiltShiftTip.setVisibility(View.VISIBLE);
        this.tiltShiftTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TiltShiftHelper.setTipEnabled(false);
                if (event == null || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (tiltShiftTipText.getText().toString().equals(getString(R.string.sb))) {
                        tiltShiftTipText.setText(R.string.sc);
                        tiltShiftTipImage.setImageResource(R.drawable.tiltshift_scale_tip);
                    } else {
                        tiltShiftTip.setVisibility(View.GONE);
                        cameraController.onTiltShiftTipDismissed();
                    }
                }
                return true;
            }
        };
        this.tiltShiftTip.setOnTouchListener(this.tiltShiftTouchListener);
    }

    /**
     * Posted to the handler so it runs on the UI thread after the current work. Ratios are width
     * over height: collage mode asks the collage manager, square is 1 and three-four is 0.75.
     * Masks are applied only in still-photo mode with a known preview size; otherwise they animate
     * back to zero.
     */
    public void updatePreviewLayout() {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraController.updatePreview();
                if (!CameraSettings.isSquareRatio() && !CameraSettings.isThreeFourRatio()
                        && !cameraController.getCollageManager().isCollageMode()) {
                    resetPreviewSize();
                } else {
                    float ratio;
                    if (cameraController.getCollageManager().isCollageMode()) {
                        ratio = cameraController.getCollageManager().getAspectRatio(currentOrientation);
                    } else if (CameraSettings.isSquareRatio()) {
                        ratio = 1.0f;
                    } else if (CameraSettings.isThreeFourRatio()) {
                        ratio = 0.75f;
                    } else {
                        ratio = 0.0f;
                    }
                    PreviewSize previewSize = cameraController.getPreviewSize();
                    if (!cameraController.isVideoOrMotionMode() && previewSize != null && ratio > 0.0f) {
                        // A preview narrower than the target gets top and bottom masks, a wider
                        // one gets side masks. For 1080x1920 at 0.75: 0.5625 <= 0.75, so each of
                        // top and bottom is (1920 - 1080 / 0.75) / 2 = 240 px, leaving 1080x1440.
                        // For 1440x1080 at 0.75 each side is (1440 - 0.75 * 1080) / 2 = 315 px.
                        if ((float) previewSize.getWidth() / previewSize.getHeight() <= ratio) {
                            int deltaHeight = (int) ((previewSize.getHeight() - previewSize.getWidth() / ratio) / 2.0f);
                            animatePreviewSize(0, deltaHeight);
                        } else {
                            int deltaWidth = (int) ((previewSize.getWidth() - ratio * previewSize.getHeight()) / 2.0f);
                            animatePreviewSize(deltaWidth, 0);
                        }
                    } else {
                        resetPreviewSize();
                    }
                    collageView.postInvalidate();
                }
            }
        });
    }

    /**
     * A running mask animation is ended first, so its final sizes are applied before the new start
     * values are read from the current view sizes. The layoutWidth and layoutHeight properties are
     * set through setters on PreviewMaskView; both sides of each pair get the same delta, keeping
     * the visible area centred.
     */
    private void animatePreviewSize(int deltaWidth, int deltaHeight) {
        if (this.maskAnimator.isRunning()) {
            this.maskAnimator.end();
        }
        ObjectAnimator leftAnimator = ObjectAnimator.ofInt(this.leftMaskView, "layoutWidth", this.leftMaskView.getWidth(), deltaWidth);
        ObjectAnimator rightAnimator = ObjectAnimator.ofInt(this.rightMaskView, "layoutWidth", this.rightMaskView.getWidth(), deltaWidth);
        ObjectAnimator topAnimator = ObjectAnimator.ofInt(this.topMaskView, "layoutHeight", this.topMaskView.getHeight(), deltaHeight);
        ObjectAnimator bottomAnimator = ObjectAnimator.ofInt(this.bottomMaskView, "layoutHeight", this.bottomMaskView.getHeight(), deltaHeight);
        this.maskAnimator.playTogether(leftAnimator, rightAnimator, topAnimator, bottomAnimator);
        this.maskAnimator.start();
    }

    private void resetPreviewSize() {
        animatePreviewSize(0, 0);
    }

    /**
     * Calls that arrive while panelAnimating is set are dropped. The first call inflates the
     * panel, slides mainPanel down by its height and then runs hidePanelAnimated; later calls play
     * two slides in sequence, with the downward one first: opening lowers mainPanel then raises
     * filterPanel, closing does the reverse. filterPanelOpen changes as soon as the animation
     * starts.
     */
    private void toggleFilterPanel(boolean open) {
        if (!panelAnimating) {
            panelAnimating = true;
            updateVignetteButton(false);
            updateTiltShiftButton(false);
            if (filterPanel == null) {
                initFilterPanel();
                ObjectAnimator outAnim = slideInAnimator(mainPanel);
                outAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hidePanelAnimated();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                outAnim.start();
                filterPanelOpen = open;
            } else {
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator outAnim;
                ObjectAnimator inAnim;
                if (open) {
                    outAnim = slideOutAnimator(filterPanel);
                    inAnim = slideInAnimator(mainPanel);
                    filterAdapter.onShow();
                } else {
                    outAnim = slideOutAnimator(mainPanel);
                    inAnim = slideInAnimator(filterPanel);
                }
                set.playSequentially(inAnim, outAnim);
                set.start();
                // The listener is added after start, which still works because the end callback is
                // delivered later on this thread.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panelAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                filterPanelOpen = open;
            }
        }
    }

    public FilterAdapter getFilterAdapter() {
        return this.filterAdapter;
    }

    /**
     * Item clicks: the capture item takes a picture outside motion mode and closes the panel in
     * video or motion mode. With the store in the header every other row is a filter, and the flag
     * true selects the one-slot offset. Otherwise position 0 opens the filter store and clears the
     * badge. A downloaded filter whose file is gone opens the store instead of being selected.
     */
    private void setupFilterList() {
        this.filterAdapter = new FilterAdapter(this.activity, FilterPresets.getFilters(this.activity), 1);
        this.filterListView.setAdapter(this.filterAdapter);
        this.filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == filterAdapter.getCaptureItemPosition()) {
                    if (!cameraController.isMotionMode()) {
                        cameraController.takePicture(false);
                    }
                    if (!cameraController.isVideoOrMotionMode()) {
                        EventTracker.trackClickWithValue("pic_cli_photo", getFilterNameAt(position));
                        EventTracker.trackClick("pic_f_item_photo");
                    }
                    if (cameraController.isVideoOrMotionMode()) {
                        toggleFilterPanel(false);
                    }
                } else if (PrefUtils.isFilterStoreInHeader()) {
                    EventTracker.trackClickWithValue("pic_cli_filter_pre", getFilterNameAt(position));
                    FilterConstants filter = filterAdapter.getFilter(position);
                    if (filter.getType() == FilterConstants.TYPE_DOWNLOADED && !new File(filter.getFilePath()).exists()) {
                        StoreNavigator.openFilterStore(activity, RC_FILTER_PICKER, 1);
                    } else {
                        selectFilterWithView(position, view, true);
                    }
                } else if (position == 0) {
                    StoreNavigator.openFilterStoreFrom(activity, RC_FILTER_PICKER, 1, StoreNavigator.Entrance.CAMERA);
                    filterAdapter.clearNewMark(view);
                    showNewFilterBadge = false;
                    updateFilterButton();
                    EventTracker.trackCustomWithValue("custom_cli_fstore_c", "1");
                    EventTracker.trackStat("click_fstore", "-1", 1);
                    EventTracker.trackCustom("custom_click_main_fstore");
                } else {
                    EventTracker.trackClickWithValue("pic_cli_filter_pre", getFilterNameAt(position));
                    FilterConstants filter = filterAdapter.getFilter(position);
                    if (filter.getType() == FilterConstants.TYPE_DOWNLOADED && !new File(filter.getFilePath()).exists()) {
                        StoreNavigator.openFilterStore(activity, RC_FILTER_PICKER, 1);
                    } else {
                        selectFilterWithView(position, view, false);
                    }
                }
            }
        });
    }

    /**
     * The screen-off receiver is unregistered only when secureCamera is set, matching the only
     * place it is registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.cameraController.onDestroy();
        if (this.secureCamera) {
            this.activity.unregisterReceiver(this.screenOffReceiver);
        }
        if (this.saleVipAnimation != null && this.saleVipAnimation.isRunning()) {
            this.saleVipAnimation.stop();
        }
    }

    /**
     * Volume and focus key releases return true so the caller treats them as handled; releasing
     * the focus key passes false to onFocusKey, pressing it passes true.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
        boolean result = true;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onKeyUp: " + keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            case KeyEvent.KEYCODE_FOCUS:
                this.cameraController.onFocusKey(false);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Back closes the topmost open layer and stops there, in this order: tip, tilt-shift tip,
     * tutorial, top panel, collage panel, filter panel, sticker panel, the one-time exit dialog,
     * focus guide, advanced dial, running timer, collage mode. When nothing is left, launches from
     * a push notification first go back to the main screen, and the method returns false so the
     * activity handles back normally.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onKeyDown: " + keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.tipView != null && this.tipView.getVisibility() == View.VISIBLE) {
                    this.tipView.setVisibility(View.GONE);
                    // Closing the first tip leads to the tutorial the first time only, since the
                    // pending flag is cleared here.
                    if (PrefUtils.isFirstTipPending()) {
                        PrefUtils.setFirstTipPending(false);
                        showTutorialPanel();
                    }
                    return result;
                }
                if (this.tiltShiftTip != null && this.tiltShiftTip.getVisibility() == View.VISIBLE) {
                    // A null event counts as a tap in the tilt-shift listener, so back advances
                    // the tip exactly like a tap.
                    this.tiltShiftTouchListener.onTouch(null, null);
                    return result;
                }
                if (this.tutorialOverlay != null && this.tutorialOverlay.getVisibility() == View.VISIBLE) {
                    this.tutorialOverlay.setVisibility(View.GONE);
                    return result;
                }
                if (isTopPanelVisible()) {
                    hideTopPanel();
                    return result;
                }
                if (isCollagePanelShown()) {
                    hideCollagePanel();
                    return result;
                }
                if (this.filterPanelOpen) {
                    toggleFilterPanel(false);
                    return result;
                }
                if (this.stickerPanelOpen) {
                    toggleStickerPanel(false);
                    return result;
                }
                if (!ExitDialogs.hasShown() && ExitDialogs.canShow(this.activity)) {
                    ExitDialogs.show(this.activity);
                    return result;
                }
                if (!this.focusController.onBackPressed()) {
                    if (this.advanceSettingView.isVisible()) {
                        hideAdvanceParams();
                        return result;
                    }
                    if (this.cameraController.isTimerRunning()) {
                        this.cameraController.cancelTimer();
                        return result;
                    }
                    if (this.cameraController.getCollageManager().isCollageMode()) {
                        this.cameraController.selectCollage(0);
                        return result;
                    }
                    int pushType = this.activity.getIntent().getIntExtra("com.jb.zcamera.extra.PUSH_TYPE", 0);
                    if (!this.activity.getIntent().getBooleanExtra("extra_is_wecloud_enter", false) && pushType != 1) {
                        break;
                    }
                    PushNavigator.backToMain(this.activity);
                    break;
                }
                return result;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume and camera keys act as the shutter, but in motion mode they do nothing
            // because capture there is driven by holding the motion button.
            case KeyEvent.KEYCODE_CAMERA:
                if (!this.cameraController.isMotionMode()) {
                    this.cameraController.takePicture(false);
                }
                if (!this.cameraController.isVideoOrMotionMode()) {
                    EventTracker.trackClickWithValue("pic_volume_photo", getCurrentFilterName());
                }
                return result;
            case KeyEvent.KEYCODE_FOCUS:
                // Only the first press event is forwarded, so holding the focus key does not
                // re-trigger focus with each auto-repeat.
                if (event.getRepeatCount() == 0) {
                    this.cameraController.onFocusKey(true);
                }
                return result;
            case KeyEvent.KEYCODE_MENU:
                // Returning false lets the menu key continue to the options menu, which reaches
                // handleMenuOpen.
                return false;
            case KeyEvent.KEYCODE_ZOOM_IN:
                this.cameraController.zoomIn();
                return result;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                this.cameraController.zoomOut();
                return result;
            default:
                break;
        }
        return false;
    }

    public Location getLastLocation() {
        return this.locationHelper.getLocation();
    }

    /**
     * Redraws the filter button only when the badge state really changed.
     */
    private void refreshNewFilterBadge() {
        boolean badge = FilterPresets.hasNewFilter();
        if (badge != this.showNewFilterBadge) {
            this.showNewFilterBadge = badge;
            updateFilterButton();
        }
    }

    /**
     * The three extra icons show when either the enabled or highlighted badge flag is set; the top
     * and motion copies may be null before their bars are inflated.
     */
    private void updateExtraIcons() {
        if (!BadgeState.isExtraEnabled() && !BadgeState.isExtraHighlighted()) {
            if (this.extraIcon != null) {
                this.extraIcon.setVisibility(View.GONE);
            }
            if (this.topExtraIcon != null) {
                this.topExtraIcon.setVisibility(View.GONE);
            }
            if (this.motionExtraIcon != null) {
                this.motionExtraIcon.setVisibility(View.GONE);
            }
        } else {
            if (this.extraIcon != null) {
                this.extraIcon.setVisibility(View.VISIBLE);
            }
            if (this.topExtraIcon != null) {
                this.topExtraIcon.setVisibility(View.VISIBLE);
            }
            if (this.motionExtraIcon != null) {
                this.motionExtraIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = this.activity.getIntent();
        // The && binds tighter than ||, so the video-filter check applies only to the two motion
        // launches; share and edit launches adopt the filter name from the intent in every case.
        if (isShareCapture() || isEditCapture() || (isMotionShareCapture() || isMotionCaptureIntent()) && DeviceUtils.supportsVideoFilter()) {
            String filterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
            if (filterName != null) {
                this.currentFilterName = filterName;
            }
        }
        // The filter panel is inflated here so that refreshFilterList below has an adapter to
        // update.
        if (this.currentFilterName != null) {
            initFilterPanel();
        }
        // Tabs are checked before the controller starts, so the tab selection and starting mode
        // are settled first.
        validateModeTabs();
        this.cameraController.onStart();
        refreshNewFilterBadge();
        refreshFilterList();
        GalleryEncryptManager.getInstance().refresh();
        updateExtraIcons();
        PushHelper.reportEnter(this.activity, "1");
    }

    @Override
    public void onStop() {
        super.onStop();
        this.cameraController.onStop();
        this.uiHandler.removeMessages(13);
    }

    /**
     * Both arguments are ignored; any change simply re-evaluates the icon visibility.
     */
    public void onExtraStateChanged(int code, String value) {
        updateExtraIcons();
    }

    /**
     * Everything registered here is undone in onPause. The receiver requires the app's camera
     * broadcast permission from senders, so other apps without it cannot close the camera through
     * the result action.
     */
    @Override
    public void onResume() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onResume");
        }
        super.onResume();
        this.sensorHelper.registerAccelerometerListener(this.accelerometerListener);
        this.sensorHelper.registerMagneticListener(this.magneticListener);
        this.orientationListener.enable();
        this.locationHelper.start();
        updateLayoutRotation();
        loadGalleryThumbnail(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_GALLERY_ICON);
        filter.addAction(ACTION_ACTIVITY_RESULT);
        this.activity.registerReceiver(this.actionReceiver, filter, this.activity.getPackageName() + ".permission.CAMERA_BROADCAST", null);
        this.cameraController.onResume();
        // The handler message sent right after is delayed by zero, so it runs after onResume
        // returns.
        this.resumed = true;
        this.uiHandler.removeMessages(13);
        this.uiHandler.sendEmptyMessageDelayed(13, 0L);
    }

    /**
     * Guarded so repeated calls do nothing; the focus guide reappears each time the fragment is
     * shown for a normal launch.
     */
    @Override
    public void showFragment() {
        if (!isFragmentShown()) {
            super.showFragment();
            if (this.cameraController != null) {
                this.cameraController.onShow();
            }
            if (getView() != null && !isAnyCaptureIntent()) {
                this.focusController.show();
            }
        }
    }

    @Override
    public void hideFragment() {
        if (isFragmentShown()) {
            super.hideFragment();
            // cancelFade leaves the mask fully opaque before the controller hides, so returning to
            // this fragment shows a covered preview until fadeOutMask runs.
            if (this.cameraController != null) {
                cancelFade();
                this.cameraController.onHide();
            }
        }
    }

    @Override
    public void onPause() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onPause");
        }
        super.onPause();
        this.sensorHelper.unregisterAccelerometerListener(this.accelerometerListener);
        this.sensorHelper.unregisterMagneticListener(this.magneticListener);
        this.orientationListener.disable();
        this.locationHelper.stop();
        this.cameraController.onPause();
        this.activity.unregisterReceiver(this.actionReceiver);
    }

    /**
     * The snapped device orientation is added to the display rotation and inverted so icons
     * counter-rotate and stay upright. For example, orientation 90 with display rotation 0 gives
     * relative 90 and target (360 - 90) % 360 = 270.
     */
    public void updateLayoutRotation() {
        int degrees = 0;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "layoutUI");
        }
        switch (this.activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int relative_orientation = (this.currentOrientation + degrees) % 360;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "    mCurrentOrientation = " + this.currentOrientation);
            DebugLog.debug("CameraFragment", "    degrees = " + degrees);
            DebugLog.debug("CameraFragment", "    relative_orientation = " + relative_orientation);
        }
        int orientation = (360 - relative_orientation) % 360;
        this.cameraController.setUiRotation(orientation);
        // The shutter's current rotation is the common starting angle for every icon. A target
        // more than 180 degrees ahead is shifted by -360 to take the short way: from 0 to 270
        // becomes 0 to -90.
        float currentRotation = this.shutterButton.getRotation();
        if (orientation - currentRotation > 180.0f) {
            orientation -= 360;
        }
        RotationUtils.rotate(this.shutterButton, currentRotation, orientation);
        RotationUtils.rotate(this.homeButton, currentRotation, orientation);
        RotationUtils.rotate(this.gridButton, currentRotation, orientation);
        RotationUtils.rotate(this.touchButton, currentRotation, orientation);
        RotationUtils.rotate(this.hdrButton, currentRotation, orientation);
        RotationUtils.rotate(this.settingButton, currentRotation, orientation);
        RotationUtils.rotate(this.countdownText, currentRotation, orientation);
        RotationUtils.rotate(this.switchCameraButton, currentRotation, orientation);
        RotationUtils.rotate(this.galleryFrame, currentRotation, orientation);
        RotationUtils.rotate(this.flashButton, currentRotation, orientation);
        // Top and motion bar icons are rotated only after their bars are inflated; the null check
        // on one field stands for the whole bar.
        if (this.topSwitchCameraButton != null) {
            RotationUtils.rotate(this.topHomeIcon, currentRotation, orientation);
            RotationUtils.rotate(this.topSwitchCameraButton, currentRotation, orientation);
            RotationUtils.rotate(this.topFlashButton, currentRotation, orientation);
            RotationUtils.rotate(this.topSettingButton, currentRotation, orientation);
        }
        if (this.motionSwitchCameraButton != null) {
            RotationUtils.rotate(this.motionHomeIcon, currentRotation, orientation);
            RotationUtils.rotate(this.motionSwitchCameraButton, currentRotation, orientation);
            RotationUtils.rotate(this.motionFlashButton, currentRotation, orientation);
            RotationUtils.rotate(this.motionSettingButton, currentRotation, orientation);
        }
        RotationUtils.rotate(this.timerButton, currentRotation, orientation);
        RotationUtils.rotate(this.filterButton, currentRotation, orientation);
        RotationUtils.rotate(this.randomFilterButton, currentRotation, orientation);
        RotationUtils.rotate(this.videoPauseButton, currentRotation, orientation);
        if (!DeviceUtils.isVideoSnapshotDisabled()) {
            RotationUtils.rotate(this.motionShutterButton, currentRotation, orientation);
        }
        RotationUtils.rotate(this.beautyButton, currentRotation, orientation);
        RotationUtils.rotate(this.vignetteButton, currentRotation, orientation);
        RotationUtils.rotate(this.tiltShiftButton, currentRotation, orientation);
        RotationUtils.rotate(this.collageView, currentRotation, orientation);
        this.cameraController.getCollageManager().rotateViews(currentRotation, orientation);
        if (this.delayButton != null) {
            RotationUtils.rotate(this.delayButton, currentRotation, orientation);
        }
        if (this.collageSwitchButton != null) {
            RotationUtils.rotate(this.collageSwitchButton, currentRotation, orientation);
        }
    }

    /**
     * Uses hysteresis: a new snapped angle is taken only when the raw angle is more than 60
     * degrees from the current one on the circle. From 0, raw 70 snaps to (70 + 45) / 90 * 90 =
     * 90; raw 50 keeps 0; raw 340 is 20 away and keeps 0; raw 290 is 70 away and snaps to 270. The
     * controller gets the snapped value when the threshold is crossed and the raw angle otherwise.
     */
    private void onDeviceOrientationChanged(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int diff = Math.abs(orientation - this.currentOrientation);
            if ((diff > 180 ? 360 - diff : diff) > 60) {
                // snap to the nearest multiple of 90 degrees
                orientation = (orientation + 45) / 90 * 90 % 360;
                if (orientation != this.currentOrientation) {
                    this.currentOrientation = orientation;
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CameraFragment", "mCurrentOrientation is now: " + this.currentOrientation);
                    }
                    updateLayoutRotation();
                    updateCollage();
                }
            }
            this.cameraController.setOrientation(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onConfigurationChanged()");
        }
        // The controller is told before super, so it reacts before the fragment's own
        // configuration handling.
        this.cameraController.onConfigurationChanged();
        super.onConfigurationChanged(newConfiguration);
    }

    private void updateTimerButton() {
        this.timerButton.setState(this.timerIndex);
    }

    /**
     * State indices follow the flash image arrays set in applyThemeDrawables and the top bar
     * themes: 0 off, 1 on, 2 auto, 3 torch. Any unknown mode shows as off, and the top flash
     * button is made visible again in every case.
     */
    private void updateFlashButtons(String mode) {
        if ("flash_torch".equals(mode)) {
            this.flashButton.setState(3);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(3);
                this.topFlashButton.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(3);
            }
        } else if ("flash_on".equals(mode)) {
            this.flashButton.setState(1);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(1);
                this.topFlashButton.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(1);
            }
        } else if ("flash_auto".equals(mode)) {
            this.flashButton.setState(2);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(2);
                this.topFlashButton.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(2);
            }
        } else {
            this.flashButton.setState(0);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(0);
                this.topFlashButton.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(0);
            }
        }
    }

    /**
     * States 4 and 5 are the light-off and light-on images at the end of the same flash arrays.
     */
    private void updateScreenLightButtons(boolean lightOn) {
        if (lightOn) {
            this.flashButton.setState(5);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(5);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(5);
            }
        } else {
            this.flashButton.setState(4);
            if (this.topFlashButton != null) {
                this.topFlashButton.setState(4);
            }
            if (this.motionFlashButton != null) {
                this.motionFlashButton.setState(4);
            }
        }
    }

    /**
     * Full brightness while the screen light is on; otherwise the window goes back to the system
     * brightness.
     */
    private void setScreenBrightness(boolean highBrightness) {
        WindowManager.LayoutParams layoutParams = this.activity.getWindow().getAttributes();
        if (highBrightness) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        this.activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * May be called off the UI thread; the button refresh runs through runOnUiThread and the label
     * through the handler.
     */
    public void showFlashMessage(final String mode, final boolean showIndication) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
                if (showIndication) {
                    Message message = new Message();
                    message.what = MSG_SHOW_HINT;
                    message.obj = getFlashLabel(mode);
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    private String getFlashLabel(String mode) {
        return "flash_torch".equals(mode) ? getString(R.string.cam_flash_torch)
                : "flash_on".equals(mode) ? getString(R.string.cam_flash_on)
                : "flash_auto".equals(mode)
                ? getString(R.string.cam_flash_auto)
                : getString(R.string.cam_flash_off);
    }

    /**
     * In screen-light mode the tap flips the stored light flag, shows a hint only when turning on,
     * and redraws; otherwise it asks the controller for the next flash mode.
     */
    public void onLightClick(View view) {
        if (this.cameraController.isScreenLightMode()) {
            EventTracker.trackClick("pic_click_light");
            boolean turnOn = !CameraSettings.isLightOn();
            CameraSettings.setLightOn(turnOn);
            if (turnOn) {
                Message message = new Message();
                message.what = MSG_SHOW_HINT;
                message.obj = getString(R.string.cam_screen_light_on);
                this.uiHandler.sendMessage(message);
            }
            refreshUi();
        } else {
            EventTracker.trackClick("pic_cli_lights");
            this.cameraController.switchFlashMode();
        }
    }

    /**
     * The ratio can change freely outside collage mode, but within a collage only before the first
     * cell is captured. Each handler sets both ratio flags, so at most one is ever true.
     */
    public void onSquareRatioClick(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode() || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            EventTracker.trackClick("pic_cli_squre");
            CameraSettings.setSquareRatio(true);
            CameraSettings.setThreeFourRatio(false);
            updateRatioIcons();
        }
    }

    public void onRectRatioClick(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode() || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            EventTracker.trackClick("pic_cli_rect");
            CameraSettings.setSquareRatio(false);
            CameraSettings.setThreeFourRatio(true);
            updateRatioIcons();
        }
    }

    public void onNormalRatioClick(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode() || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            EventTracker.trackClick("pic_cli_normal");
            CameraSettings.setSquareRatio(false);
            CameraSettings.setThreeFourRatio(false);
            updateRatioIcons();
        }
    }

    /**
     * Classifies 1 / getPreviewAspectRatio() with a 0.01 tolerance as 9:16, 2:3, 3:4, 1:1 or
     * other; for example 1.7778 gives 0.5625, the 9:16 case. When the preview itself is 3:4 or 1:1
     * the matching option is hidden as redundant, and a non-positive aspect leaves the previous
     * visibility and the other icons. The checked image then goes to the square or 3:4 option if
     * visible and selected, else to the main icon.
     */
    public void updateRatioIcons() {
        int mainIcon = R.drawable.main_top_ratio_other;
        int otherIcon = R.drawable.main_top_ratio_other_checked;
        if (this.cameraController.getPreviewAspectRatio() > 0.0) {
            double ratio = 1.0 / this.cameraController.getPreviewAspectRatio();
            if (Math.abs(ratio - 0.5625) <= 0.01f) {
                mainIcon = R.drawable.main_top_ratio_9_16;
                otherIcon = R.drawable.main_top_ratio_9_16_checked;
                this.ratioSquareIcon.setVisibility(View.VISIBLE);
                this.ratioThreeFourIcon.setVisibility(View.VISIBLE);
                this.ratioOtherView.setVisibility(View.VISIBLE);
            } else if (Math.abs(ratio - 2.0f / 3.0f) <= 0.01f) {
                mainIcon = R.drawable.main_top_ratio_2_3;
                otherIcon = R.drawable.main_top_ratio_2_3_checked;
                this.ratioSquareIcon.setVisibility(View.VISIBLE);
                this.ratioThreeFourIcon.setVisibility(View.VISIBLE);
                this.ratioOtherView.setVisibility(View.VISIBLE);
            } else if (Math.abs(ratio - 0.75) <= 0.01f) {
                otherIcon = R.drawable.main_top_ratio_3_4_checked;
                this.ratioThreeFourIcon.setVisibility(View.GONE);
                this.ratioOtherView.setVisibility(View.GONE);
                mainIcon = R.drawable.main_top_ratio_3_4;
            } else if (Math.abs(ratio - 1.0) <= 0.01f) {
                otherIcon = R.drawable.main_top_ratio_1_1_checked;
                this.ratioSquareIcon.setVisibility(View.GONE);
                this.ratioOtherView.setVisibility(View.GONE);
                mainIcon = R.drawable.main_top_ratio_1_1;
            } else {
                mainIcon = R.drawable.main_top_ratio_other;
                otherIcon = R.drawable.main_top_ratio_other_checked;
                this.ratioSquareIcon.setVisibility(View.VISIBLE);
                this.ratioThreeFourIcon.setVisibility(View.VISIBLE);
                this.ratioOtherView.setVisibility(View.VISIBLE);
            }
        }
        if (this.ratioSquareIcon.getVisibility() == View.VISIBLE && CameraSettings.isSquareRatio()) {
            this.ratioMainIcon.setImageDrawable(getDrawableCompat(mainIcon));
            this.ratioSquareIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_1_1_checked));
            this.ratioThreeFourIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_3_4));
        } else if (this.ratioThreeFourIcon.getVisibility() == View.VISIBLE && CameraSettings.isThreeFourRatio()) {
            this.ratioMainIcon.setImageDrawable(getDrawableCompat(mainIcon));
            this.ratioSquareIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_1_1));
            this.ratioThreeFourIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_3_4_checked));
        } else {
            this.ratioMainIcon.setImageDrawable(getDrawableCompat(otherIcon));
            this.ratioSquareIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_1_1));
            this.ratioThreeFourIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_ratio_3_4));
        }
        this.cameraController.onRatioChanged();
    }

    /**
     * The button is on only when HDR is both enabled and supported; the hint appears only when
     * showIndication is true.
     */
    public void updateHdrButton(final boolean showIndication) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cameraController.isHdrEnabled() || !cameraController.isHdrSupported()) {
                    hdrButton.setState(0);
                } else if (cameraController.isHdrEnabled()) {
                    hdrButton.setState(1);
                    if (showIndication) {
                        Message message = new Message();
                        message.what = MSG_SHOW_HINT;
                        message.obj = getString(R.string.jh);
                        uiHandler.sendMessage(message);
                    }
                } else {
                    hdrButton.setState(0);
                }
            }
        });
    }

    /**
     * Ignored in video and motion modes. Turning HDR on is refused with a toast while the screen
     * light, vignette, either tilt-shift mode or a filter is active. The new value is the inverse
     * of the stored setting, not of the controller's selected state.
     */
    public void onHdrClick(View view) {
        boolean hdrOn = false;
        if (!this.cameraController.isVideoOrMotionMode()) {
            if (!this.cameraController.isHdrSelected()) {
                if (this.cameraController.isScreenLightMode()) {
                    Toast.makeText(this.activity, R.string.jf, Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.cameraController.isVignetteOn()) {
                    Toast.makeText(this.activity, R.string.jg, Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.cameraController.isTiltShiftLinear() || this.cameraController.isTiltShiftRadial()) {
                    Toast.makeText(this.activity, R.string.jd, Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.cameraController.isFilterOn()) {
                    Toast.makeText(this.activity, R.string.je, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            EventTracker.trackClick("pic_cli_hdr");
            if (!CameraSettings.isHdrOn()) {
                hdrOn = true;
            }
            this.cameraController.setHdr(hdrOn);
            updateHdrButton(true);
        }
    }

    public void onTimerClick(View view) {
        EventTracker.trackClick("pic_cli_timer");
        // Cycles through the four delays and wraps: 0, 3, 5, 10, then 0 again, shown as "0s", "3s"
        // and so on.
        this.timerIndex = (this.timerIndex + 1) % TIMER_VALUES.length;
        CameraSettings.setTimerValue(TIMER_VALUES[this.timerIndex]);
        Message message = Message.obtain();
        message.what = MSG_SHOW_HINT;
        message.obj = TIMER_VALUES[this.timerIndex] + "s";
        this.uiHandler.sendMessage(message);
        updateTimerButton();
    }

    /**
     * A camera facing fixed by the launch extra (front or external) cannot be switched; otherwise
     * the switch waits for the fade mask.
     */
    public void onSwitchCameraClick(View v) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "clickedSwitchCamera");
        }
        if (isFrontCamera()) {
            Toast.makeText(this.activity, R.string.we, Toast.LENGTH_SHORT).show();
        } else if (isExternalCamera()) {
            Toast.makeText(this.activity, R.string.wd, Toast.LENGTH_SHORT).show();
        } else {
            runAfterFade(new Runnable() {
                @Override
                public void run() {
                    EventTracker.trackClick("pic_cli_front");
                    cameraController.switchCamera();
                }
            });
        }
    }

    public void updateGridButton(boolean showIndication) {
        if (this.cameraController.isGridOn()) {
            this.gridButton.setState(1);
            if (showIndication) {
                Message message = new Message();
                message.what = MSG_SHOW_HINT;
                message.obj = getString(R.string.cam_grid_on);
                this.uiHandler.sendMessage(message);
            }
        } else {
            this.gridButton.setState(0);
        }
    }

    /**
     * Toggles through the controller and then shows the grid hint only when the grid ends up on.
     */
    public void onGridClick(View view) {
        if (this.cameraController.isGridOn()) {
            this.cameraController.setGridEnabled(false);
        } else {
            this.cameraController.setGridEnabled(true);
        }
        updateGridButton(true);
    }

    public void updateTouchButton() {
        if (CameraSettings.isTouchCapture()) {
            this.touchButton.setState(1);
        } else {
            this.touchButton.setState(0);
        }
    }

    /**
     * The touch-to-capture hint is shown only when enabling.
     */
    public void onTouchClick(View view) {
        if (CameraSettings.isTouchCapture()) {
            CameraSettings.setTouchCapture(false);
        } else {
            CameraSettings.setTouchCapture(true);
            Message message = new Message();
            message.what = MSG_SHOW_HINT;
            message.obj = getString(R.string.t9);
            this.uiHandler.sendMessage(message);
        }
        updateTouchButton();
    }

    /**
     * In screen-light mode the flash buttons show light states and the screen brightness follows
     * the light flag; otherwise they show the flash mode, the top flash button is hidden while
     * recording or paused, and brightness goes back to the system.
     */
    public void refreshUi() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isScreenLightMode()) {
                    updateScreenLightButtons(CameraSettings.isLightOn());
                    setScreenBrightness(CameraSettings.isLightOn());
                } else {
                    updateFlashButtons(cameraController.getFlashMode());
                    if ((cameraController.isRecording() || cameraController.isRecordingPaused()) && topFlashButton != null) {
                        topFlashButton.setVisibility(View.GONE);
                    }
                    setScreenBrightness(false);
                }
            }
        });
    }

    /**
     * The same toggle closes the collage panel first, then the top panel, and only opens the top
     * panel when neither is showing.
     */
    private void onSettingsToggleClick(View view) {
        EventTracker.trackClick("pic_cli_switch");
        if (isCollagePanelShown()) {
            hideCollagePanel();
        } else if (isTopPanelVisible()) {
            hideTopPanel();
        } else {
            showTopPanel();
        }
    }

    public void openSettings() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "openSettings");
        }
        EventTracker.trackClick("pic_cli_ca_setting");
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, CameraSettingActivity.class));
            }
        });
    }

    public void openPipCamera() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, PipRealTimeCameraActivity.class));
            }
        });
    }

    /**
     * Locks portrait, keeps the screen on and requests full-screen, low-profile system UI on both
     * the window and the root view. getView() is used, so this can only run once the view exists,
     * as in onActivityCreated.
     */
    private void configureWindow() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "setWindowFlagsForCamera");
        }
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (this.secureCamera) {
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            this.activity.registerReceiver(this.screenOffReceiver, filter);
        }
        this.activity.getWindow().setAttributes(params);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The bitmap is cleared before the placeholder resource is set on the button.
     */
    public void clearGalleryIcon() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "updateGalleryIconToBlank");
                }
                galleryButton.setImageBitmap(null);
                galleryButton.setImageResource(R.drawable.gallery);
                galleryPreview.setImageResource(R.drawable.gallery);
            }
        });
    }

    /**
     * Null images are ignored; others are rotated and scaled to the gallery button's current size,
     * then shown with the drop-in animation.
     */
    public void setGalleryBitmapRotated(Bitmap galleryImage, int rotateDegrees) {
        if (galleryImage != null) {
            this.hasGalleryPhoto = true;
            setGalleryBitmap(ImageUtils.rotateAndScale(galleryImage, rotateDegrees, this.galleryButton.getWidth(),
                    this.galleryButton.getHeight(), true), true);
        }
    }

    /**
     * Animated updates slide the button's new image in from one button width above over 500 ms and
     * swap the preview image only when that ends; otherwise both change at once.
     */
    public void setGalleryBitmap(final Bitmap galleryImage, final boolean animate) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "updateGalleryIconToBitmap");
                }
                if (animate) {
                    Animation anim = new TranslateAnimation(0.0f, 0.0f, -galleryButton.getWidth(), 0.0f);
                    anim.setDuration(500L);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            galleryPreview.setImageBitmap(galleryImage);
                        }
                    });
                    galleryButton.setImageBitmap(galleryImage);
                    galleryButton.startAnimation(anim);
                } else {
                    galleryButton.setImageBitmap(galleryImage);
                    galleryPreview.setImageBitmap(galleryImage);
                }
            }
        });
    }

    /**
     * Reads the newest media in the save folder on a new background thread and makes a mini
     * thumbnail for an image or a video. The result is passed through setGalleryBitmap or
     * clearGalleryIcon, which move to the UI thread. Each call starts its own thread and nothing
     * orders them, so whichever finishes last sets the icon; an unreadable file gives a blank icon
     * even though hasGalleryPhoto is true.
     */
    public void loadGalleryThumbnail(final boolean animate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "updateGalleryIcon");
                }
                long start = System.currentTimeMillis();
                BitmapBean bitmapBean = ImageUtils.getLatestMedia(activity, CameraSettings.getSavePath());
                if (bitmapBean != null) {
                    hasGalleryPhoto = true;
                    if (MediaTypes.isImage(bitmapBean.mType)) {
                        bitmap = ThumbnailUtils.createImageThumbnail(bitmapBean.mPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(bitmapBean.mPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                } else {
                    hasGalleryPhoto = false;
                }
                if (bitmap != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CameraFragment", "set gallery button to thumbnail");
                    }
                    setGalleryBitmap(bitmap, animate);
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CameraFragment", "set gallery button to blank");
                    }
                    clearGalleryIcon();
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "time to update gallery icon: " + (System.currentTimeMillis() - start));
                }
            }
        }).start();
    }

    /**
     * Launches for another caller must return a result, so opening the gallery is refused there
     * with a toast.
     */
    public void onGalleryClick(View v) {
        if (isAnyCaptureIntent()) {
            Toast.makeText(this.activity, R.string.mv, Toast.LENGTH_SHORT).show();
        } else {
            ComponentName appComponent = new ComponentName("com.mini.ygy.photo.four", "com.talsabex.camera.image.PictureViewActivity");
            Intent intent = new Intent();
            intent.setComponent(appComponent);
            startActivity(intent);
            this.activity.overridePendingTransition(R.anim.a3, R.anim.a4);
            EventTracker.trackClick("pic_cli_lib");
        }
    }

    public void enableImageEffect() {
        ImageEffectManager.getInstance().enable();
    }

    public void disableImageEffect() {
        ImageEffectManager.getInstance().disable();
    }

    /**
     * The null check covers a save that happens before onActivityCreated has created the
     * controller.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onSaveInstanceState");
        }
        super.onSaveInstanceState(bundle);
        if (this.cameraController != null) {
            this.cameraController.saveInstanceState(bundle);
        }
    }

    public Handler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * Adds one item so the options menu is not empty.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.add("menu");
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The menu key only toggles the settings panels on the photo tab; false is always returned.
     */
    public boolean handleMenuOpen(int featureId, Menu menu) {
        if (isPhotoTabSelected()) {
            onSettingsToggleClick(null);
        }
        return false;
    }

    /**
     * Modes are tab tags: 1 photo, 0 video, 2 motion. Each branch sets which shutter controls show
     * and slides the previous mode's top bar out and this mode's bar in. oldMode is final so the
     * deferred layout listeners below can read it.
     */
    public void onModeChanged(final int oldMode, int mode) {
        if (mode == 1) {
            this.filterButton.setVisibility(View.VISIBLE);
            this.randomFilterButton.setVisibility(View.VISIBLE);
            this.shutterButton.setVisibility(View.VISIBLE);
            this.shutterBackground.setVisibility(View.VISIBLE);
            this.videoButton.setVisibility(View.GONE);
            this.motionButton.setVisibility(View.GONE);
            this.videoPauseButton.setVisibility(View.GONE);
            this.videoPauseBackground.setVisibility(View.GONE);
            this.motionShutterButton.setVisibility(View.GONE);
            this.motionShutterBackground.setVisibility(View.GONE);
            this.galleryFrame.setVisibility(View.VISIBLE);
            setPreviewVisible(true);
            if (this.stickerContainer != null) {
                this.stickerContainer.setVisibility(View.VISIBLE);
            }
            if (oldMode == 0) {
                animateTopBars(this.recordTopBar, this.topBar);
            } else if (oldMode == 2) {
                animateTopBars(this.motionTopBar, this.topBar);
            }
            hideHint();
        } else if (mode == 0) {
            // On devices that cannot filter video, the filter is cleared and the filter buttons
            // hidden when leaving photo mode.
            if (!DeviceUtils.supportsVideoFilter()) {
                resetFilterSelection();
                this.filterButton.setVisibility(View.GONE);
                this.randomFilterButton.setVisibility(View.GONE);
            }
            this.shutterButton.setVisibility(View.GONE);
            this.shutterBackground.setVisibility(View.GONE);
            this.videoButton.setVisibility(View.VISIBLE);
            this.motionButton.setVisibility(View.GONE);
            setPreviewVisible(false);
            if (this.stickerContainer != null) {
                this.stickerContainer.setVisibility(View.GONE);
            }
            // A newly inflated bar has no height until laid out, so its slide is deferred to the
            // first global layout, and the listener removes itself so it runs only once.
            if (this.recordTopBar == null) {
                this.recordTopStub.inflate();
                this.recordTopBar = getView().findViewById(R.id.xk);
                this.recordTimeIcon = getView().findViewById(R.id.xo);
                this.recordTimeText = getView().findViewById(R.id.xp);
                this.topHomeIcon = getView().findViewById(R.id.xl);
                this.topExtraIcon = getView().findViewById(R.id.xm);
                if (BadgeState.isExtraEnabled()) {
                    this.topExtraIcon.setVisibility(View.VISIBLE);
                }
                this.topFlashButton = getView().findViewById(R.id.xn);
                this.topSwitchCameraButton = getView().findViewById(R.id.xq);
                this.topSettingButton = getView().findViewById(R.id.xr);
                ViewTreeObserver.OnGlobalLayoutListener videoTopInflateListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recordTopBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        animateTopBars(oldMode == 1 ? topBar : motionTopBar, recordTopBar);
                    }
                };
                this.recordTopBar.getViewTreeObserver().addOnGlobalLayoutListener(videoTopInflateListener);
                updateTopBarTheme();
            } else {
                animateTopBars(oldMode == 1 ? this.topBar : this.motionTopBar, this.recordTopBar);
            }
            hideHint();
        } else if (mode == 2) {
            if (!DeviceUtils.supportsVideoFilter()) {
                resetFilterSelection();
                this.filterButton.setVisibility(View.GONE);
                this.randomFilterButton.setVisibility(View.GONE);
            }
            this.shutterButton.setVisibility(View.GONE);
            this.shutterBackground.setVisibility(View.GONE);
            this.videoButton.setVisibility(View.GONE);
            this.motionButton.setVisibility(View.VISIBLE);
            setPreviewVisible(false);
            if (this.stickerContainer != null) {
                this.stickerContainer.setVisibility(View.GONE);
            }
            // Same deferred-layout handling as the record bar; the progress bar gets its blue
            // drawable as soon as it exists.
            if (this.motionTopBar == null) {
                this.motionTopStub.inflate();
                this.motionTopBar = getView().findViewById(R.id.wx);
                this.motionBottomBar = getView().findViewById(R.id.wz);
                this.progressBar = getView().findViewById(R.id.wy);
                setProgressDrawable(R.drawable.motion_progress_blue_drawable);
                this.motionHomeIcon = getView().findViewById(R.id.x0);
                this.motionExtraIcon = getView().findViewById(R.id.x1);
                if (BadgeState.isExtraEnabled()) {
                    this.motionExtraIcon.setVisibility(View.VISIBLE);
                }
                this.motionFlashButton = getView().findViewById(R.id.x2);
                this.motionSwitchCameraButton = getView().findViewById(R.id.x3);
                this.motionSettingButton = getView().findViewById(R.id.x4);
                ViewTreeObserver.OnGlobalLayoutListener motionTopInflateListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        motionTopBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        animateTopBars(oldMode == 1 ? topBar : recordTopBar, motionTopBar);
                    }
                };
                this.motionTopBar.getViewTreeObserver().addOnGlobalLayoutListener(motionTopInflateListener);
                updateMotionTopBarTheme();
            } else {
                animateTopBars(oldMode == 1 ? this.topBar : this.recordTopBar, this.motionTopBar);
            }
        }
        refreshUi();
    }

    /**
     * Requires the record top bar to be inflated. The flash image order matches the states used by
     * updateFlashButtons and updateScreenLightButtons.
     */
    public void updateTopBarTheme() {
        this.recordTopBar.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_bg));
        this.recordTimeIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_record_time_icon));
        this.recordTimeText.setTextColor(getColorCompat(R.color.main_top_text_color, R.color.default_color));
        this.topHomeIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_homepage_icon));
        this.topHomeIcon.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.topFlashButton.overrideImageIds(new int[]{R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto, R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on});
        this.topFlashButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.topSwitchCameraButton.setImageDrawable(getDrawableCompat(R.drawable.camera_swtich_camera));
        this.topSwitchCameraButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.topSettingButton.setImageDrawable(getDrawableCompat(R.drawable.main_top_setting));
        this.topSettingButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
    }

    public void updateMotionTopBarTheme() {
        this.motionBottomBar.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_bg));
        this.motionHomeIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_homepage_icon));
        this.motionHomeIcon.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.motionFlashButton.overrideImageIds(new int[]{R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto, R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on});
        this.motionFlashButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.motionSwitchCameraButton.setImageDrawable(getDrawableCompat(R.drawable.camera_swtich_camera));
        this.motionSwitchCameraButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.motionSettingButton.setImageDrawable(getDrawableCompat(R.drawable.main_top_setting));
        this.motionSettingButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
    }

    public boolean isShutterPressed() {
        return this.shutterButton.isPressed();
    }

    /**
     * For 3723500 ms: 3723 s, h = 1, m = 3723 / 60 % 60 = 2, s = 3, shown as "01:02:03". Hours do
     * not wrap, and nothing is drawn before the record bar is inflated.
     */
    public void updateRecordTime(final long elapsedMillis) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordTimeText != null) {
                    long h = elapsedMillis / 1000L / 60L / 60L;
                    long m = elapsedMillis / 1000L / 60L % 60L;
                    long s = elapsedMillis / 1000L % 60L;
                    recordTimeText.setText(String.format("%02d:%02d:%02d", h, m, s));
                }
            }
        });
    }

    public void updateRecordProgress(final int progress) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    /**
     * Zero hides the text; any other value shows it. The same TextView also carries hint text and
     * the handler countdown.
     */
    public void updateCountdown(final int countdownInSecond) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countdownInSecond == 0) {
                    countdownText.setVisibility(View.GONE);
                } else {
                    if (countdownText.getVisibility() != View.VISIBLE) {
                        countdownText.setVisibility(View.VISIBLE);
                    }
                    countdownText.setText("" + countdownInSecond);
                }
            }
        });
    }

    /**
     * Does nothing for the current position or before the adapter exists. Position maps to
     * controller filter id by the header layout: with the store in the header, position 0 is none
     * (-1) and position p is p - 1; otherwise position 1 is none and p is p - 2, so position 5
     * gives setFilter(3).
     */
    public void selectFilter(int position) {
        if (this.currentFilterIndex != position && this.filterAdapter != null) {
            this.filterAdapter.selectPosition(position);
            this.currentFilterIndex = position;
            // Read after the index changes, so the name matches the new position.
            this.currentFilterName = getCurrentFilterName();
            // the filter list starts with extra entries before the first real filter
            if (PrefUtils.isFilterStoreInHeader()) {
                if (position == 0) {
                    this.cameraController.setFilter(-1);
                } else {
                    this.cameraController.setFilter(position - 1);
                }
            } else if (position == 1) {
                this.cameraController.setFilter(-1);
            } else {
                this.cameraController.setFilter(position - 2);
            }
            updateFilterButton();
            this.filterListView.setSelection(this.currentFilterIndex);
            this.filterAdapter.notifyDataSetChanged();
            Message message = Message.obtain();
            message.what = MSG_SHOW_HINT;
            message.obj = this.currentFilterName;
            this.uiHandler.sendMessage(message);
        }
    }

    /**
     * Same as selectFilter, but the caller chooses the offset with newStyle, the adapter updates
     * through the clicked view instead of notifyDataSetChanged, and there is no adapter null
     * check.
     */
    public void selectFilterWithView(int position, View targetView, boolean newStyle) {
        if (this.currentFilterIndex != position) {
            this.filterAdapter.selectPositionWithView(position, targetView);
            this.currentFilterIndex = position;
            this.currentFilterName = getCurrentFilterName();
            if (newStyle) {
                if (position == 0) {
                    this.cameraController.setFilter(-1);
                } else {
                    this.cameraController.setFilter(position - 1);
                }
            } else if (position == 1) {
                this.cameraController.setFilter(-1);
            } else {
                this.cameraController.setFilter(position - 2);
            }
            updateFilterButton();
            this.filterListView.setSelection(this.currentFilterIndex);
            Message message = Message.obtain();
            message.what = MSG_SHOW_HINT;
            message.obj = this.currentFilterName;
            this.uiHandler.sendMessage(message);
        }
    }

    /**
     * Moves the selection back to the no-filter slot and sets the filter icon to its off image,
     * with or without the badge.
     */
    public void resetFilterSelection() {
        if (PrefUtils.isFilterStoreInHeader()) {
            this.currentFilterIndex = 0;
        } else {
            this.currentFilterIndex = 1;
        }
        if (this.filterAdapter != null) {
            this.filterAdapter.selectPosition(this.currentFilterIndex);
            this.filterListView.setSelection(this.currentFilterIndex);
            this.filterAdapter.notifyDataSetChanged();
        }
        this.currentFilterName = FILTER_NONE;
        if (this.showNewFilterBadge) {
            this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_off_new));
        } else {
            this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_off_normal));
        }
    }

    public void updateFilterButton() {
        if (this.cameraController.isFilterOn()) {
            if (this.showNewFilterBadge) {
                this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_on_new));
            } else {
                this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_on_normal));
            }
        } else if (this.showNewFilterBadge) {
            this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_off_new));
        } else {
            this.filterButton.setImageDrawable(getDrawableCompat(R.drawable.main_filter_off_normal));
        }
    }

    /**
     * Looks the name up by position, so it is valid only while currentFilterIndex is within the
     * adapter's range.
     */
    public String getCurrentFilterName() {
        return this.filterAdapter != null ? this.filterAdapter.getFilter(this.currentFilterIndex).getName() : FILTER_NONE;
    }

    public String getFilterNameAt(int position) {
        return this.filterAdapter != null ? this.filterAdapter.getFilter(position).getName() : FILTER_NONE;
    }

    public void updateZoomBar(final float percent) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zoomBar != null) {
                    zoomBar.updateOffsetByPercent(percent);
                }
            }
        });
    }

    /**
     * Recording start: in video mode the stop icon, pause control and, if the device allows
     * snapshots, the photo-while-recording shutter appear. Top bar controls, the motion bottom bar
     * and gallery hide, the progress bar shows in blue, and filter buttons hide on devices that
     * filter video (elsewhere onModeChanged already hid them). Recording stop reverses this, with
     * the extra icon only when enabled.
     */
    public void setRecordingUi(boolean isRecording) {
        if (isRecording) {
            if (this.cameraController.isVideoMode()) {
                this.videoButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_stop_selector));
                if (this.videoPauseButton != null) {
                    this.videoPauseButton.setVisibility(View.VISIBLE);
                    this.videoPauseButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_pause));
                }
                if (this.videoPauseBackground != null) {
                    this.videoPauseBackground.setVisibility(View.VISIBLE);
                }
                if (this.motionShutterButton != null && !DeviceUtils.isVideoSnapshotDisabled()) {
                    this.motionShutterButton.setVisibility(View.VISIBLE);
                    if (this.motionShutterBackground != null) {
                        this.motionShutterBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (this.topFlashButton != null) {
                this.topFlashButton.setVisibility(View.GONE);
            }
            if (this.topSwitchCameraButton != null) {
                this.topSwitchCameraButton.setVisibility(View.GONE);
            }
            if (this.topHomeIcon != null) {
                this.topHomeIcon.setVisibility(View.GONE);
            }
            if (this.topExtraIcon != null) {
                this.topExtraIcon.setVisibility(View.GONE);
            }
            if (this.topSettingButton != null) {
                this.topSettingButton.setVisibility(View.GONE);
            }
            if (this.motionBottomBar != null) {
                this.motionBottomBar.setVisibility(View.GONE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
                setProgressDrawable(R.drawable.motion_progress_blue_drawable);
            }
            if (this.galleryFrame != null) {
                this.galleryFrame.setVisibility(View.GONE);
            }
            if (DeviceUtils.supportsVideoFilter()) {
                this.filterButton.setVisibility(View.GONE);
                this.randomFilterButton.setVisibility(View.GONE);
            }
        } else {
            if (this.cameraController.isVideoMode()) {
                this.videoButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_selector));
                if (this.videoPauseButton != null) {
                    this.videoPauseButton.setVisibility(View.GONE);
                }
                if (this.videoPauseBackground != null) {
                    this.videoPauseBackground.setVisibility(View.GONE);
                }
                if (this.motionShutterButton != null) {
                    this.motionShutterButton.setVisibility(View.GONE);
                }
                if (this.motionShutterBackground != null) {
                    this.motionShutterBackground.setVisibility(View.GONE);
                }
            }
            if (this.topFlashButton != null) {
                this.topFlashButton.setVisibility(View.VISIBLE);
            }
            if (this.topSwitchCameraButton != null) {
                this.topSwitchCameraButton.setVisibility(View.VISIBLE);
            }
            if (this.topHomeIcon != null) {
                this.topHomeIcon.setVisibility(View.VISIBLE);
            }
            if (this.topExtraIcon != null && BadgeState.isExtraEnabled()) {
                this.topExtraIcon.setVisibility(View.VISIBLE);
            }
            if (this.topSettingButton != null) {
                this.topSettingButton.setVisibility(View.VISIBLE);
            }
            if (this.motionBottomBar != null) {
                this.motionBottomBar.setVisibility(View.VISIBLE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            if (this.galleryFrame != null) {
                this.galleryFrame.setVisibility(View.VISIBLE);
            }
            if (DeviceUtils.supportsVideoFilter()) {
                this.filterButton.setVisibility(View.VISIBLE);
                this.randomFilterButton.setVisibility(View.VISIBLE);
                if (AdSwitch.isEnabled() && PrefUtils.getAdShowCount() <= 0) {
                }
            }
            if (this.cameraController.isMotionMode()) {
                this.motionButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_dynamic_normal));
            }
        }
    }

    /**
     * Only video mode has a pause button; while paused it shows the resume image.
     */
    public void updatePauseButton(boolean isPaused) {
        if (this.cameraController.isVideoMode()) {
            if (isPaused) {
                this.videoPauseButton.setImageDrawable(getDrawableCompat(R.drawable.main_bottom_start_normal));
            } else {
                this.videoPauseButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_pause));
            }
        }
    }

    /**
     * A running top bar animation is ended first, so positions are final before getY is read. The
     * outgoing bar slides up by its height in 200 ms only when it sits at y 0, else it is simply
     * parked above. The incoming bar slides down in 100 ms only from exactly -height, else it
     * snaps to 0. For a 120 px bar: 0 to -120 out, -120 to 0 in, played in that order.
     */
    private void animateTopBars(View outView, View inView) {
        if (outView != null && inView != null) {
            if (this.topBarAnimator != null && this.topBarAnimator.isRunning()) {
                this.topBarAnimator.end();
                this.topBarAnimator = null;
            }
            List<Animator> animators = new ArrayList<>(2);
            if (outView.getHeight() > 0 && outView.getY() == 0.0f) {
                ObjectAnimator outAnim = ObjectAnimator.ofFloat(outView, "y", outView.getY(), outView.getY() - outView.getHeight());
                outAnim.setDuration(200L);
                animators.add(outAnim);
            } else if (outView.getHeight() > 0) {
                outView.setY(-outView.getHeight());
            }
            if (inView.getHeight() > 0 && inView.getY() == -inView.getHeight()) {
                ObjectAnimator inAnim = ObjectAnimator.ofFloat(inView, "y", inView.getY(), inView.getY() + inView.getHeight());
                inAnim.setDuration(100L);
                animators.add(inAnim);
            } else {
                inView.setY(0.0f);
            }
            if (animators.size() > 0) {
                this.topBarAnimator = new AnimatorSet();
                this.topBarAnimator.playSequentially(animators);
                this.topBarAnimator.start();
            }
        }
    }

    /**
     * Both slides move relative to the view's current y, so they assume the view is at its resting
     * position when the animator is built.
     */
    private ObjectAnimator slideOutAnimator(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "y", target.getY(), target.getY() - target.getHeight());
        animator.setDuration(200L);
        return animator;
    }

    private ObjectAnimator slideInAnimator(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "y", target.getY(), target.getY() + target.getHeight());
        animator.setDuration(100L);
        return animator;
    }

    /**
     * Slides filterPanel up by its height and clears panelAnimating at the end. When the panel is
     * still at y 0 right after inflation, the slide is deferred to the next global layout so
     * getHeight has been measured.
     */
    private void hidePanelAnimated() {
        if (this.filterPanel.getY() == 0.0f) {
            this.filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    filterPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(filterPanel, "y",
                            filterPanel.getY(), filterPanel.getY() - filterPanel.getHeight());
                    animator.setDuration(200L);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            panelAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                }
            });
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.filterPanel, "y",
                    this.filterPanel.getY(), this.filterPanel.getY() - this.filterPanel.getHeight());
            animator.setDuration(200L);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    panelAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Same edge-inclusive test as isTouchInside but with no null or visibility check, so
     * filterCloseButton must already exist.
     */
    private boolean isTouchOnFilterCloseButton(MotionEvent event) {
        int[] loc = new int[2];
        this.filterCloseButton.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        return !(event.getX() < left) && !(event.getX() > left + this.filterCloseButton.getWidth()) && !(event.getY() < top)
                && !(event.getY() > top + this.filterCloseButton.getHeight());
    }

    /**
     * filterPanelOpen is checked first; it can only be true after initFilterPanel has created the
     * close button.
     */
    public boolean shouldHandleSwipe(MotionEvent event) {
        return this.filterPanelOpen && event.getAction() == MotionEvent.ACTION_MOVE && isTouchOnFilterCloseButton(event);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out and it finishes the activity.
     * show() is wrapped because it can throw when the window is already gone.
     */
    public void showExitDialog() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
                dlg.setCancelable(false).setMessage(R.string.cam_error_exit)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
                try {
                    dlg.show();
                } catch (Throwable e) {
                    DebugLog.error("CameraFragment", "", e);
                }
            }
        });
    }

    public boolean isZoomTouching() {
        return this.zoomBar != null && this.zoomBar.isTouch();
    }

    /**
     * Reloads the filter list and finds the saved name again, defaulting to the no-filter slot
     * when it is gone. Non-header example: name found at 4 gives setFilter(2); not found keeps
     * index 1, resets the name and sends -1. Finally, whichever object owns the new-mark is
     * refreshed when its state disagrees with the badge.
     */
    private void refreshFilterList() {
        if (this.filterAdapter != null) {
            ArrayList<FilterConstants> filters = FilterPresets.getFilters(this.activity);
            this.filterAdapter.setFilters(filters);
            int i;
            if (PrefUtils.isFilterStoreInHeader()) {
                this.currentFilterIndex = 0;
                i = 0;
            } else {
                this.currentFilterIndex = 1;
                i = 0;
            }
            for (; i < filters.size(); i++) {
                if (filters.get(i).getName().equals(this.currentFilterName)) {
                    this.currentFilterIndex = i;
                    break;
                }
            }
            if (PrefUtils.isFilterStoreInHeader()) {
                if (this.currentFilterIndex == 0) {
                    this.currentFilterName = FILTER_NONE;
                    this.cameraController.setFilter(-1);
                }
                this.filterAdapter.selectPosition(this.currentFilterIndex);
                this.cameraController.setFilter(this.currentFilterIndex - 1);
            } else {
                if (this.currentFilterIndex == 1) {
                    this.currentFilterName = FILTER_NONE;
                    this.cameraController.setFilter(-1);
                }
                this.filterAdapter.selectPosition(this.currentFilterIndex);
                this.cameraController.setFilter(this.currentFilterIndex - 2);
            }
            updateFilterButton();
            this.filterListView.setSelection(this.currentFilterIndex);
            if (PrefUtils.isFilterStoreInHeader()) {
                if (this.filterStoreManager.hasNewMark() != this.showNewFilterBadge) {
                    this.filterStoreManager.refreshNewMark();
                }
            } else if (this.filterAdapter.hasNewMark() != this.showNewFilterBadge) {
                this.filterAdapter.refreshNewMark();
            }
            this.filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An OK edit result is passed straight through to this activity's caller; a filter picker
     * result is applied even when not OK, as long as data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_EDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            this.activity.setResult(resultCode, data);
            this.activity.finish();
        } else if (requestCode == RC_FILTER_PICKER && data != null) {
            setFilterNameAndRefresh(data.getStringExtra("extra_name"));
        }
    }

    /**
     * Empty names are ignored. A video or motion session on a device that cannot filter video
     * switches to photo first. Before the controller exists only the name is stored, and onStart
     * picks it up.
     */
    public void setFilterNameAndRefresh(String newFilterName) {
        if (!TextUtils.isEmpty(newFilterName)) {
            if (this.cameraController != null) {
                if (this.cameraController.isVideoOrMotionMode() && !DeviceUtils.supportsVideoFilter()) {
                    selectPhotoTab();
                }
                this.currentFilterName = newFilterName;
                initFilterPanel();
                refreshFilterList();
            } else {
                this.currentFilterName = newFilterName;
            }
        }
    }

    private View getStickBarView() {
        if (this.stickBarView == null) {
            initStickBar();
        }
        return this.stickBarView;
    }

    /**
     * The stub is inflated, the canvas and fragment wired in, and init() is called last, after all
     * wiring. The close button also clears the selection bounds on the canvas.
     */
    private void initStickBar() {
        this.stickerStub.inflate();
        this.stickBarView = getView().findViewById(R.id.afn);
        this.stickBarView.setCanvasEditEmojiView(this.emojiCanvasView);
        this.emojiCanvasView.setCameraFragment(this);
        this.stickBarView.setContentView(this.cameraRoot);
        this.stickBarView.setCameraFragment(this);
        this.stickerCloseButton = getView().findViewById(R.id.afo);
        this.stickerCloseButton.setImageDrawable(getDrawableCompat(R.drawable.main_bottom_filter_layout_close));
        this.stickerCloseButton.setBackgroundDrawable(getDrawableCompat(R.drawable.photosticker_layout_close_bg_selector));
        this.stickerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickerPanel(false);
                if (emojiCanvasView != null) {
                    emojiCanvasView.clearBound();
                }
            }
        });
        this.stickBarView.init();
    }

    /**
     * Runs once; filterPanel doubles as the inflated flag. The index starts at the no-filter slot
     * for the current layout, and getActivity must be a CustomThemeActivity for the store manager.
     * The list is set up last, after the close button exists.
     */
    public void initFilterPanel() {
        if (this.filterPanel == null) {
            this.filterStoreManager = new FilterStoreManager((CustomThemeActivity) getActivity(), 1);
            if (PrefUtils.isFilterStoreInHeader()) {
                this.currentFilterIndex = 0;
            } else {
                this.currentFilterIndex = 1;
            }
            this.filterLayoutStub.inflate();
            this.filterPanel = getView().findViewById(R.id.afl);
            this.filterListView = getView().findViewById(R.id.a0k);
            if (PrefUtils.isFilterStoreInHeader()) {
                RelativeLayout layout = this.filterPanel.findViewById(R.id.zu);
                this.filterStoreManager.attach(layout, this.filterListView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreNavigator.openFilterStoreFrom(activity, RC_FILTER_PICKER, 1, StoreNavigator.Entrance.CAMERA);
                        filterStoreManager.clearNewMark();
                        showNewFilterBadge = false;
                        updateFilterButton();
                        EventTracker.trackCustomWithValue("custom_cli_fstore_d", "1");
                        EventTracker.trackStat("click_fstore", "-1", 1);
                        EventTracker.trackCustom("custom_click_main_fstore");
                    }
                });
            }
            this.filterCloseButton = getView().findViewById(R.id.afm);
            this.filterCloseButton.setImageDrawable(getDrawableCompat(R.drawable.main_bottom_filter_layout_close));
            this.filterCloseButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_bottom_filter_layout_close_bg_selector));
            this.filterCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterPanel(false);
                }
            });
            setupFilterList();
        }
    }

    /**
     * Header slots are excluded from the count. With 12 items and two slots there are 10
     * candidates; a pick equal to the current position is rerolled once, so a repeat is still
     * possible. With no real filters the store dialog opens instead. Until the dialog has been
     * shown, every fifth successful pick shows it and marks it shown.
     */
    private void pickRandomFilter() {
        initFilterPanel();
        int offset;
        if (PrefUtils.isFilterStoreInHeader()) {
            offset = 1;
        } else {
            offset = 2;
        }
        int count = this.filterAdapter.getCount() - offset;
        if (count <= 0) {
            showFilterStoreDialog();
        } else {
            if (this.randomFilterPicker == null) {
                this.randomFilterPicker = new RandomFilterPicker();
            }
            int randomIndex = this.randomFilterPicker.nextIndex(count);
            if (count > 1 && randomIndex + offset == this.currentFilterIndex) {
                randomIndex = this.randomFilterPicker.nextIndex(count);
            }
            FilterConstants filter = this.filterAdapter.getFilter(randomIndex + offset);
            if (filter.getType() == FilterConstants.TYPE_DOWNLOADED && !new File(filter.getFilePath()).exists()) {
                StoreNavigator.openFilterStore(this.activity, RC_FILTER_PICKER, 1);
            } else {
                selectFilter(offset + randomIndex);
                if (!PrefUtils.isFilterStoreDialogShown()) {
                    this.randomFilterCount++;
                    if (this.randomFilterCount >= 5) {
                        this.randomFilterCount = 0;
                        showFilterStoreDialog();
                        PrefUtils.setFilterStoreDialogShown(true);
                    }
                }
            }
        }
    }

    /**
     * Stops at the no-filter slot, so swiping back never lands on the store entry.
     */
    private void selectPreviousFilter() {
        initFilterPanel();
        if (PrefUtils.isFilterStoreInHeader()) {
            if (this.currentFilterIndex > 0) {
                selectFilter(this.currentFilterIndex - 1);
            }
        } else if (this.currentFilterIndex > 1) {
            selectFilter(this.currentFilterIndex - 1);
        }
    }

    /**
     * Stops at the last adapter position; the panel is inflated first so the adapter exists.
     */
    private void selectNextFilter() {
        initFilterPanel();
        int count = this.filterAdapter.getCount();
        if (this.currentFilterIndex < count - 1) {
            selectFilter(this.currentFilterIndex + 1);
        }
    }

    /**
     * "Go" opens the store and clears the new-mark on whichever object owns it in the current
     * layout, then drops the badge.
     */
    private void showFilterStoreDialog() {
        new AlertDialog.Builder(this.activity).setTitle(R.string.sd)
                .setMessage(R.string.cam_filter_store_prompt)
                .setNegativeButton(R.string.cam_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.cam_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreNavigator.openFilterStoreFrom(activity, RC_FILTER_PICKER, 1, StoreNavigator.Entrance.CAMERA_DIALOG);
                        if (PrefUtils.isFilterStoreInHeader()) {
                            filterStoreManager.clearNewMark();
                        } else {
                            filterAdapter.clearNewMark(null);
                        }
                        showNewFilterBadge = false;
                        updateFilterButton();
                        EventTracker.trackStat("click_fstore", "-1", 3);
                        EventTracker.trackCustom("custom_click_enter_filter_store");
                    }
                }).show();
    }

    /**
     * The null check is defensive; the button is found during onActivityCreated.
     */
    public void updateVignetteButton(boolean showIndication) {
        if (this.vignetteButton != null) {
            if (this.cameraController.isVignetteOn()) {
                this.vignetteButton.setState(1);
                if (showIndication) {
                    Message message = new Message();
                    message.what = MSG_SHOW_HINT;
                    message.obj = getString(R.string.tr);
                    this.uiHandler.sendMessage(message);
                }
            } else {
                this.vignetteButton.setState(0);
            }
        }
    }

    public void onVignetteClick(View v) {
        this.cameraController.toggleVignette();
        EventTracker.trackClick("pic_cli_vignette");
    }

    public void onCollageClick(View v) {
        if (isCollagePanelShown()) {
            hideCollagePanel();
        } else {
            EventTracker.trackClick("pic_cli_collage");
            showCollagePanel();
        }
    }

    /**
     * The external camera does not offer beauty mode; otherwise the tap toggles between beauty and
     * photo mode after the fade.
     */
    public void onBeautyClick(View v) {
        if (isExternalCamera()) {
            Toast.makeText(this.activity, R.string.wd, Toast.LENGTH_SHORT).show();
        } else if (this.cameraController.isBeautyMode()) {
            runAfterFade(new Runnable() {
                @Override
                public void run() {
                    cameraController.switchToPhotoMode();
                }
            });
        } else {
            runAfterFade(new Runnable() {
                @Override
                public void run() {
                    cameraController.switchToBeautyMode();
                    EventTracker.trackClick("pic_switch_beauty");
                }
            });
        }
    }

    /**
     * Cycles the collage delay 0, 2, 4, 0; any other stored value goes to 2. updateDelayButton
     * maps 2 to state 1, 4 to state 2 and everything else to 0, matching the off, 2s, 4s images.
     */
    public void onDelayClick(View v) {
        if (PrefUtils.getCollageDelay() == 2) {
            PrefUtils.setCollageDelay(4);
        } else if (PrefUtils.getCollageDelay() == 4) {
            PrefUtils.setCollageDelay(0);
        } else {
            PrefUtils.setCollageDelay(2);
        }
        updateDelayButton();
        EventTracker.trackClick("pic_cli_cl_delay");
    }

    public void updateDelayButton() {
        int delay = PrefUtils.getCollageDelay();
        if (delay == 2) {
            this.delayButton.setState(1);
        } else if (delay == 4) {
            this.delayButton.setState(2);
        } else {
            this.delayButton.setState(0);
        }
    }

    public void onMirrorClick(View v) {
        PrefUtils.setCollageSwitchOn(!PrefUtils.isCollageSwitchOn());
        updateMirrorButton();
    }

    public void updateMirrorButton() {
        if (PrefUtils.isCollageSwitchOn()) {
            this.collageSwitchButton.setState(1);
        } else {
            this.collageSwitchButton.setState(0);
        }
    }

    public void updateBeautyButton() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isBeautyMode()) {
                    beautyButton.setState(1);
                } else {
                    beautyButton.setState(0);
                }
            }
        });
    }

    /**
     * Collage index 0 draws no current-cell highlight; the preview layout is then recomputed so
     * the masks follow the collage aspect ratio.
     */
    public void updateCollage() {
        if (this.collageView != null) {
            this.collageView.setCollage(this.cameraController.getCollageManager().getCurrentCollage(), this.cameraController.getCollageManager());
            if (this.cameraController.getCollageManager().getCurrentIndex() == 0) {
                this.collageView.setDrawCurrent(false);
            } else {
                this.collageView.setDrawCurrent(true);
            }
            this.collageView.postInvalidate();
        }
        updatePreviewLayout();
    }

    /**
     * The top panel is closed first since both share the toggle icon. The panel inflates once;
     * touching its background or picking a layout closes it, and only non-zero layouts are
     * tracked. Ratio views are found here, which updateRatioIcons needs.
     */
    private void showCollagePanel() {
        if (isTopPanelVisible()) {
            hideTopPanel();
        }
        if (this.collagePanel == null) {
            this.collageStub.inflate();
            this.collagePanel = getView().findViewById(R.id.ke);
            this.collageContent = this.collagePanel.findViewById(R.id.afd);
            this.collageContent.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_bg));
            this.collagePanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideCollagePanel();
                    return true;
                }
            });
            this.collageList = getView().findViewById(R.id.afe);
            this.cameraController.getCollageManager().fillCollageList(this.collageList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollageView clicked = (CollageView) v;
                    cameraController.selectCollage(clicked.getCollage().getId());
                    if (clicked.getCollage().getId() != 0) {
                        EventTracker.trackClick("pic_select_collage");
                    }
                    hideCollagePanel();
                }
            });
            this.delayButton = getView().findViewById(R.id.afj);
            this.delayButton.overrideImageIds(new int[]{R.drawable.collage_delay_off, R.drawable.collage_delay_2s, R.drawable.collage_delay_4s});
            this.delayButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
            this.collageSwitchButton = getView().findViewById(R.id.afk);
            this.collageSwitchButton.overrideImageIds(new int[]{R.drawable.collage_switch_off, R.drawable.collage_switch_on});
            this.collageSwitchButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
            this.ratioMainIcon = getView().findViewById(R.id.aff);
            this.ratioSquareIcon = getView().findViewById(R.id.afg);
            this.ratioThreeFourIcon = getView().findViewById(R.id.afi);
            this.ratioOtherView = getView().findViewById(R.id.afh);
            updateDelayButton();
            updateMirrorButton();
        }
        this.collagePanel.setVisibility(View.VISIBLE);
        this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_close));
        updateRatioIcons();
    }

    private void hideCollagePanel() {
        if (this.collagePanel != null) {
            this.collagePanel.setVisibility(View.GONE);
            this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_open));
        }
    }

    private boolean isCollagePanelShown() {
        return this.collagePanel != null && this.collagePanel.getVisibility() == View.VISIBLE;
    }

    public boolean isSecureCamera() {
        return this.secureCamera;
    }

    public void onTiltShiftClick(View v) {
        this.cameraController.toggleTiltShift();
    }

    /**
     * States follow the tilt-shift images: 0 off, 1 radial, 2 linear.
     */
    public void updateTiltShiftButton(boolean showIndication) {
        if (this.cameraController.isTiltShiftRadial()) {
            this.tiltShiftButton.setState(1);
            if (showIndication) {
                Message message = new Message();
                message.what = MSG_SHOW_HINT;
                message.obj = getString(R.string.cam_tiltshift_radial);
                this.uiHandler.sendMessage(message);
            }
        } else if (this.cameraController.isTiltShiftLinear()) {
            this.tiltShiftButton.setState(2);
            if (showIndication) {
                Message message = new Message();
                message.what = MSG_SHOW_HINT;
                message.obj = getString(R.string.cam_tiltshift_linear);
                this.uiHandler.sendMessage(message);
            }
        } else {
            this.tiltShiftButton.setState(0);
        }
    }

    /**
     * Runs onDone only once the fade mask is opaque. Cancelling a running fade-out also delivers
     * its end callback, leaving the mask GONE at alpha 0. A running fade-in has its listeners
     * replaced, so only the newest onDone runs. An already opaque visible mask runs onDone at
     * once; otherwise a 300 ms fade from 0 to 1 runs first.
     */
    public void runAfterFade(final Runnable onDone) {
        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
        }
        if (this.fadeInAnimator != null && this.fadeInAnimator.isRunning()) {
            this.fadeInAnimator.removeAllListeners();
            this.fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onDone != null) {
                        onDone.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else if (this.fadeMask.getVisibility() == View.VISIBLE && this.fadeMask.getAlpha() == 1.0f) {
            if (onDone != null) {
                onDone.run();
            }
        } else {
            this.fadeMask.setVisibility(View.VISIBLE);
            this.fadeInAnimator = ObjectAnimator.ofFloat(this.fadeMask, "alpha", 0.0f, 1.0f);
            this.fadeInAnimator.setDuration(300L);
            this.fadeInAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onDone != null) {
                        onDone.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            this.fadeInAnimator.start();
        }
    }

    /**
     * end() on a running fade-in delivers its end callback, so any action queued by runAfterFade
     * runs here. The mask is then forced opaque and visible.
     */
    public void cancelFade() {
        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
        }
        if (this.fadeInAnimator != null && this.fadeInAnimator.isRunning()) {
            this.fadeInAnimator.end();
        }
        this.fadeMask.setAlpha(1.0f);
        this.fadeMask.setVisibility(View.VISIBLE);
    }

    /**
     * Only acts when the mask is visible. cancel() on a running fade-in still calls its end
     * listener, so a queued runAfterFade action runs at that point. An already running fade-out is
     * left alone; when one finishes the mask ends transparent and GONE.
     */
    public void fadeOutMask() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fadeMask.getVisibility() == View.VISIBLE) {
                    if (fadeInAnimator != null) {
                        fadeInAnimator.cancel();
                    }
                    if (fadeOutAnimator == null || !fadeOutAnimator.isRunning()) {
                        fadeOutAnimator = ObjectAnimator.ofFloat(fadeMask, "alpha", 1.0f, 0.0f);
                        fadeOutAnimator.setDuration(300L);
                        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fadeMask.setAlpha(0.0f);
                                fadeMask.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        fadeOutAnimator.start();
                    }
                }
            }
        });
    }

    /**
     * The accent colour tints the selected tab text and indicator and the shutter, motion shutter
     * and pause images.
     */
    @Override
    public void applyThemeColors() {
        super.applyThemeColors();
        int accentColor = getThemeAccent();
        getThemeColor();
        this.modeTabLayout.setTabSelectedTextColor(accentColor);
        this.modeTabLayout.setSelectedIndicatorColor(accentColor);
        this.shutterBackground.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        this.motionShutterBackground.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        this.videoPauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Each overrideImageIds array fixes which image every setState index shows, so its order must
     * match the state values used elsewhere. Parts inflated later are themed only if present;
     * their inflation paths call updateTopBarTheme or updateMotionTopBarTheme themselves. The
     * video button image reflects whether recording or paused recording is active.
     */
    @Override
    public void applyThemeDrawables() {
        super.applyThemeDrawables();
        this.cameraRoot.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_bg, R.drawable.primary_color));
        this.homeButton.setImageDrawable(getDrawableCompat(R.drawable.main_top_homepage_icon));
        this.homeButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.flashButton.overrideImageIds(new int[]{R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto, R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on});
        this.flashButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.collageView.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.timerButton.overrideImageIds(new int[]{R.drawable.main_top_delay_off, R.drawable.main_top_delay_3s, R.drawable.main_top_delay_5s, R.drawable.main_top_delay_10s});
        this.timerButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.beautyButton.overrideImageIds(new int[]{R.drawable.main_top_beauty_off, R.drawable.main_top_beauty_on});
        this.beautyButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.switchCameraButton.setImageDrawable(getDrawableCompat(R.drawable.camera_swtich_camera));
        this.switchCameraButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        if (this.topPanel.getVisibility() == View.VISIBLE) {
            this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_close));
        } else {
            this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_open));
        }
        this.vignetteButton.overrideImageIds(new int[]{R.drawable.main_top_vignette_off, R.drawable.main_top_vignette_on});
        this.vignetteButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.tiltShiftButton.overrideImageIds(new int[]{R.drawable.main_top_tiltshift_off, R.drawable.main_top_tiltshift_radial, R.drawable.main_top_tiltshift_linear});
        this.tiltShiftButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.gridButton.overrideImageIds(new int[]{R.drawable.main_top_grid_off, R.drawable.main_top_grid_on});
        this.gridButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.touchButton.overrideImageIds(new int[]{R.drawable.main_top_touch_off, R.drawable.main_top_touch_on});
        this.touchButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.hdrButton.overrideImageIds(new int[]{R.drawable.main_top_hdr_off, R.drawable.main_top_hdr_on});
        this.hdrButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        this.settingButton.setImageDrawable(getDrawableCompat(R.drawable.main_top_setting));
        this.settingButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        if (this.delayButton != null) {
            this.delayButton.overrideImageIds(new int[]{R.drawable.collage_delay_off, R.drawable.collage_delay_2s, R.drawable.collage_delay_4s});
            this.delayButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        }
        if (this.collageSwitchButton != null) {
            this.collageSwitchButton.overrideImageIds(new int[]{R.drawable.collage_switch_off, R.drawable.collage_switch_on});
            this.collageSwitchButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_icon_bg_selector));
        }
        if (this.collagePanel != null) {
            updateRatioIcons();
        }
        this.cameraController.applyTheme();
        this.shutterButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_photo_selector));
        this.shutterBackground.setImageDrawable(getDrawableCompat(R.drawable.main_take_photo_bg));
        this.randomFilterButton.setImageDrawable(getDrawableCompat(R.drawable.main_random_filter_selector));
        updateFilterButton();
        if (this.filterAdapter != null) {
            this.filterAdapter.setThemeColors(getThemeColor(), getThemeAccent());
        }
        this.modeTabLayout.setTabTextColor(getColorCompat(R.color.main_select_banner_text_color, R.color.default_color));
        this.modeTabLayout.setTabSelectedTextColor(getColorCompat(R.color.main_select_banner_selected_text_color, R.color.accent_color));
        this.modeTabLayout.setSelectedIndicatorColor(getColorCompat(R.color.main_select_banner_indicator_color, R.color.accent_color));
        if (!this.cameraController.isRecording() && !this.cameraController.isRecordingPaused()) {
            this.videoButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_selector));
        } else {
            this.videoButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_stop_selector));
        }
        this.motionButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_dynamic_normal));
        this.motionShutterButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_photo_selector));
        this.motionShutterBackground.setImageDrawable(getDrawableCompat(R.drawable.main_take_photo_bg));
        this.videoPauseButton.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_pause));
        this.videoPauseBackground.setImageDrawable(getDrawableCompat(R.drawable.main_take_video_pause_bg_selector));
        this.galleryButton.setShapeDrawable(getDrawableCompat(R.drawable.main_gallery_icon));
        this.galleryPreview.setShapeDrawable(getDrawableCompat(R.drawable.main_gallery_icon));
        if (this.filterCloseButton != null) {
            this.filterCloseButton.setImageDrawable(getDrawableCompat(R.drawable.main_bottom_filter_layout_close));
            this.filterCloseButton.setBackgroundDrawable(getDrawableCompat(R.drawable.main_bottom_filter_layout_close_bg_selector));
        }
        this.topMaskView.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_cover_bg, R.drawable.primary_color));
        this.bottomMaskView.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_cover_bg, R.drawable.primary_color));
        this.leftMaskView.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_cover_bg, R.drawable.primary_color));
        this.rightMaskView.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_cover_bg, R.drawable.primary_color));
        this.fadeMask.setBackgroundDrawable(getDrawableWithDefault(R.drawable.main_cover_bg, R.drawable.primary_color));
        this.topBar.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_bg));
        if (this.collageContent != null) {
            this.collageContent.setBackgroundDrawable(getDrawableCompat(R.drawable.main_top_bg));
        }
        if (this.recordTopBar != null) {
            updateTopBarTheme();
        }
        if (this.motionTopBar != null) {
            updateMotionTopBarTheme();
        }
        if (this.filterStoreManager != null) {
            this.filterStoreManager.setThemeColors(getThemeColor(), getThemeAccent());
        }
    }

    /**
     * Each action check returns false for a null intent; otherwise the action is compared exactly.
     */
    public boolean isShareCapture() {
        Intent intent = this.activity.getIntent();
        return intent != null && "com.talsabex.camera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction());
    }

    public boolean isEditCapture() {
        Intent intent = this.activity.getIntent();
        return intent != null && "com.talsabex.camera.action.IMAGE_CAPTURE_AND_EDIT".equals(intent.getAction());
    }

    public boolean isMotionShareCapture() {
        Intent intent = this.activity.getIntent();
        return intent != null && "com.talsabex.camera.action.MOTION_CAPTURE_AND_SHARE".equals(intent.getAction());
    }

    public boolean isEditPublishCapture() {
        Intent intent = this.activity.getIntent();
        return intent != null && "com.talsabex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
    }

    public boolean isMotionEditPublishCapture() {
        Intent intent = this.activity.getIntent();
        return intent != null && "com.talsabex.camera.action.MOTION_CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
    }

    /**
     * Reads the launch extra, not the active camera: true only when the extra is 1, false when it
     * is missing or the intent is null.
     */
    public boolean isFrontCamera() {
        boolean result = true;
        Intent intent = this.activity.getIntent();
        if (intent != null) {
            if (1 != intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0)) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean isExternalCamera() {
        Intent intent = this.activity.getIntent();
        return intent != null && 2 == intent.getIntExtra("com.jb.zcamera.extra.CAMERA_FACING", 0);
    }

    /**
     * Both ids default to 0 when the extra or the intent is missing.
     */
    public int getTopicId() {
        Intent intent = this.activity.getIntent();
        return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0) : 0;
    }

    public int getFunctionId() {
        Intent intent = this.activity.getIntent();
        return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0) : 0;
    }

    public boolean isImageCaptureIntent() {
        String action = this.activity.getIntent().getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action);
    }

    /**
     * The plain video-camera action counts as a capture launch too, so that launch gets only the
     * video tab.
     */
    public boolean isVideoCaptureIntent() {
        String action = this.activity.getIntent().getAction();
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(action) || MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action);
    }

    public boolean isMotionCaptureIntent() {
        return "com.talsabex.camera.action.MOTION_CAPTURE".equals(this.activity.getIntent().getAction());
    }

    /**
     * True for any launch that returns a result to a caller or goes to edit or share; used to hide
     * the focus guide and block the gallery.
     */
    public boolean isAnyCaptureIntent() {
        return isEditPublishCapture() || isMotionEditPublishCapture() || isShareCapture() || isImageCaptureIntent()
                || isVideoCaptureIntent() || isMotionCaptureIntent() || isMotionShareCapture() || isEditCapture();
    }

    /**
     * Each get*Adapter call builds a new adapter from the controller's supported lists, and the
     * listener looks items up with those fresh adapters. Current values are shown only for dials
     * that can be built.
     */
    private void showAdvanceParams() {
        final ParameterAdvanceSettingView2.Adapter paramAdapter = new ParameterAdvanceSettingView2.Adapter() {
            @Override
            public ArcSeekBarAdapter getExposureAdapter() {
                return createExposureAdapter();
            }

            @Override
            public ArcSeekBarAdapter getIsoAdapter() {
                return createIsoAdapter();
            }

            @Override
            public ArcSeekBarAdapter getWhiteBalanceAdapter() {
                return createWhiteBalanceAdapter();
            }
        };
        this.advanceSettingView.setAdapter(paramAdapter);
        if (paramAdapter.getWhiteBalanceAdapter() != null) {
            this.advanceSettingView.setWhiteBalance(whiteBalanceLabel(this.cameraController.getWhiteBalance()));
        }
        if (paramAdapter.getIsoAdapter() != null) {
            String iso = this.cameraController.getIso();
            // Strips the leading "ISO" so "ISO400" shows as "400"; "auto" and null pass through
            // unchanged.
            String isoValue = iso != null && iso.startsWith("ISO") ? iso.substring(3) : iso;
            this.advanceSettingView.setISO(isoValue);
        }
        if (paramAdapter.getExposureAdapter() != null) {
            this.advanceSettingView.setExposureValue(String.valueOf(this.cameraController.getExposure()));
        }
        this.advanceSettingView.setOnParamScaleChangedListener(new ParameterAdvanceSettingView2.OnParamScaleChangedListener() {
            @Override
            public void onParamScaleChanged(int settingType, int value, int scale, int maxScale) {
                // The dial reports an item index; white balance labels are mapped back to raw
                // values with whiteBalanceValue, while ISO and exposure labels go to the
                // controller as is. Empty labels and unknown white balance labels are ignored.
                ArcSeekBarAdapter.Item item = null;
                if (settingType == ParameterAdvanceSettingView2.TYPE_WHITE_BALANCE) {
                    ArcSeekBarAdapter adapter = paramAdapter.getWhiteBalanceAdapter();
                    if (adapter != null) {
                        item = adapter.getItem(value);
                    }
                    if (item != null) {
                        String wb = whiteBalanceValue(item.getLabel());
                        if (!TextUtils.isEmpty(wb)) {
                            advanceSettingView.updateTip(getString(R.string.sh), item.getLabel());
                            cameraController.setWhiteBalance(wb);
                            EventTracker.trackClick("pic_cha_white_blance");
                        }
                    }
                } else if (settingType == ParameterAdvanceSettingView2.TYPE_ISO) {
                    ArcSeekBarAdapter adapter = paramAdapter.getIsoAdapter();
                    if (adapter != null) {
                        item = adapter.getItem(value);
                    }
                    if (item != null && !TextUtils.isEmpty(item.getLabel())) {
                        advanceSettingView.updateTip(getString(R.string.sg), item.getLabel());
                        cameraController.setIso(item.getLabel());
                        EventTracker.trackClick("pic_cha_iso");
                    }
                } else if (settingType == ParameterAdvanceSettingView2.TYPE_EXPOSURE) {
                    ArcSeekBarAdapter adapter = paramAdapter.getExposureAdapter();
                    if (adapter != null) {
                        item = adapter.getItem(value);
                    }
                    if (item != null && !TextUtils.isEmpty(item.getLabel())) {
                        advanceSettingView.updateTip(getString(R.string.sf), item.getLabel());
                        cameraController.setExposure(item.getLabel());
                        EventTracker.trackClick("pic_cha_ev");
                    }
                }
            }
        });
        this.advanceSettingView.showParamAdvanceView(getResources()
                .getDimensionPixelSize(R.dimen.cam_bottom_panel_height));
    }

    private void hideAdvanceParams() {
        this.advanceSettingView.hideWithAnimation(0.0f, null);
    }

    /**
     * Needs more than one supported mode. Only the eight named modes are kept, in the device's
     * order, with icons and labels sharing an index; if one or none is recognised the result is
     * null and the dial shows no white balance.
     */
    public ArcSeekBarAdapter createWhiteBalanceAdapter() {
        List<String> supportedWhiteBalance = this.cameraController.getSupportedWhiteBalance();
        ArcSeekBarAdapter ret;
        if (supportedWhiteBalance != null && supportedWhiteBalance.size() > 1) {
            final List<Integer> icons = new ArrayList<>();
            final List<String> labels = new ArrayList<>();
            for (String whiteBalance : supportedWhiteBalance) {
                if ("auto".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_auto);
                    labels.add(getString(R.string.up));
                } else if ("incandescent".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_incandescent);
                    labels.add(getString(R.string.ut));
                } else if ("fluorescent".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_fluorescent);
                    labels.add(getString(R.string.us));
                } else if ("warm-fluorescent".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_warm_fluorescent);
                    labels.add(getString(R.string.uw));
                } else if ("daylight".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_daylight);
                    labels.add(getString(R.string.ur));
                } else if ("cloudy-daylight".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_cloudy_daylight);
                    labels.add(getString(R.string.uq));
                } else if ("twilight".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_twilight);
                    labels.add(getString(R.string.uv));
                } else if ("shade".equals(whiteBalance)) {
                    icons.add(R.drawable.ic_camera_wb_shade);
                    labels.add(getString(R.string.uu));
                }
            }
            ret = icons.size() <= 1 ? null : new ArcSeekBarAdapter() {
                @Override
                public ArcSeekBarAdapter.Item getItem(final int index) {
                    return new ArcSeekBarAdapter.Item() {
                        @Override
                        public int getIconRes() {
                            return icons.get(index);
                        }

                        @Override
                        public String getLabel() {
                            return labels.get(index);
                        }
                    };
                }

                @Override
                public int getCount() {
                    return icons.size();
                }

                @Override
                public int getScaleCount() {
                    return icons.size();
                }
            };
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Takes at most seven usable values from the supported list, stripping any "ISO" prefix and
     * keeping "auto" and positive integers; anything that does not parse is dropped. For ["auto",
     * "ISO100", "ISO200"] the labels are "auto", "100", "200", and those stripped labels are what
     * setIso receives. Fewer than two usable values give null.
     */
    public ArcSeekBarAdapter createIsoAdapter() {
        List<String> isoValues = this.cameraController.getSupportedIso();
        ArcSeekBarAdapter ret;
        if (isoValues != null && isoValues.size() >= 2) {
            final List<String> values = new ArrayList<>();
            for (int i = 0; i < isoValues.size() && values.size() < 7; i++) {
                String isoValue = isoValues.get(i);
                if (isoValue.startsWith("ISO")) {
                    isoValue = isoValue.substring(3);
                }
                if ("auto".equals(isoValue)) {
                    values.add("auto");
                } else {
                    try {
                        if (Integer.parseInt(isoValue) > 0) {
                            values.add(isoValue);
                        }
                    } catch (Throwable th) {
                    }
                }
            }
            ret = values.size() < 2 ? null : new ArcSeekBarAdapter() {
                @Override
                public ArcSeekBarAdapter.Item getItem(final int position) {
                    return new ArcSeekBarAdapter.Item() {
                        @Override
                        public int getIconRes() {
                            return 0;
                        }

                        @Override
                        public String getLabel() {
                            return values.get(position);
                        }
                    };
                }

                @Override
                public int getCount() {
                    return values.size();
                }

                @Override
                public int getScaleCount() {
                    return values.size();
                }
            };
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Every supported value becomes an item, copied into an array so later changes to the list do
     * not affect the dial.
     */
    public ArcSeekBarAdapter createExposureAdapter() {
        List<String> exposureValues = this.cameraController.getSupportedExposure();
        ArcSeekBarAdapter ret;
        if (exposureValues != null && exposureValues.size() >= 2) {
            final String[] values = new String[exposureValues.size()];
            exposureValues.toArray(values);
            ret = new ArcSeekBarAdapter() {
                @Override
                public ArcSeekBarAdapter.Item getItem(final int position) {
                    return new ArcSeekBarAdapter.Item() {
                        @Override
                        public int getIconRes() {
                            return 0;
                        }

                        @Override
                        public String getLabel() {
                            return values[position];
                        }
                    };
                }

                @Override
                public int getCount() {
                    return values.length;
                }

                @Override
                public int getScaleCount() {
                    return values.length;
                }
            };
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Translates a raw white balance value to its display label; unknown values give null.
     */
    private String whiteBalanceLabel(String value) {
        return "auto".equals(value) ? getString(R.string.up)
                : "incandescent".equals(value) ? getString(R.string.ut)
                : "fluorescent".equals(value) ? getString(R.string.us)
                : "warm-fluorescent".equals(value) ? getString(R.string.uw)
                : "daylight".equals(value) ? getString(R.string.ur)
                : "cloudy-daylight".equals(value) ? getString(R.string.uq)
                : "twilight".equals(value) ? getString(R.string.uv)
                : "shade".equals(value) ? getString(R.string.uu) : null;
    }

    /**
     * Inverse of whiteBalanceLabel, comparing display strings, so the eight labels must stay
     * distinct in every locale.
     */
    private String whiteBalanceValue(String label) {
        return getString(R.string.up).equals(label) ? "auto"
                : getString(R.string.ut).equals(label) ? "incandescent"
                : getString(R.string.us).equals(label) ? "fluorescent"
                : getString(R.string.uw).equals(label) ? "warm-fluorescent"
                : getString(R.string.ur).equals(label) ? "daylight"
                : getString(R.string.uq).equals(label) ? "cloudy-daylight"
                : getString(R.string.uv).equals(label) ? "twilight"
                : getString(R.string.uu).equals(label) ? "shade" : null;
    }

    /**
     * Safe from any thread; the toast is shown on the handler's thread.
     */
    public void sendTipMessage(String tip) {
        this.uiHandler.sendMessage(this.uiHandler.obtainMessage(MSG_SHOW_TOAST, tip));
    }

    /**
     * A new drawable starts with empty bounds, so the old bounds are copied over to draw correctly
     * before the next layout.
     */
    private void setProgressDrawable(int res) {
        if (this.progressBar != null) {
            Drawable drawable = getResources().getDrawable(res);
            Rect bounds = this.progressBar.getProgressDrawable().getBounds();
            this.progressBar.setProgressDrawable(drawable);
            this.progressBar.getProgressDrawable().setBounds(bounds);
        }
    }

    private void ensureHintView() {
        if (this.hintOverlay == null) {
            this.hintStub.inflate();
            this.hintOverlay = getView().findViewById(R.id.a72);
            this.hintIcon = getView().findViewById(R.id.a73);
            this.hintText = getView().findViewById(R.id.a74);
        }
    }

    /**
     * Shows the recording hint only if the finger is still down after 600 ms; hideHint removes the
     * pending message on release.
     */
    public void scheduleRecordingHint() {
        this.uiHandler.sendEmptyMessageDelayed(MSG_HINT_RECORDING_MOTION, 600L);
    }

    /**
     * Text-only hint on a transparent background that hides itself after 2 seconds.
     */
    private void showRecordingHint() {
        ensureHintView();
        this.hintOverlay.setVisibility(View.VISIBLE);
        this.hintOverlay.setBackgroundColor(getResources().getColor(R.color.transpant));
        this.hintIcon.setVisibility(View.GONE);
        this.hintText.setText(R.string.ma);
        this.hintText.setTextColor(Color.WHITE);
        this.uiHandler.removeMessages(MSG_HINT_TIMEOUT);
        this.uiHandler.sendEmptyMessageDelayed(MSG_HINT_TIMEOUT, 2000L);
    }

    /**
     * The cancel hint has no timeout; it stays until hideHint, which runs when the finger
     * re-enters the button or lifts.
     */
    private void showMotionCancelHint() {
        ensureHintView();
        this.hintOverlay.setVisibility(View.VISIBLE);
        this.hintOverlay.setBackgroundColor(getResources().getColor(R.color.motion_cancel_overlay_color));
        this.hintIcon.setImageResource(R.drawable.motion_cancel_icon);
        this.hintIcon.setVisibility(View.VISIBLE);
        this.hintText.setText(R.string.m_);
        this.hintText.setTextColor(getResources().getColor(R.color.motion_unavaliable_progerss_color));
        this.uiHandler.removeMessages(MSG_HINT_TIMEOUT);
    }

    /**
     * Also cancels a pending recording hint and the hide timeout, so neither fires later.
     */
    public void hideHint() {
        if (this.hintOverlay != null) {
            this.hintOverlay.setVisibility(View.GONE);
        }
        this.uiHandler.removeMessages(MSG_HINT_RECORDING_MOTION);
        this.uiHandler.removeMessages(MSG_HINT_TIMEOUT);
    }

    /**
     * Positions 2 and 1 match motion and photo only in the full three-tab layout built by
     * rebuildModeTabs.
     */
    private boolean isMotionTabSelected() {
        return this.modeTabLayout.getSelectedTabPosition() == 2;
    }

    private boolean isPhotoTabSelected() {
        return this.modeTabLayout.getSelectedTabPosition() == 1;
    }

    /**
     * Inflated once; any touch on the overlay dismisses it.
     */
    private void ensureTutorialPanel() {
        if (this.tutorialOverlay == null) {
            this.tutorialOverlay = ((ViewStub) getView().findViewById(R.id.j2)).inflate();
            this.tutorialOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tutorialOverlay.setVisibility(View.GONE);
                    return true;
                }
            });
            this.tutorialPageOne = getView().findViewById(R.id.a76);
            this.tutorialPageTwo = getView().findViewById(R.id.a77);
        }
    }

    public void showTutorialPanel() {
        ensureTutorialPanel();
        this.tutorialOverlay.setVisibility(View.VISIBLE);
        this.tutorialPageOne.setVisibility(View.VISIBLE);
        this.tutorialPageTwo.setVisibility(View.GONE);
    }

    private void showTutorialPageTwo() {
        ensureTutorialPanel();
        this.tutorialOverlay.setVisibility(View.VISIBLE);
        this.tutorialPageOne.setVisibility(View.GONE);
        this.tutorialPageTwo.setVisibility(View.VISIBLE);
    }

    private boolean isTopPanelVisible() {
        return this.topPanel.getVisibility() == View.VISIBLE;
    }

    private void showTopPanel() {
        this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_close));
        this.topPanel.setVisibility(View.VISIBLE);
    }

    private void hideTopPanel() {
        this.topToggleIcon.setImageDrawable(getDrawableCompat(R.drawable.main_top_open));
        this.topPanel.setVisibility(View.GONE);
    }

    public void onCaptureRequested() {
        this.cameraController.requestCapture();
    }

    /**
     * Dispatches layout clicks by view id; the three flash, switch-camera and settings ids cover
     * the main, record and motion bars. A shutter tap is counted for the exit dialog until it has
     * been shown, and the video button calls the same takePicture(false), leaving the mode to the
     * controller. The sticker button hides the zoom bar, sizes the canvas to the preview and opens
     * the sticker panel.
     */
    @Override
    public void clickedButton(View v) {
        int id = v.getId();
        if (id == R.id.xa) {
            onBeautyClick(v);
        } else if (id == R.id.x9) {
            onCollageClick(v);
        } else if (id == R.id.x2 || id == R.id.xn || id == R.id.x8) {
            onLightClick(v);
        } else if (id == R.id.x3 || id == R.id.xb || id == R.id.xq) {
            onSwitchCameraClick(v);
        } else if (id == R.id.a6a) {
            onGalleryClick(v);
        } else if (id == R.id.xf) {
            onTiltShiftClick(v);
        } else if (id == R.id.xe) {
            onVignetteClick(v);
        } else if (id == R.id.x_) {
            onTimerClick(v);
        } else if (id == R.id.xg) {
            onGridClick(v);
        } else if (id == R.id.xh) {
            onTouchClick(v);
        } else if (id == R.id.xi) {
            onHdrClick(v);
        } else if (id == R.id.xc) {
            onSettingsToggleClick(v);
        } else if (id == R.id.xj || id == R.id.xr || id == R.id.x4) {
            this.cameraController.openSettings();
        } else if (id == R.id.a6h) {
            EventTracker.trackClickWithValue("pic_cli_photo", getCurrentFilterName());
            if (!ExitDialogs.hasShown()) {
                ExitDialogs.recordShot();
            }
            this.cameraController.takePicture(false);
        } else if (id == R.id.a6i) {
            this.cameraController.takePicture(false);
        } else if (id == R.id.a6o) {
            this.cameraController.togglePause();
        } else if (id == R.id.a6e) {
            this.cameraController.takeSnapshot();
        } else if (id == R.id.a6m) {
            EventTracker.trackClick("pic_cli_filter");
            toggleFilterPanel(true);
        } else if (id == R.id.a6n) {
            pickRandomFilter();
            EventTracker.trackClick("pic_random_filter");
        } else if (id == R.id.a6k) {
            if (this.stickerContainer != null) {
                if (this.zoomBar != null && this.zoomBar.getVisibility() == View.VISIBLE) {
                    this.zoomBar.setVisibility(View.GONE);
                }
                this.emojiCanvasView.setVisibility(View.VISIBLE);
                updatePreviewSize();
                toggleStickerPanel(true);
                EventTracker.trackClick("pic_cli_photosticker");
            }
        } else if (id == R.id.afj) {
            onDelayClick(v);
        } else if (id == R.id.afk) {
            onMirrorClick(v);
        } else if (id == R.id.aff) {
            onNormalRatioClick(v);
        } else if (id == R.id.afg) {
            onSquareRatioClick(v);
        } else if (id == R.id.afi) {
            onRectRatioClick(v);
        }
    }

    /**
     * Replaces any running frame animation with a fresh looping start.
     */
    private void startStickerAnimation() {
        if (this.stickerButton != null) {
            this.stickerButton.setImageResource(R.drawable.sticker_click_test2_selector);
            this.stickerButton.setBackgroundResource(R.drawable.sticker_animator_test2);
            this.stickerAnimation = (AnimationDrawable) this.stickerButton.getBackground();
            this.stickerAnimation.setOneShot(false);
            if (this.stickerAnimation.isRunning()) {
                this.stickerAnimation.stop();
            }
            this.stickerAnimation.start();
        }
    }

    /**
     * Matches the sticker canvas to the preview view's current size, which is 0 before the preview
     * is laid out.
     */
    public void updatePreviewSize() {
        if (this.emojiCanvasView != null) {
            ViewGroup.LayoutParams layoutParams = this.emojiCanvasView.getLayoutParams();
            layoutParams.width = this.cameraController.getPreviewView().getWidth();
            layoutParams.height = this.cameraController.getPreviewView().getHeight();
            this.emojiCanvasView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Calls arriving during an animation are dropped. The first call slides mainPanel down and
     * only inflates the sticker bar when that ends, handing it and the canvas to the activity and
     * controller; stickerPanelOpen changes immediately. Opening later selects the remembered
     * sticker package if it is still installed, else the first one, so at least one package must
     * exist.
     */
    public void toggleStickerPanel(boolean open) {
        if (!this.stickerAnimating) {
            this.stickerAnimating = true;
            if (this.stickBarView == null) {
                ObjectAnimator outAnim = slideInAnimator(this.mainPanel);
                outAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getStickBarView();
                        activity.setStickBarView(stickBarView);
                        activity.setCanvasEditEmojiView(emojiCanvasView);
                        stickerAnimating = false;
                        cameraController.setEmojiCanvasView(emojiCanvasView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                outAnim.start();
                this.stickerPanelOpen = open;
            } else {
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator outAnim;
                ObjectAnimator inAnim;
                if (open) {
                    outAnim = slideOutAnimator(this.stickBarView);
                    inAnim = slideInAnimator(this.mainPanel);
                } else {
                    outAnim = slideOutAnimator(this.mainPanel);
                    inAnim = slideInAnimator(this.stickBarView);
                }
                set.playSequentially(inAnim, outAnim);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        stickerAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                this.stickerPanelOpen = open;
                if (open) {
                    if (this.stickBarView != null) {
                        if (PhotoStickerManager.getInstance().getPackageNames().contains(this.stickBarView.getCurrentselectPackageName())) {
                            this.stickBarView.dealSelectEmojiTab(this.stickBarView.getCurrentselectPackageName(), true);
                        } else {
                            this.stickBarView.dealSelectEmojiTab(PhotoStickerManager.getInstance().getPackageNames().get(0), true);
                        }
                    }
                } else {
                    // Closing resets the tab to the first package but restores the remembered
                    // name, so the next open returns there; an empty canvas is hidden.
                    if (this.stickBarView != null) {
                        String currentName = this.stickBarView.getCurrentselectPackageName();
                        this.stickBarView.dealSelectEmojiTab(PhotoStickerManager.getInstance().getPackageNames().get(0), true);
                        this.stickBarView.setCurrentselectPackageName(currentName);
                    }
                    if (this.emojiCanvasView.getBeans() != null && this.emojiCanvasView.getBeans().size() <= 0) {
                        this.emojiCanvasView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each hint restarts the 1 second hide timer. An empty hint still cancels the pending hide,
     * leaving any current text up.
     */
    private void showHintText(String hint) {
        this.uiHandler.removeMessages(MSG_HIDE_HINT_TEXT);
        if (!TextUtils.isEmpty(hint)) {
            this.countdownText.setText(hint);
            this.countdownText.setVisibility(View.VISIBLE);
            this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_HINT_TEXT, 1000L);
        }
    }

    private void hideHintText() {
        this.countdownText.setVisibility(View.GONE);
    }

    /**
     * Reschedules itself once a second with arg1 one lower: starting at 3 it shows 3, 2, 1 and
     * hides at 0.
     */
    private void countdownTick(int countdown) {
        if (countdown > 0) {
            this.countdownText.setText("" + countdown);
            this.countdownText.setVisibility(View.VISIBLE);
            Message msg = new Message();
            msg.what = MSG_COUNTDOWN_TICK;
            msg.arg1 = countdown - 1;
            this.uiHandler.sendMessageDelayed(msg, 1000L);
        } else {
            this.countdownText.setVisibility(View.GONE);
        }
    }

    /**
     * Not shown while the sticker panel is open. Inflated on first use with the seek listener
     * forwarding zoom ratios to the controller; each call restarts the 2 second hide timer.
     */
    private void showZoomBar() {
        if (!this.stickerPanelOpen) {
            this.uiHandler.removeMessages(MSG_HIDE_ZOOM);
            if (this.zoomBar == null) {
                this.zoomBarStub.inflate();
                MySeekBar.OnSeekListener seekListener = new MySeekBar.OnSeekListener() {
                    @Override
                    public void onSeek(float ratio) {
                        cameraController.setZoom(ratio);
                    }
                };
                this.zoomBar = getView().findViewById(R.id.ahk);
                this.zoomBar.setOnSeekBarChangeListener(seekListener);
            }
            this.zoomBar.setVisibility(View.VISIBLE);
            this.uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOOM, 2000L);
        }
    }

    /**
     * Only reached through MSG_HIDE_ZOOM, which is only sent after the zoom bar has been inflated.
     */
    private void hideZoomBar() {
        this.zoomBar.setVisibility(View.GONE);
    }

    /**
     * After a gallery update on the motion tab, the second tutorial page is shown once on devices
     * that support motion capture; the thumbnail then reloads with the drop-in animation.
     */
    private void onGalleryUpdated() {
        if (PrefUtils.isMotionTipPending() && isMotionTabSelected() && DeviceUtils.supportsMotionCapture()) {
            PrefUtils.setMotionTipPending(false);
            showTutorialPageTwo();
        }
        loadGalleryThumbnail(true);
    }

    private void showToast(String tip) {
        Toast.makeText(this.activity, tip, Toast.LENGTH_SHORT).show();
    }

    private void onHintTimeout() {
        hideHint();
    }

    private void onHintRecordingShow() {
        showRecordingHint();
    }

    /**
     * The loading dialog is created once and reused for every show.
     */
    public void showLoadingDialog() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Selecting the tab runs tabSelectedListener, which switches the controller after the fade.
     */
    public void selectPhotoTab() {
        this.photoTab.select();
    }

    public void enableBeautyMode() {
        this.cameraController.switchToBeautyMode();
    }

    /**
     * Created while the fragment is constructed, so it uses that thread's looper. A message whose
     * fragment has been collected is dropped, and unknown codes are ignored.
     */
    private static class CameraUIHandler extends Handler {
        private final WeakReference<CameraFragment> fragmentRef;

        public CameraUIHandler(CameraFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_SHOW_HINT:
                        fragment.showHintText((String) msg.obj);
                        break;
                    case MSG_HIDE_HINT_TEXT:
                        fragment.hideHintText();
                        break;
                    case MSG_COUNTDOWN_TICK:
                        fragment.countdownTick(msg.arg1);
                        break;
                    case MSG_SHOW_ZOOM:
                        fragment.showZoomBar();
                        break;
                    case MSG_HIDE_ZOOM:
                        fragment.hideZoomBar();
                        break;
                    case MSG_GALLERY_UPDATED:
                        fragment.onGalleryUpdated();
                        break;
                    case MSG_SHOW_TOAST:
                        fragment.showToast((String) msg.obj);
                        break;
                    case MSG_HINT_TIMEOUT:
                        fragment.onHintTimeout();
                        break;
                    case MSG_HINT_RECORDING_MOTION:
                        fragment.onHintRecordingShow();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
