/*
 * Hosts a single-image editor. onCreate reads an image uri from the launching intent, decodes it
 * off the main thread into currentDrawable and sets flow flags from the intent action. The user
 * moves between tool tabs whose bars and preview views are inflated lazily, and
 * syncCurrentBitmapToView feeds each preview from currentDrawable. confirmEdit takes a tool's
 * output bitmap, recycles the old one and makes the output current. cancelEdit resets the tool and
 * shows currentDrawable again. Saving runs a background task that can stamp a watermark and write
 * a plain or encrypted file, then finishWithResult ends the activity in the way the share,
 * publish, pick or plain-edit flow needs.
 */
package com.talsabex.camera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.jb.zcamera.image.shareimage.DecryptCallback;
import com.jb.zcamera.image.shareimage.ShareImageManager;
import com.jb.zcamera.imagefilter.core.ScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.gallery.encrypt.EncryptSaveListener;
import com.talsabex.camera.gallery.encrypt.EncryptedImageSaver;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.gallery.view.PrivateBoxLock;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.BitmapCopyUtils;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.beauty.BigEyesView;
import com.talsabex.camera.image.beauty.TailImageView;
import com.talsabex.camera.image.collage.CollageCoverCallback;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.templet.MagazineTemplet;
import com.talsabex.camera.image.collage.templet.MagazineTempletMap;
import com.talsabex.camera.image.collage.util.BackgroundDrawableItem;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.util.BackgroundResourceItem;
import com.talsabex.camera.image.collage.util.CollageConfig;
import com.talsabex.camera.image.collage.util.CollageOptionListener;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;
import com.talsabex.camera.image.compose.CanvasEditTextView;
import com.talsabex.camera.image.edit.AbsMediaEditActivity;
import com.talsabex.camera.image.edit.AdjustBarView;
import com.talsabex.camera.image.edit.BarCallback;
import com.talsabex.camera.image.edit.BarSeekBarListener;
import com.talsabex.camera.image.edit.BeautyBarView;
import com.talsabex.camera.image.edit.BottomInsideBarView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.image.edit.CropBarView;
import com.talsabex.camera.image.edit.CustomNumSeekBar;
import com.talsabex.camera.image.edit.DoodleBarView;
import com.talsabex.camera.image.edit.EmojiBarView;
import com.talsabex.camera.image.edit.FilterBarView;
import com.talsabex.camera.image.edit.FrameBarView;
import com.talsabex.camera.image.edit.MirrorBarView;
import com.talsabex.camera.image.edit.OtherBarView;
import com.talsabex.camera.image.edit.RotateBarView;
import com.talsabex.camera.image.edit.TextBarView;
import com.talsabex.camera.image.edit.TileShiftBarView;
import com.talsabex.camera.image.emoji.CanvasEditEmojiView;
import com.talsabex.camera.image.emoji.EmojiPanelListener;
import com.talsabex.camera.image.emoji.util.EmojiDataListener;
import com.talsabex.camera.image.emoji.util.EmojiResourceManager;
import com.talsabex.camera.image.emoji.util.EmojiStickerManager;
import com.talsabex.camera.image.hair.Color_view;
import com.talsabex.camera.image.lip.LipView;
import com.talsabex.camera.image.magazine.EditMagazineCollageRelativeLayout;
import com.talsabex.camera.image.magazine.EditMagazineTempletBar;
import com.talsabex.camera.image.mirror.CollageTempletStore;
import com.talsabex.camera.image.photoframe.FrameDrawableListener;
import com.talsabex.camera.image.photoframe.view.PhotoFrameView;
import com.talsabex.camera.image.rotate.RotationImageView;
import com.talsabex.camera.pip.activity.pip.fragment.PipProcessTask;
import com.talsabex.camera.pip.activity.pip.view.PipProcessListener;
import com.talsabex.camera.pip.activity.pip.view.PipProcessView;
import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.talsabex.camera.ui.AnimationCropImageView;
import com.talsabex.camera.ui.CircleProgressView;
import com.talsabex.camera.utils.AppUtils;
import com.talsabex.camera.utils.DialogUtils;
import com.talsabex.camera.utils.FileUtils;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.utils.RecyclableBitmapDrawable;
import com.talsabex.camera.utils.ViewBounds;
import com.talsabex.camera.utils.WatermarkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons and for the lazily inflated other bar and inside
 * bottom bar, so every click is routed by view id in onClick. The collage cover callbacks come
 * from CollageCoverCallback.
 */
public class ImageEditActivity extends AbsMediaEditActivity implements View.OnClickListener, CollageCoverCallback {

    /**
     * Key in the default shared preferences that holds the watermark index last confirmed on the
     * watermark tab. initViews and cancelEdit read it with default 1, and confirmEdit writes it.
     */
    private static final String WATERMARK_PREF_KEY = "pref_watermark_id";

    /**
     * Index into both watermarkResIds and watermarkSizes, where 0 means no watermark. Wherever the
     * stored value is read, anything outside 0 to length-1 is reset to 1, so the two arrays are
     * never indexed past their end.
     */
    private int watermarkIndex;

    private View topBarView;

    private ViewGroup barContainer;

    private View mainBackground;

    private TextView progressText;

    private View bottomPanel;

    private ImageView cancelButton;

    private ImageView saveButton;

    private ImageView vipBadge;

    /**
     * saveProgressDialog is shared by the save and publish tasks; each task creates it on first
     * use and shows it again later. decryptProgressDialog is created once by showDecryptProgress
     * and then reused.
     */
    private ProgressDialog saveProgressDialog, decryptProgressDialog;

    private AlertDialog exitDialog;

    private AlertDialog publishDialog;

    /**
     * Describes the source image loaded from the intent uri, including the rotation degree for
     * internal launches. It is decoded into currentDrawable and kept in the saved instance state
     * under "bean".
     */
    private BitmapBean bitmapBean;

    /**
     * Becomes true once any tool commits a change. While it is true, cancel and back go through
     * the exit dialog, and the save button stays enabled.
     */
    private boolean hasEdited = false;

    private BottomInsideBarView bottomInsideBar;

    /**
     * Taken from the "isPrivate" extra. It selects the private decode path, encrypted saving, the
     * uri-based special-path check and the private-box lock handling in onStart and onStop.
     */
    private boolean isPrivate;

    private CheckableImageView adjustTab, filterTab, otherTab;

    private LinearLayout bottomBarLayout;

    private CircleProgressView saveProgressView;

    private RelativeLayout watermarkLayout;

    private ImageView watermarkView;

    private BarSeekBarListener seekBarListener;

    private Animation bottomInAnimation, bottomOutAnimation;

    private Animation topInAnimation, topOutAnimation;

    private AlphaAnimation alphaInAnimation, alphaOutAnimation;

    /**
     * True for ACTION_SEND and ACTION_EDIT launches. After a successful save these launches also
     * open the picture view with sharing, besides returning the uri.
     */
    private boolean fromExternalIntent = false;

    /**
     * Id of the tab or tool on screen, compared against in almost every dispatch. zo, a03 and a04
     * are the ids of the three checkable top-level tab buttons. Tool ids opened from a04 fall back
     * to a04 when confirmed or cancelled, and a0h is the watermark bar.
     */
    private int currentTab = R.id.zo;

    /**
     * The committed image. Each commit that yields a different bitmap wraps it in a new drawable,
     * recycles the old bitmap and replaces this field. Every preview is fed from it, so most
     * methods expect it to be non-null once the decode task in onCreate has succeeded.
     */
    private RecyclableBitmapDrawable currentDrawable;

    /**
     * Candidate result used by barCallback. onConfirm makes it current and recycles the old
     * bitmap, and onCancel recycles it instead. Either way it is null afterwards.
     */
    private RecyclableBitmapDrawable pendingDrawable;

    /**
     * Mirrors watermarkIndex != 0 after each load, pick or revert. It decides whether save and
     * publish stamp the image and whether the save button stays enabled when nothing was edited.
     */
    private boolean watermarkEnabled;

    /**
     * Watermark drawables indexed by watermarkIndex. Entry 0 is the no-watermark choice, and
     * fillWatermarkList builds one picker cell for every entry, starting with that one.
     */
    private final int[] watermarkResIds = {
            R.drawable.no_watermark,
            R.drawable.water_mark,
            R.drawable.watermark_1,
            R.drawable.watermark_2,
            R.drawable.watermark_3,
            R.drawable.watermark_4,
            R.drawable.watermark_5,
            R.drawable.watermark_6
    };

    /**
     * Width and height pairs for the watermark at the same index in watermarkResIds. They are
     * passed to WatermarkUtils both for placing the on-screen preview and for stamping the saved
     * bitmap, so the two arrays must keep the same length and order.
     */
    private final int[][] watermarkSizes = {
            {196, 96},
            {200, 56},
            {236, 60},
            {258, 81},
            {194, 144},
            {114, 127},
            {245, 70},
            {260, 79}
    };

    /**
     * Watermark picker bar, inflated from its ViewStub the first time getWatermarkBarView is
     * called. It is null until the watermark tab is first opened, and onThemeChanged skips it
     * while null.
     */
    private View watermarkBarView;

    /**
     * Set by the IAMGE_EDIT_AND_SHARE action. Leaving without saving then opens ChristmasActivity
     * first. After a save a dialog is shown, and its dismissal returns home. The save button also
     * stays enabled with the share icon.
     */
    private boolean shareFlow = false;

    /**
     * Set by the PICK_TO_EDIT action. After a successful save the picture view is opened with
     * sharing, besides the uri being returned with RESULT_OK.
     */
    private boolean pickToEditFlow = false;

    /**
     * Set by the IAMGE_EDIT_AND_PUBLISH action. Save then runs createPublishTask, which writes a
     * temporary file for ConfirmReleaseActivity instead of saving to the gallery directory. It
     * also makes applyFunctionAction honour functionId.
     */
    private boolean publishFlow = false;

    /**
     * Set by the PICK_TO_ADD_STICKER_EDIT action, either at launch or later through onNewIntent.
     * When stickerPkgName is non-empty the emoji tool is opened on that package.
     */
    private boolean pickToStickerFlow = false;

    /**
     * Set by PICK_TO_FUNCTION_EDIT. It makes applyFunctionAction open the tool that functionId
     * selects, and after saving the picture view is opened with sharing.
     */
    private boolean pickToFunctionFlow = false;

    private String stickerPkgName;

    /**
     * Read from the FUNCTION_ID extra with default 10, only for the publish and function-edit
     * actions; otherwise it stays 0. applyFunctionAction maps it to a tab and, for some values, a
     * beauty sub-mode.
     */
    private int functionId;

    /**
     * Created in initListeners, so it is null before the first image is shown. Its load state
     * gates package selection through getLoadEmojiFinish, and it is refreshed after filter store
     * results, sticker installs and downloads.
     */
    public EmojiStickerManager mStickerManager;

    /**
     * Root content view found in initViews and handed to the emoji and text bars when they are
     * inflated.
     */
    private RelativeLayout contentContainer;

    /**
     * Main preview view. It holds currentDrawable whenever no tool replaces it, shows the crop
     * overlay on a84, and its drawable geometry is used to size the GPU view and place the
     * watermark.
     */
    private AnimationCropImageView cropImageView;

    private RotationImageView rotationImageView;

    private ImageView beautyCoverView;

    private View beautyAnimatorView;

    private GraffitoView graffitoView;

    /**
     * GPU preview shared by the filter, adjust, tilt-shift and beauty tools. It is hidden until
     * the first bitmap is set in onCreate's decode task and is sized to the drawable's fitted
     * rectangle.
     */
    private AdjustGPUImageView gpuImageView;

    private CanvasEditEmojiView emojiCanvasView;

    private CanvasEditTextView textCanvasView;

    private CollageRelativeLayout collageLayout;

    private Color_view hairColorView;

    private LipView lipView;

    private BigEyesView bigEyesView;

    private TailImageView tailImageView;

    /**
     * True when FileUtils.isSpecialPath accepts the source path. Such images start with no
     * watermark, and saved file names go through FileUtils.toSpecialFileName.
     */
    private boolean isFromUriPath;

    /**
     * Set once the watermark tab is confirmed. A later cancel on that tab then reloads the stored
     * index even for special paths, which would otherwise fall back to index 0.
     */
    private boolean watermarkChangedInEdit = false;

    /**
     * Tool bars below are inflated from ViewStubs by their getters on first use and are null
     * before that. Code that can run before a tool was opened, such as onColorChanged or
     * cancelEdit, checks them for null.
     */
    private OtherBarView otherBar;

    private AdjustBarView adjustBar;

    private RotateBarView rotateBar;

    private CropBarView cropBar;

    private DoodleBarView doodleBar;

    private EmojiBarView emojiBar;

    private TextBarView textBar;

    private TileShiftBarView tileShiftBar;

    private BeautyBarView beautyBar;

    private MirrorBarView mirrorBar;

    // onConfirm commits the pending drawable, onCancel restores the current one
    private BarCallback barCallback = new BarCallback() {

        // Swaps only when a distinct pending drawable exists. If pendingDrawable were the same
        // object as currentDrawable, recycling the old one would recycle the bitmap that stays on
        // screen.
        @Override
        public void onConfirm() {
            if (pendingDrawable != null && pendingDrawable != currentDrawable) {
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = pendingDrawable;
                hasEdited = true;
                pendingDrawable = null;
            }
        }

        @Override
        public void onCancel() {
            // Puts the committed image back in the crop view before the pending bitmap is
            // recycled, so the view never draws a recycled bitmap.
            cropImageView.setImageDrawable(currentDrawable);
            if (pendingDrawable != null) {
                pendingDrawable.recycleBitmap();
            }
            pendingDrawable = null;
        }
    };

    /**
     * Overlay returned by showGuideView. A tap, or back while on a86, dismisses it through
     * dismissGuideView, which also turns the guide preference off.
     */
    private RelativeLayout guideView;

    /**
     * Created in initViews on the main thread. finishWithResult posts its delayed ending to it
     * when the share service is not bound yet.
     */
    private Handler handler;

    /**
     * Registered through setDownloadSuccessListener. On a successful download it refreshes the
     * sticker manager and the emoji bar through runOnUiThread, so the views are touched on the
     * main thread whichever thread reports the download. Failed downloads change nothing.
     */
    private EmojiDataListener emojiListener = new EmojiDataListener() {
        @Override
        public void onDownloadFinished(boolean success) {
            if (success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickerManager != null) {
                            mStickerManager.refresh();
                        }
                        if (emojiBar != null) {
                            emojiBar.checkEmojiData();
                        }
                    }
                });
            }
        }
    };

    /**
     * Returns "Original" while filterBar is null. confirmEdit sends this value with the
     * filter-save event.
     */
    public String getCurrentFilterName() {
        return filterBar != null ? filterBar.getCurrentFilterName() : "Original";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The uri comes from EXTRA_STREAM for ACTION_SEND, otherwise from the intent data. With
        // neither the activity finishes before any layout is set, so no view field is ever used in
        // that case.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        } else {
            isPrivate = intent.getBooleanExtra("isPrivate", false);
            String action = intent.getAction();
            Uri uri = null;
            if (action != null && Intent.ACTION_SEND.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    uri = extras.getParcelable(Intent.EXTRA_STREAM);
                }
            }

            if (uri == null) {
                uri = intent.getData();
            }

            if (uri == null) {
                finish();
                return;
            }

            // Each known action sets at most one flow flag. Any other action, or none, leaves
            // every flag false, and the editor then behaves as a plain edit whose result goes back
            // through setResult.
            if (action != null) {
                if (action.equals(Intent.ACTION_SEND)) {
                    EventTracker.statCustom("custom_others_share");
                    fromExternalIntent = true;
                } else if (action.equals(Intent.ACTION_EDIT)) {
                    EventTracker.statCustom("custom_others_edit");
                    fromExternalIntent = true;
                } else if (action.equals("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE")) {
                    shareFlow = true;
                } else if (action.equals("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH")) {
                    publishFlow = true;
                    functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
                } else if (action.equals("com.talsabex.camera.action.PICK_TO_EDIT")) {
                    pickToEditFlow = true;
                } else if (action.equals("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT")) {
                    pickToStickerFlow = true;
                    stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
                } else if (action.equals("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT")) {
                    pickToFunctionFlow = true;
                    functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
                }
            }
            // Both branches load the bean the same way. Only non-external launches override its
            // rotation with the "degree" extra, which defaults to 0.
            try {
                if (fromExternalIntent) {
                    bitmapBean = ImageUtils.getBitmapBean(this, uri);
                } else {
                    bitmapBean = ImageUtils.getBitmapBean(this, uri);
                    if (bitmapBean != null) {
                        bitmapBean.mDegree = intent.getIntExtra("degree", 0);
                    }
                }
                if (bitmapBean == null) {
                    finish();
                    return;
                }

                // For private images the special-path check uses the path resolved from the uri;
                // for others it uses the bean's path. initViews reads the result, so it must be
                // set first.
                isFromUriPath = FileUtils.isSpecialPath(isPrivate ? ImageUtils.getPathFromUri(this, uri) : bitmapBean.mPath);

                // The layout and initViews must run before the decode task starts, because the
                // task's onPostExecute uses cropImageView and gpuImageView.
                setContentView(R.layout.ep);
                initViews();

                // Decodes the image off the main thread, through the private or plain decoder.
                // onPostExecute shows a toast and finishes if no bitmap came back. Otherwise it
                // sizes the GPU view to the fitted rectangle and then, after that layout, shows
                // the image and attaches the listeners.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (isPrivate) {
                            currentDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodePrivateBitmap(bitmapBean));
                        } else {
                            currentDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodeBitmap(bitmapBean));
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (currentDrawable == null || currentDrawable.getBitmap() == null || cropImageView == null) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.kn), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        gpuImageView.setScaleType(ScaleType.CENTER_INSIDE);
                        layoutGpuImageView();
                        // Posting defers the image hand-off until the new layout params have been
                        // applied. initListeners runs last because it reads currentDrawable's
                        // bitmap for the filter bar.
                        gpuImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                cropImageView.setImageDrawable(currentDrawable);
                                gpuImageView.setImage(currentDrawable.getBitmap());
                                gpuImageView.setVisibility(View.VISIBLE);
                                initListeners();
                            }
                        });
                    }

                }.execute();
            } catch (Throwable e) {
                // Any throwable from loading the bean, inflating the layout or starting the task
                // ends the activity. Failures inside the decode task itself happen later and are
                // handled by its onPostExecute.
                e.printStackTrace();
                finish();
                return;
            }
        }
    }

    private void initViews() {
        // The editor always starts on zo, the tab whose bar is filterBar. The tab buttons' checked
        // states come from the layout.
        currentTab = R.id.zo;

        contentContainer = findViewById(R.id.g5);
        topBarView = findViewById(R.id.yv);
        mainBackground = findViewById(R.id.z7);
        barContainer = findViewById(R.id.za);
        cropImageView = findViewById(R.id.hy);
        rotationImageView = findViewById(R.id.a07);
        beautyCoverView = findViewById(R.id.a06);
        beautyAnimatorView = findViewById(R.id.hz);
        graffitoView = findViewById(R.id.a09);
        textCanvasView = findViewById(R.id.a08);
        emojiCanvasView = findViewById(R.id.ii);

        gpuImageView = findViewById(R.id.hx);
        gpuImageView.setVisibility(View.GONE);

        collageLayout = findViewById(R.id.a0_);

        hairColorView = findViewById(R.id.a0a);
        bigEyesView = findViewById(R.id.a0d);
        tailImageView = findViewById(R.id.a0e);
        lipView = findViewById(R.id.a0f);
        photoFrameView = findViewById(R.id.a0b);
        magazineView = findViewById(R.id.a0c);

        guideView = findViewById(R.id.a0z);
        // The guide's tap handler is attached only while the guide preference is on.
        if (PrefUtils.isShowGuide()) {
            guideView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGuideView();
                }
            });
        }

        filterBar = findViewById(R.id.a0j);
        bottomBarLayout = findViewById(R.id.yw);
        cancelButton = findViewById(R.id.yx);
        saveButton = findViewById(R.id.i2);
        saveProgressView = findViewById(R.id.i3);
        adjustTab = findViewById(R.id.a03);
        filterTab = findViewById(R.id.zo);
        otherTab = findViewById(R.id.a04);
        vipBadge = findViewById(R.id.a05);
        bottomPanel = findViewById(R.id.sm);
        progressText = findViewById(R.id.a0i);
        magazineProgress = findViewById(R.id.z_);
        // Special-path images start with no watermark. Others start with the stored index, default
        // 1.
        if (isFromUriPath) {
            watermarkIndex = 0;
        } else {
            watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(WATERMARK_PREF_KEY, 1);
        }

        // Clamps an out-of-range stored index to 1. For example, a stored 9 with eight entries
        // becomes 1, and so does -1.
        if (watermarkIndex > watermarkResIds.length - 1 || watermarkIndex < 0) {
            watermarkIndex = 1;
        }
        if (watermarkIndex == 0) {
            watermarkEnabled = false;
        } else {
            watermarkEnabled = true;
        }
        // setWatermarkVisible posts to the crop view, so the visibility change runs after
        // initWatermark below has assigned watermarkLayout.
        setWatermarkVisible(watermarkEnabled);

        pipContainer = findViewById(R.id.a0x);

        initWatermark();

        handler = new Handler();
        // Magazine templates come from key 1 of MagazineTempletMap.TEMPLETS. magazineListener
        // indexes into this list with the template index the bar reports.
        magazineTemplets = MagazineTempletMap.TEMPLETS.get(1);

        // Applies themed drawables. The tab buttons and cancel button it uses are all found above,
        // so this call must stay at the end.
        onThemeChanged();
    }

    private void initListeners() {

        watermarkLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        adjustTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);

        // On zo the touch goes to the filter bar, and on a86 to the beauty bar; both are consumed
        // even if the bar is null. On other tabs the event is not consumed.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (currentTab == R.id.zo) {
                    if (filterBar != null) {
                        filterBar.dealOnTouch(view, motionEvent);
                    }
                    return true;
                } else if (currentTab == R.id.a86) {
                    if (beautyBar != null) {
                        beautyBar.dealOnTouch(view, motionEvent);
                    }
                    return true;
                }
                return false;
            }
        });
        // Posted so the crop view has laid out with the new image before the watermark rectangle
        // is computed from its drawable bounds. The overlay is made visible first because
        // updateWatermarkPosition skips hidden overlays.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                watermarkLayout.setVisibility(View.VISIBLE);
                if (currentDrawable != null && watermarkLayout != null) {
                    layoutWatermark(ViewBounds.getRectInWindow((View) cropImageView.getParent()), getDrawableRect(cropImageView));
                }
            }
        });

        // When stickers finish loading, the emoji bar's waiting dialog is dismissed if the bar was
        // already inflated.
        mStickerManager = new EmojiStickerManager(this);
        mStickerManager.setLoadListener(new EmojiPanelListener() {
            @Override
            public void onLoadFinished() {
                if (emojiBar != null) {
                    emojiBar.dismissWaitingDailog();
                }
            }
        });

        // The filter bar gets the committed bitmap as its base before applyFunctionAction or the
        // sticker flow selects any tab.
        filterBar.setBaseBitmap(currentDrawable.getBitmap());

        // Selecting a04 first checks the tools tab button and shows its bar, then a85 opens the
        // emoji tool. The sticker package is selected right away only if stickers are already
        // loaded.
        if (pickToStickerFlow && !TextUtils.isEmpty(stickerPkgName)) {
            selectTab(R.id.a04);
            selectTab(R.id.a85);
            if (getLoadEmojiFinish()) {
                emojiBar.dealSelectEmojiTab(stickerPkgName, true);
            }
        }

        // Runs last so that a publish or function-edit launch opens its tool only after the views,
        // listeners and sticker manager are ready.
        applyFunctionAction();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String action = intent.getAction();
            // Only the sticker-pick action is acted on, and the image already loaded stays. The
            // intent built by startImageEditActivityGoToAddEmojiNewIntent carries no uri.
            if (!TextUtils.isEmpty(action) && action.equals("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT")) {
                pickToStickerFlow = true;
                stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
                if (!TextUtils.isEmpty(stickerPkgName)) {
                    // If the filter tab is open, its uncommitted preview is cancelled before the
                    // switch. Other open tools are switched away from without a cancel. Nothing
                    // changes when the emoji tool is already open.
                    if (currentTab != R.id.a85) {
                        if (currentTab == R.id.zo) {
                            cancelEdit();
                        }
                        selectTab(R.id.a04);
                        selectTab(R.id.a85);
                    }
                    if (getLoadEmojiFinish() && emojiBar != null) {
                        emojiBar.dealSelectEmojiTab(stickerPkgName, true);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the bean and the private flag are kept. A restore therefore decodes the source
        // image again, and edits committed earlier are not carried over.
        outState.putParcelable("bean", bitmapBean);
        outState.putBoolean("isPrivate", isPrivate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore always returns to zo, with only the filter tab checked. The source is decoded
        // again on the main thread.
        currentTab = R.id.zo;
        bitmapBean = savedInstanceState.getParcelable("bean");
        isPrivate = savedInstanceState.getBoolean("isPrivate", false);

        if (bitmapBean == null) {
            finish();
            return;
        } else {
            try {
                if (isPrivate) {
                    currentDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodePrivateBitmap(bitmapBean));
                } else {
                    currentDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodeBitmap(bitmapBean));
                }
            } catch (OutOfMemoryError e) {

            }
            // If decoding left no bitmap, the activity finishes before any view is updated.
            if (currentDrawable == null || currentDrawable.getBitmap() == null) {
                finish();
                return;
            }
            cropImageView.setImageDrawable(currentDrawable);

            adjustTab.setChecked(false);
            filterTab.setChecked(true);
            otherTab.setChecked(false);

            // Enables confirm on the inside bar if it exists, as selectTab does for top-level
            // tabs.
            setConfirmEnable(true);

            // Shows the views and bar for zo and pushes the reloaded bitmap into the GPU view.
            showEditorForTab(currentTab);
            showTabContent(currentTab);

            syncCurrentBitmapToView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (vipBadge != null) {
            // The badge stays visible while either the magazine or the beauty feature is still
            // marked new in PrefUtils.
            if (PrefUtils.isMagazineNew() || PrefUtils.isBeautyNew()) {
                vipBadge.setVisibility(View.VISIBLE);
            } else {
                vipBadge.setVisibility(View.GONE);
            }

        }
        // For private images, the lock screen is shown again when the lock flag is set, which
        // onStop does when the app left the foreground.
        if (isPrivate && PrivateBoxLock.locked) {
            PrivateBoxLock.lock(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the flag only when the whole app is in the background, not when another of its
        // screens covers this one.
        if (isPrivate && !AppUtils.isAppForeground(this))
            PrivateBoxLock.locked = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.statPageShow("3");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picture-in-picture view and the emoji bar's dialog get the first claim on every
        // result. If either handles it, nothing below runs.
        if ((pipProcessView != null && pipProcessView.handleActivityResult(requestCode, resultCode, data)) || (emojiBar != null && emojiBar.onSVipDialogActivityResult(requestCode, resultCode, data))) {
            return;
        }
        if (requestCode == FilterStoreActivity.EDIT_FILTER_REQUESTCODE) {
            // The filter store's result 123 with an extra_name moves to the filter tab and forwards
            // the result there. An open emoji edit is cancelled first. After every filter store
            // result the sticker data is refreshed.
            if (resultCode == 123) {
                if (data.getStringExtra("extra_name") != null) {
                    if (currentTab != R.id.zo) {
                        if (currentTab == R.id.a85) {
                            cancelEdit();
                        }
                        selectTab(R.id.zo);
                    }
                    if (filterBar != null) {
                        filterBar.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    // A 123 result without extra_name refreshes the filter list without changing
                    // tabs.
                    filterBar.onRefreshActivityResult(requestCode, resultCode, data);
                }
            } else {
                filterBar.onRefreshActivityResult(requestCode, resultCode, data);
            }
            if (mStickerManager != null) {
                mStickerManager.refresh();
            }
            if (emojiBar != null) {
                emojiBar.checkEmojiData();
            }
        } else if (requestCode == 1009) {
            // Result 1009 goes only to the emoji bar, if it has been inflated.
            if (emojiBar != null) {
                emojiBar.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // For 1007, only a fail_entrance extra of 1008 does anything, showing a toast. A null
            // data intent is ignored.
            if (requestCode == 1007) {
                if (data != null) {

                    int failEntrance = data.getIntExtra("fail_entrance", 0);
                    if (failEntrance == 1008) {
                        Toast.makeText(this, R.string.uf, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Creates the cancelable dialog once and later reuses it. Cancelling it finishes the activity,
     * opening ChristmasActivity first in the share flow, unless the activity is already finishing.
     */
    private void showDecryptProgress() {
        if (decryptProgressDialog == null) {
            decryptProgressDialog = DialogUtils.showProgressDialog(this, true, false);
            decryptProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!isFinishing()) {
                        if (shareFlow) {
                            Intent intent = new Intent(ImageEditActivity.this,
                                    ChristmasActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            });
        } else {
            decryptProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissDecryptProgress() {
        if (decryptProgressDialog != null && decryptProgressDialog.isShowing()) {
            decryptProgressDialog.dismiss();
        }
    }

    /**
     * Decrypts an encrypted image uri to a file on the thread pool and passes the file to the
     * callback on the main thread. A null uri calls back with null at once, without showing a
     * dialog.
     */
    public void decryptImage(final Uri fileUri, final DecryptCallback callback, final boolean resample) {
        if (fileUri == null) {
            if (callback != null) {
                callback.onDecrypted(null);
            }
        } else {
            new AsyncTask<Void, Integer, File>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showDecryptProgress();
                    // The dialog is made non-cancelable for the decrypt, so its cancel listener
                    // cannot finish the activity while the task runs.
                    decryptProgressDialog.setCancelable(false);
                }

                @Override
                protected File doInBackground(Void... params) {
                    return EncryptedImageSaver.decryptToFile(ImageEditActivity.this, fileUri, resample);
                }

                @Override
                protected void onPostExecute(File result) {
                    super.onPostExecute(result);
                    dismissDecryptProgress();
                    if (callback != null) {
                        callback.onDecrypted(result);
                    }
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel asks for confirmation only when something was committed. Otherwise it leaves at
        // once, opening ChristmasActivity first in the share flow.
        if (id == R.id.yx) {
            if (hasEdited) {
                confirmExitDialog();
            } else {
                if (shareFlow) {
                    Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (id == R.id.i2) {
            // Save does nothing unless there was an edit, a watermark is on, or this is the
            // share or publish flow (whose button stays enabled).
            if (hasEdited || watermarkEnabled || publishFlow || shareFlow) {
                // The button is disabled before the task starts, so a second tap cannot start
                // another save. Nothing happens if no image was ever loaded.
                if (currentDrawable != null) {
                    saveButton.setEnabled(false);
                    String path = FileStorage.getSaveDirPath();
                    if (watermarkEnabled) {
                        EventTracker.statCustomWithValue("custom_edit_save_watermark", "1");
                        EventTracker.statCustomWithValue("custom_save_watermark_name", "" + watermarkIndex);
                    } else {
                        EventTracker.statCustomWithValue("custom_edit_save_watermark", "0");
                    }

                    // Binding the share service here lets finishWithResult skip its 2000 ms wait
                    // once the service is bound. Publish and share flows do not bind.
                    if (!publishFlow && !shareFlow) {
                        ShareImageManager.getInstance().bind(this, false);
                    }

                    // Publish writes a temporary copy. Private saves are named with the current
                    // time in milliseconds. Public saves get a timestamped jpg name, passed
                    // through toSpecialFileName for special source paths.
                    if (publishFlow) {
                        createPublishTask().execute();
                    } else if (isPrivate) {
                        createSaveTask().execute(path, System.currentTimeMillis() + "");
                    } else {
                        String fileName = "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
                        if (isFromUriPath) {
                            fileName = FileUtils.toSpecialFileName(fileName);
                        }
                        createSaveTask().execute(path, fileName);
                    }
                    EventTracker.statClick("lib_cli_save");
                }
            }
        } else if (id == R.id.i1) {
            // i1 and rl are handled here as cancel and confirm of the open tool.
            cancelEdit();
        } else if (id == R.id.rl) {
            confirmEdit();
        } else if (id == R.id.a0g) {//去水印
            EventTracker.statClick("lib_cli_watermark");
            // Opens the watermark bar as the pseudo tab a0h only if it isn't already open. With no
            // watermark chosen, the default watermark image is previewed so the user sees where it
            // will be placed.
            if (currentTab != R.id.a0h) {
                currentTab = R.id.a0h;
                showTabContent(currentTab);
                setConfirmEnable(true);
                showInsideBottomBarWithName(R.string.m7);
                if (watermarkIndex == 0) {
                    watermarkView.setImageResource(R.drawable.watermark_default);
                }
                updateWatermarkPosition();
            }
        } else {
            // Any other id, including the three tab buttons and the tool entries, goes to
            // selectTab, which ignores the id of the tab already open.
            selectTab(id);
        }

    }

    /**
     * Throws away the open tool's uncommitted work, sends currentTab back to a top-level tab and
     * redraws; currentDrawable keeps its committed bitmap. Most branches end with
     * barCallback.onCancel, which resets the crop view. Frame, magazine, watermark and mirror only
     * reset their own state.
     */
    private void cancelEdit() {
        if (currentTab == R.id.a03) {
            getAdjustBar().cancelFilter();
            barCallback.onCancel();
        } else if (currentTab == R.id.zo) {
            filterBar.reset();
            barCallback.onCancel();
        } else if (currentTab == R.id.a84) {
            barCallback.onCancel();
        } else if (currentTab == R.id.zm) {
            if (rotateBar != null) {
                rotateBar.restore();
            }
            barCallback.onCancel();
        } else if (currentTab == R.id.a85) {
            if (emojiBar != null && emojiBar.getEmojiPanelButNotInit() != null) {
                emojiBar.setEmojiPanelVisible(false, false);
                emojiBar.restore(true);
            }
            emojiCanvasView.reset();
            barCallback.onCancel();
        } else if (currentTab == R.id.a88) {
            graffitoView.reset();
            barCallback.onCancel();
        } else if (currentTab == R.id.a89) {
            getTileShiftBar().cancel();
            barCallback.onCancel();
            EventTracker.statClick("lib_tt_cancel");
        } else if (currentTab == R.id.a8_) {
            textCanvasView.reset();
            barCallback.onCancel();
        } else if (currentTab == R.id.a8b) {
            if (frameBarView != null) {
                frameBarView.onDestory(false);
            }
        } else if (currentTab == R.id.a8c) {
            if (magazineBar != null) {
                magazineBar.onDestory(false);
            }
        } else if (currentTab == R.id.a86) {
            // If the beauty bar reports it did not cancel, the method returns before any tab
            // change or redraw.
            if (!beautyBar.onCancelClick()) {
                return;
            }
            syncGpuViewToCrop();
            barCallback.onCancel();
        } else if (currentTab == R.id.a0h) {
            // After a confirmed watermark change the stored index is restored. Otherwise special
            // paths go back to 0 and other images to the stored index, default 1.
            if (watermarkChangedInEdit) {
                watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(WATERMARK_PREF_KEY, 1);
            } else {
                if (isFromUriPath) {
                    watermarkIndex = 0;
                } else {
                    watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(WATERMARK_PREF_KEY, 1);
                }
            }
            // Same range clamp as in initViews, since the stored value is read again.
            if (watermarkIndex > watermarkResIds.length - 1 || watermarkIndex < 0) {
                watermarkIndex = 1;
            }
            if (watermarkIndex == 0) {
                watermarkEnabled = false;
                // With no watermark, the overlay shows the add-watermark selector image instead of
                // the default watermark used while picking.
                watermarkView.setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkEnabled = true;
                watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
            }
            updateWatermarkPosition();
        } else if (currentTab == R.id.zn) {
            mirrorBar.reset();
        } else {
            barCallback.onCancel();
        }
        // closedTab keeps the tool id from before currentTab falls back, so the picture-in-picture
        // check below still sees it.
        int closedTab = currentTab;
        // Adjust and filter stay current. The watermark pseudo tab returns to whichever top tab is
        // checked, and any other tool returns to a04. For example, cancelling a88 leaves
        // currentTab at a04.
        if (!(currentTab == R.id.a03 || currentTab == R.id.zo)) {
            if (currentTab == R.id.a0h) {
                if (adjustTab.isChecked()) {
                    currentTab = R.id.a03;
                } else if (filterTab.isChecked()) {
                    currentTab = R.id.zo;
                } else if (otherTab.isChecked()) {
                    currentTab = R.id.a04;
                }
            } else {
                currentTab = R.id.a04;
            }
        }
        if (closedTab == R.id.a8a && pipProcessView != null) {
            pipProcessView.onCancel();
        }

        showEditorForTab(currentTab);
        showTabContent(currentTab);
        showBottomBar(true, BottomInsideBarView.TYPE_NAME);
        // The button is enabled when there is a committed edit or a watermark. updateSaveButton
        // keeps it enabled in the share and publish flows either way.
        if (!hasEdited && !watermarkEnabled) {
            updateSaveButton(false);
        } else {
            updateSaveButton(true);
        }
    }

    /**
     * Commits the open tool. Most branches take the tool's output bitmap; if it differs from the
     * current one it becomes currentDrawable and the old bitmap is recycled, otherwise the crop
     * view just gets the current drawable back. Afterwards the tab falls back as in cancelEdit,
     * and every preview is resynced.
     */
    private void confirmEdit() {
        if (currentTab == R.id.a03) {

            // The adjusted bitmap is read before the filter is cancelled and the GPU image
            // deleted, because both clear what the GPU view would return.
            Bitmap cachedBitmap = gpuImageView.getCurrentBitmap();
            getAdjustBar().cancelFilter();
            gpuImageView.getGPUImage().deleteImage();
            // The identity check keeps a tool that returned its input unchanged from recycling the
            // bitmap that must stay current.
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            hasEdited = true;

        } else if (currentTab == R.id.zo) {
            // The filter result is rendered from the committed bitmap with a fresh instance of the
            // selected filter, then the GPU image is deleted.
            Bitmap cachedBitmap = gpuImageView.getCurrentBitmap(currentDrawable.getBitmap(), filterBar.newCurrentFilter());
            gpuImageView.getGPUImage().deleteImage();

            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }

            // After a commit the filter bar's base moves to the new bitmap, so later previews
            // start from the filtered image.
            filterBar.reset();
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentDrawable.getBitmap());
            }

            hasEdited = true;
            EventTracker.statClickWithValue("lib_cli_filter_save", getCurrentFilterName());
        } else if (currentTab == R.id.a84) {
            // syncGpuViewToCrop posts its work, so it measures the crop view after the cropped
            // drawable below has been set.
            syncGpuViewToCrop();

            Bitmap cachedBitmap = cropImageView.getCroppedImage();
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {

                // The raw crop goes through processCroppedBitmap before it is wrapped. The
                // identity check is against the raw crop.
                Bitmap bitmap = ImageUtils.processCroppedBitmap(cachedBitmap);
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);

                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            hasEdited = true;
        } else if (currentTab == R.id.zm) {
            syncGpuViewToCrop();

            // The rotated bitmap is taken before rotateBar.restore resets the rotation view.
            Bitmap cachedBitmap = rotationImageView.getCurrentBitmap();
            if (rotateBar != null) {
                rotateBar.restore();
            }
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                // The rotation view also gets the result, so reopening rotate starts from the
                // committed image.
                rotationImageView.setImageDrawable(newDrawable);

                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            hasEdited = true;
        } else if (currentTab == R.id.a85) {
            // The emoji panel is closed first. A new bitmap is made only when the bar reports
            // stickers to save; otherwise the canvas is cleared and hasEdited keeps its value.
            if (emojiBar != null && emojiBar.getEmojiPanelButNotInit() != null) {
                emojiBar.setEmojiPanelVisible(false, false);
                emojiBar.restore(true);
            }
            if (emojiBar != null && emojiBar.getEmojiIsNeedSave()) {
                // The composed bitmap is fetched before reset clears the canvas, and the canvas is
                // then given the result to show.
                Bitmap cachedBitmap = emojiCanvasView.getDstBitmap();
                emojiCanvasView.reset();
                if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    emojiCanvasView.setImageBitmap(cachedBitmap);

                    if (currentDrawable != null) {
                        currentDrawable.recycleBitmap();
                    }
                    currentDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentDrawable);
                }
                hasEdited = true;
            } else {
                emojiCanvasView.reset();
            }
        } else if (currentTab == R.id.a88) {
            Bitmap cachedBitmap = graffitoView.getContentBitmap();
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {

                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            graffitoView.reset();
            hasEdited = true;
        } else if (currentTab == R.id.a89) {
            Bitmap cachedBitmap = gpuImageView.getCurrentBitmap();
            // The blur mode in use is recorded before the GPU image is deleted and the tilt-shift
            // bar reset.
            if (gpuImageView.isSelectiveBlurEnable()) {
                EventTracker.statClick("lib_tt_radial");
            } else if (gpuImageView.isTiltShiftEnable()) {
                EventTracker.statClick("lib_tt_linear");
            }
            gpuImageView.getGPUImage().deleteImage();
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            getTileShiftBar().cancel();
            hasEdited = true;
        } else if (currentTab == R.id.a8_) {
            // Same rule as emoji: only text marked as needing a save produces a bitmap. The
            // composed bitmap is taken before reset and then shown on the text canvas.
            if (textBar != null && textBar.getTextIsNeedSave()) {
                Bitmap cachedBitmap = textCanvasView.getDstBitmap();
                textCanvasView.reset();
                if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    textCanvasView.setImageBitmap(cachedBitmap);
                    if (currentDrawable != null) {
                        currentDrawable.recycleBitmap();
                    }
                    currentDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentDrawable);
                }
                hasEdited = true;
            } else {
                textCanvasView.reset();
            }
        } else if (currentTab == R.id.a0h) {

            // Confirming the watermark writes the index to preferences and sets
            // watermarkChangedInEdit, so a later cancel on this tab restores this choice. Index 0
            // shows the add-watermark selector.
            if (watermarkIndex == 0) {
                watermarkView.setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
            }
            updateWatermarkPosition();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(WATERMARK_PREF_KEY, watermarkIndex).commit();
            watermarkChangedInEdit = true;
        } else if (currentTab == R.id.a86) {
            // If the beauty bar declines the confirm, nothing is committed and the tool stays
            // open.
            if (!beautyBar.onConfirmClick()) {
                return;
            }
            Bitmap cachedBitmap = beautyBar.getCurrentBitmap();
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            beautyBar.reset();
            hasEdited = true;
        } else if (currentTab == R.id.zn) {
            syncGpuViewToCrop();
            Bitmap cachedBitmap = collageLayout.getCollageBitmap();
            if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {

                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentDrawable != null) {
                    currentDrawable.recycleBitmap();
                }
                currentDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentDrawable);
            }
            mirrorBar.reset();
            hasEdited = true;
        } else if (currentTab == R.id.a8a) {
            // Picture-in-picture only calls onSave here. The swap of currentDrawable and the
            // hasEdited update for it happen in the onProcessDone callback set in initPipProcess.
            pipProcessView.onSave();
        } else if (currentTab == R.id.a8b) {
            if (frameBarView != null) {
                // The frame commits only if the frame bar exists. The framed bitmap is taken
                // before the frame view is reset and the bar released.
                Bitmap cachedBitmap = photoFrameView.getDestBitmap(frameDrawable);
                photoFrameView.reset();
                if (frameBarView != null) {
                    frameBarView.onDestory(false);
                }

                if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    if (currentDrawable != null) {
                        currentDrawable.recycleBitmap();
                    }
                    currentDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentDrawable);
                }
                hasEdited = true;

                EventTracker.statClick("lib_save_cli_frame");
            }

        } else if (currentTab == R.id.a8c) {
            syncGpuViewToCrop();
            // The magazine result is the collage bitmap. The chosen template index, recorded by
            // magazineListener, is sent with the confirm event.
            if (magazineView != null) {
                Bitmap cachedBitmap = magazineView.getCollageBitmap();
                if (cachedBitmap != null && cachedBitmap != currentDrawable.getBitmap()) {

                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), cachedBitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    if (currentDrawable != null) {
                        currentDrawable.recycleBitmap();
                    }
                    currentDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentDrawable);
                }

                if (magazineBar != null) {
                    magazineBar.onDestory(false);
                }

                hasEdited = true;

                EventTracker.statClick("lib_save_cli_magazine");
                EventTracker.statCustomWithValue("edit_cli_magazine_confirm", magazineTempletIndex + "");
            }
        } else {
            barCallback.onConfirm();
        }
        // Same tab fallback as in cancelEdit: non-top tools return to a04, and the watermark tab
        // returns to the checked top tab.
        if (!(currentTab == R.id.a03 || currentTab == R.id.zo)) {
            if (currentTab == R.id.a0h) {
                if (adjustTab.isChecked()) {
                    currentTab = R.id.a03;
                } else if (filterTab.isChecked()) {
                    currentTab = R.id.zo;
                } else if (otherTab.isChecked()) {
                    currentTab = R.id.a04;
                }
            } else {
                currentTab = R.id.a04;
            }
        }
        // Content is shown before the bitmap sync and the editor views after it. For the top-level
        // tab this reached, the GPU view receives currentDrawable.
        showTabContent(currentTab);
        syncCurrentBitmapToView();
        showEditorForTab(currentTab);
        showBottomBar(true, BottomInsideBarView.TYPE_NAME);
        if (!hasEdited && !watermarkEnabled) {
            updateSaveButton(false);
        } else {
            updateSaveButton(true);
        }

    }

    /**
     * Switches to a top-level tab or opens a tool; reselecting the current id does nothing.
     * Top-level tabs swap the bar and the checked button. Tools also show the inside bottom bar
     * with the tool's name, set the confirm state, pick the preview views and feed them
     * currentDrawable.
     */
    private void selectTab(int id) {
        if (currentTab == id)
            return;
        currentTab = id;
        if (currentTab == R.id.a03) {
            EventTracker.statClick("lib_cli_adjust");
            showTabContent(currentTab);
            adjustTab.setChecked(true);
            filterTab.setChecked(false);
            otherTab.setChecked(false);
            setConfirmEnable(true);
        } else if (currentTab == R.id.zo) {
            EventTracker.statClick("lib_cli_filter");
            showTabContent(currentTab);
            adjustTab.setChecked(false);
            filterTab.setChecked(true);
            otherTab.setChecked(false);
            setConfirmEnable(true);


            // Entering the filter tab rebases the filter bar whenever the committed bitmap changed
            // since the base was last set.
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentDrawable.getBitmap());
            }
        } else if (currentTab == R.id.a04) {
            EventTracker.statClick("lib_cli_others");
            showTabContent(currentTab);
            adjustTab.setChecked(false);
            filterTab.setChecked(false);
            otherTab.setChecked(true);
            setConfirmEnable(true);
            if (vipBadge != null) {
                vipBadge.setVisibility(View.GONE);
            }
        } else {
            if (currentTab == R.id.a84) {
                EventTracker.statClick("lib_cli_cut");
                showInsideBottomBarWithName(R.string.kc);
                setConfirmEnable(true);
            } else if (currentTab == R.id.zm) {
                EventTracker.statClick("lib_cli_spin");
                showInsideBottomBarWithName(R.string.kr);
                // Rotate, emoji, doodle, text and beauty open with confirm disabled. Crop,
                // tilt-shift, mirror, picture-in-picture, frame and magazine open with it enabled.
                setConfirmEnable(false);
            } else if (currentTab == R.id.a85) {
                EventTracker.statClick("lib_cli_emoji");
                showInsideBottomBarWithName(R.string.ku);
                setConfirmEnable(false);
            } else if (currentTab == R.id.a88) {
                EventTracker.statClick("lib_cli_doodle");
                showInsideBottomBarWithName(R.string.ke);
                setConfirmEnable(false);
            } else if (currentTab == R.id.a89) {
                EventTracker.statClick("lib_cli_tiltshift");
                showInsideBottomBarWithName(R.string.k4);
                setConfirmEnable(true);
            } else if (currentTab == R.id.a8_) {
                EventTracker.statClick("lib_cli_addtext");
                showInsideBottomBarWithName(R.string.kz);
                setConfirmEnable(false);
            } else if (currentTab == R.id.a86) {
                EventTracker.statClick("lib_cli_beauty");
                showInsideBottomBarWithName(R.string.k7);
                setConfirmEnable(false);
                // Opening beauty clears its new flag once and stops the other bar's beauty
                // animation. The badge is hidden once neither beauty nor magazine is marked new.
                if (otherBar != null) {
                    if (PrefUtils.isBeautyNew()) {
                        PrefUtils.setBeautyNew(false);
                        otherBar.stopBeautyAnimation();
                    }
                }
                if (!PrefUtils.isMagazineNew() && !PrefUtils.isBeautyNew()) {
                    if (vipBadge != null) {
                        vipBadge.setVisibility(View.GONE);
                    }
                }
            } else if (currentTab == R.id.zn) {
                EventTracker.statClick("lib_cli_mirror");
                showInsideBottomBarWithName(R.string.kp);
                setConfirmEnable(true);
                if (mirrorBar != null) {
                    // On first opening mirrorBar is still null, so this is skipped; getMirrorBar,
                    // called through showTabContent, sets the base itself. Later openings rebase
                    // only if the committed bitmap changed.
                    if (mirrorBar.getBaseBitmap() != currentDrawable.getBitmap()) {
                        mirrorBar.setBaseBitmap(currentDrawable.getBitmap());
                    }
                }
            } else if (currentTab == R.id.a8a) {
                EventTracker.statClick("lib_cli_pip");
                showInsideBottomBarWithName(R.string.kq);
                setConfirmEnable(true);
            } else if (currentTab == R.id.a8b) {
                EventTracker.statClick("lib_cli_frame");
                showInsideBottomBarWithName(R.string.ko);
                setConfirmEnable(true);
                // The frame view is sized to the image first. Only on the first opening is the
                // default frame scaled to frameWidth by frameHeight and set as its background.
                layoutFrameView();
                if (frameFirstShow) {
                    frameDrawable = ImageUtils.scaleDrawable(getResources().getDrawable(R.drawable.frame_m), frameWidth, frameHeight);
                    photoFrameView.setBackgroundDrawable(frameDrawable);
                    frameFirstShow = false;
                }
            } else if (currentTab == R.id.a8c) {
                EventTracker.statClick("lib_cli_magazine");
                showInsideBottomBarWithName(R.string.x4);
                setConfirmEnable(true);

                if (otherBar != null) {
                    if (PrefUtils.isMagazineNew()) {
                        PrefUtils.setMagazineNew(false);
                        otherBar.stopMagazineAnimation();
                    }
                }

                if (!PrefUtils.isMagazineNew() && !PrefUtils.isBeautyNew()) {
                    if (vipBadge != null) {
                        vipBadge.setVisibility(View.GONE);
                    }
                }
            }


            // Order matters: showTabContent inflates the tool's bar, which syncCurrentBitmapToView
            // needs for beauty, since it calls beautyBar directly.
            showEditorForTab(currentTab);
            showTabContent(currentTab);

            syncCurrentBitmapToView();
        }
    }

    /**
     * After the crop view's next layout pass, sizes the GPU view to the crop drawable's on-screen
     * size, centred. When that size is zero, for example with no drawable yet, it falls back to
     * layoutGpuImageView's fitted size.
     */
    private void syncGpuViewToCrop() {
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                float[] size = getCurrentSize(cropImageView);
                if (size[0] != 0 && size[1] != 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView
                            .getLayoutParams();
                    layoutParams.width = (int) size[0];
                    layoutParams.height = (int) size[1];
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    gpuImageView.setLayoutParams(layoutParams);
                } else {
                    layoutGpuImageView();
                }
            }
        });
    }

    /**
     * Fits a bitmap of size wh inside the crop view and centres the GPU view at that size.
     * Example: a 1000x500 bitmap in a 1080x1400 view has the wider ratio (2.0 against 0.77), so
     * the width stays 1080 and the height becomes 1.08*500+0.5, truncated to 540.
     */
    public void resetGPUImageView(int[] wh) {
        int viewPortW = cropImageView.getWidth();
        int viewPortH = cropImageView.getHeight();
        int bmpW = wh[0];
        int bmpH = wh[1];
        if (bmpW * 1.0f / bmpH >= viewPortW * 1.0f / viewPortH) {
            viewPortH = (int) ((viewPortW * 1.0f / bmpW) * bmpH + 0.5f);
        } else {
            viewPortW = (int) ((viewPortH * 1.0f / bmpH) * bmpW + 0.5f);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        layoutParams.width = viewPortW;
        layoutParams.height = viewPortH;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(layoutParams);
    }

    /**
     * Fits the frame view into the screen size less the dimen margins and bar heights, keeping the
     * image ratio and adding one pixel to the derived side. Example: a 1000x2000 image in a
     * 1000x1500 space is taller (0.5 against 0.67), so the height is 1500 and the width is 750.5
     * truncated to 750, plus 1, giving 751.
     */
    private void layoutFrameView() {
        Resources res = getResources();
        int bitmapWidth = currentDrawable.getBitmap().getWidth();
        int bitmapHeight = currentDrawable.getBitmap().getHeight();

        int maxWidth = ImageUtils.SCREEN_WIDTH - res.getDimensionPixelSize(R.dimen.gm) * 2;
        int maxHeight = ImageUtils.SCREEN_HEIGHT - res.getDimensionPixelSize(R.dimen.gn) * 2 - res.getDimensionPixelSize(R.dimen.ga) - res.getDimensionPixelSize(R.dimen.gy);
        if (bitmapWidth * 1.0f / bitmapHeight >= maxWidth * 1.0f / maxHeight) {
            frameWidth = maxWidth;
            frameHeight = (int) ((frameWidth * 1.0f / bitmapWidth) * bitmapHeight + 0.5f) + 1;
        } else {
            frameHeight = maxHeight;
            frameWidth = (int) ((frameHeight * 1.0f / bitmapHeight) * bitmapWidth + 0.5f) + 1;
        }
        ViewGroup.LayoutParams lp = photoFrameView.getLayoutParams();
        lp.width = frameWidth;
        lp.height = frameHeight;
        photoFrameView.setLayoutParams(lp);

    }

    /**
     * Same fit as layoutFrameView, without the extra pixel, applied to the GPU view; it is used
     * before the crop view can report a drawable size. Example: a 4000x3000 image in a 1000x1500
     * space is wider (1.33 against 0.67), so the width stays 1000 and the height is 750.5
     * truncated to 750.
     */
    private void layoutGpuImageView() {
        Resources res = getResources();
        int bitmapWidth = currentDrawable.getBitmap().getWidth();
        int bitmapHeight = currentDrawable.getBitmap().getHeight();

        int maxWidth = ImageUtils.SCREEN_WIDTH - res.getDimensionPixelSize(R.dimen.gm) * 2;
        int maxHeight = ImageUtils.SCREEN_HEIGHT - res.getDimensionPixelSize(R.dimen.gn) * 2 - res.getDimensionPixelSize(R.dimen.ga) - res.getDimensionPixelSize(R.dimen.gy);
        if (bitmapWidth * 1.0f / bitmapHeight >= maxWidth * 1.0f / maxHeight) {
            maxHeight = (int) ((maxWidth * 1.0f / bitmapWidth) * bitmapHeight + 0.5f);
        } else {
            maxWidth = (int) ((maxHeight * 1.0f / bitmapHeight) * bitmapWidth + 0.5f);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        layoutParams.width = maxWidth;
        layoutParams.height = maxHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(layoutParams);

    }

    /**
     * Share and publish flows always show the share icon and keep the button enabled, even when
     * called with false. Other flows show either the enabled save icon or the disabled one.
     */
    private void updateSaveButton(boolean enabled) {
        if (enabled) {
            saveButton.setEnabled(true);
            saveButton.setImageDrawable(shareFlow || publishFlow ? getThemeDrawable(R.drawable.share_icon) : getThemeDrawable(R.drawable.image_edit_button_selector, R.drawable.save_icon));
        } else {
            saveButton.setEnabled(false);
            saveButton.setImageDrawable(shareFlow || publishFlow ? getThemeDrawable(R.drawable.share_icon) : getThemeDrawable(R.drawable.save_icon_unenable));
            if (shareFlow || publishFlow) {
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing until initBottomInsideBar has run, so top-level selectTab calls made during
     * start-up leave no state behind.
     */
    public void setConfirmEnable(boolean enable) {
        if (bottomInsideBar != null) {
            bottomInsideBar.setConfirmEnable(enable);
        }
    }

    /**
     * Swaps the main bottom bar and the inside tool bar with paired animations, but only when the
     * target isn't already visible; a repeated hide only changes the inside bar's type. The
     * watermark overlay is shown with the main bar and hidden while a tool is open, except on a0h.
     */
    @Override
    public void showBottomBar(boolean show, int type) {

        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        if (show && bottomBarLayout.getVisibility() == View.GONE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            bottomInsideBar.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomIn());
            bottomInsideBar.startAnimation(getTopOut());
        } else if (!show && bottomInsideBar.getVisibility() == View.GONE) {
            bottomInsideBar.setType(type);

            bottomInsideBar.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomOut());
            bottomInsideBar.startAnimation(getTopIn());
        } else if (!show) {
            bottomInsideBar.setType(type);
        }
        if (show) {
            setWatermarkVisible(true);
        } else {
            if (currentTab != R.id.a0h) {
                setWatermarkVisible(false);
            }
        }

    }

    @Override
    public void showInsideBottomBarWithName(String name) {
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        bottomInsideBar.setNameText(name);
        showBottomBar(false, BottomInsideBarView.TYPE_NAME);
    }

    public void showInsideBottomBarWithName(int id) {
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        bottomInsideBar.setNameText(id);
        showBottomBar(false, BottomInsideBarView.TYPE_NAME);
    }

    @Override
    public void showInsideBottomBarWithProgress(int progress, int color) {
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        bottomInsideBar.setSeekBarColor(color);
        tintProgressBackground(color);
        bottomInsideBar.setProgress(progress);
        showBottomBar(false, BottomInsideBarView.TYPE_SEEKBAR);
    }

    public void showInsideBottomBarWithProgress(int progress) {
        if (bottomInsideBar == null) {
            initBottomInsideBar();
        }
        bottomInsideBar.setSeekBarDefaultColor();
        resetProgressBackgroundTint(getEmphasisColor());
        bottomInsideBar.setProgress(progress);
        showBottomBar(false, BottomInsideBarView.TYPE_SEEKBAR);
    }

    @Override
    public int getSeekBarProgress() {
        return bottomInsideBar.getProgress();
    }

    @Override
    protected void applyFilter(GPUImageFilter filter) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(filter);
        }
    }

    @Override
    protected void requestFilterRender() {
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    /**
     * Inflates the inside bar from its stub; it runs once, because every caller checks for null
     * first. Its seek listener shows the large progress text over the bottom panel while dragging
     * and routes user changes to the filter, adjust or tilt-shift bar according to currentTab.
     */
    private void initBottomInsideBar() {
        ViewStub stub = findViewById(R.id.z6);
        bottomInsideBar = (BottomInsideBarView) stub.inflate();
        seekBarListener = new BarSeekBarListener() {

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                progressText.startAnimation(getAlphaIn());
                progressText.setVisibility(View.VISIBLE);
                bottomPanel.setVisibility(View.GONE);
            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                progressText.startAnimation(getAlphaOut());
                progressText.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                progressText.setText(progress + "");
                // Changes not made by the user only update the label, so setting the progress in
                // code does not feed back into a bar. User changes on other tabs also update only
                // the label.
                if (fromUser) {
                    if (currentTab == R.id.zo) {
                        filterBar.onProgressChange(progress);
                    } else if (currentTab == R.id.a03) {
                        adjustBar.onProgressChange(progress);
                    } else if (currentTab == R.id.a89) {
                        tileShiftBar.onProgressChange(progress);
                    }
                }
            }
        };
        bottomInsideBar.setOnProgressChangeListener(seekBarListener);
        bottomInsideBar.setOnClickListener(this);
    }

    /**
     * Each animation getter loads its animation once and resets it on later calls, so it replays
     * from the start.
     */
    public Animation getBottomIn() {
        if (bottomInAnimation == null) {
            bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.k);
        } else {
            bottomInAnimation.reset();
        }
        return bottomInAnimation;
    }

    public Animation getBottomOut() {
        if (bottomOutAnimation == null) {
            bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.l);
        } else {
            bottomOutAnimation.reset();
        }
        return bottomOutAnimation;
    }

    public Animation getTopIn() {
        if (topInAnimation == null) {
            topInAnimation = AnimationUtils.loadAnimation(this, R.anim.a8);
        } else {
            topInAnimation.reset();
        }
        return topInAnimation;
    }

    public Animation getTopOut() {
        if (topOutAnimation == null) {
            topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.a9);
        } else {
            topOutAnimation.reset();
        }
        return topOutAnimation;
    }

    /**
     * The fade-in and fade-out are built in code with a 180 ms duration rather than loaded from
     * resources.
     */
    public Animation getAlphaIn() {
        if (alphaInAnimation == null) {
            alphaInAnimation = new AlphaAnimation(0, 1);
            alphaInAnimation.setDuration(180);
        } else {
            alphaInAnimation.reset();
        }
        return alphaInAnimation;
    }

    public Animation getAlphaOut() {
        if (alphaOutAnimation == null) {
            alphaOutAnimation = new AlphaAnimation(1, 0);
            alphaOutAnimation.setDuration(180);
        } else {
            alphaOutAnimation.reset();
        }
        return alphaOutAnimation;
    }

    /**
     * Finds the watermark views and shows the current choice. The watermark is placed again after
     * every layout change of the crop view, for example when a committed edit changes the
     * drawable's size.
     */
    private void initWatermark() {
        watermarkLayout = findViewById(R.id.a0g);
        watermarkView = findViewById(R.id.a0h);
        if (watermarkIndex == 0) {
            watermarkView.setImageResource(R.drawable.add_watermark_selector);
        } else {
            watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
        }

        cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateWatermarkPosition();
            }
        });

    }

    /**
     * Posts the placement so it runs after pending layout. It is skipped before an image is
     * loaded, before watermarkLayout is found, and while the overlay is hidden.
     */
    private void updateWatermarkPosition() {
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (currentDrawable == null || watermarkLayout == null) {
                    return;
                }
                if (watermarkLayout.getVisibility() == View.VISIBLE) {
                    layoutWatermark(ViewBounds.getRectInWindow((View) cropImageView.getParent()), getDrawableRect(cropImageView));
                }
            }
        });
    }

    /**
     * Gets the watermark rectangle from WatermarkUtils and pads it by 5 dp on each side, clipped
     * to the drawable, for the clickable layout. The image inside keeps the unpadded size, offset
     * by the padding actually used. Example: left 900, 15 px padding and drawable left 890 give a
     * layout left of 890 and a leftMargin of 10.
     */
    private void layoutWatermark(RectF parentRect, RectF drawableRect) {
        RectF rect = WatermarkUtils.getWatermarkRect(this, drawableRect, watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);

        int extraMargin = ImageUtils.dpToPx(getResources(), 5);

        float left = rect.left - extraMargin;
        if (left < drawableRect.left) {
            left = drawableRect.left;
        }

        float top = rect.top - extraMargin;
        if (top < drawableRect.top) {
            top = drawableRect.top;
        }

        float right = rect.right + extraMargin;
        if (right > drawableRect.right) {
            right = drawableRect.right;
        }

        float bottom = rect.bottom + extraMargin;
        if (bottom > drawableRect.bottom) {
            bottom = drawableRect.bottom;
        }

        RectF watermarkRect = new RectF(left, top, right, bottom);

        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
        lp.width = (int) (watermarkRect.width() + 0.5f);
        lp.height = (int) (watermarkRect.height() + 0.5f);
        // Both rectangles are in window coordinates, so subtracting the parent's window position
        // gives margins relative to the crop view's parent.
        lp.topMargin = (int) (watermarkRect.top - parentRect.top);
        lp.leftMargin = (int) (watermarkRect.left - parentRect.left);
        watermarkLayout.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        lp.width = (int) rect.width();
        lp.height = (int) rect.height();
        lp.topMargin = (int) (rect.top - top);
        lp.leftMargin = (int) (rect.left - left);
        watermarkView.setLayoutParams(lp);
    }

    /**
     * Posted so the call can come before initWatermark assigns watermarkLayout; the runnable reads
     * the field only when it runs.
     */
    private void setWatermarkVisible(final boolean visible) {
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    watermarkLayout.setVisibility(View.VISIBLE);
                } else {
                    watermarkLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Inflates the picker on first use; a ViewStub can be inflated only once, so the cached view
     * must be reused.
     */
    private View getWatermarkBarView() {
        if (watermarkBarView == null) {
            inflateWatermarkBar();
        }
        return watermarkBarView;
    }

    private void inflateWatermarkBar() {
        watermarkBarView = ((ViewStub) findViewById(R.id.a0s)).inflate();
        fillWatermarkList(watermarkBarView.findViewById(R.id.a3_));
    }

    /**
     * Builds one tappable cell per watermark, each tagged with its index. A tap only previews the
     * choice: it changes watermarkIndex and watermarkEnabled and places the overlay again.
     * confirmEdit stores the choice, and cancelEdit reverts it.
     */
    private void fillWatermarkList(LinearLayout panel) {
        watermarkBarView.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        int size = watermarkResIds.length;
        int layoutWidth = getResources().getDimensionPixelSize(R.dimen.le);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cell without a tag falls back to index 1. The cells built below always carry
                // their index, so the tag is parsed from its string form.
                int position = 1;
                if (view.getTag() != null) {
                    position = Integer.valueOf(view.getTag().toString());
                }
                watermarkIndex = position;

                if (position == 0) {
                    watermarkEnabled = false;
                    // Choosing none still previews the default watermark while picking. Confirm or
                    // cancel later replaces it with the add-watermark selector.
                    watermarkView.setImageResource(R.drawable.watermark_default);
                } else {
                    watermarkEnabled = true;
                    watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
                }

                updateWatermarkPosition();

            }
        };

        for (int i = 0; i < size; i++) {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setTag(i);
            layout.setBackgroundResource(R.drawable.image_edit_sencond_bg_selector);
            layout.setOnClickListener(listener);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(watermarkResIds[i]);
            layout.addView(imageView, imageParams);
            panel.addView(layout, cellParams);
        }
    }

    /**
     * On-screen size of the drawable: bounds times the matrix scale. Only MSCALE_X and MSCALE_Y
     * are read, so translation is ignored. For example, 4000x3000 bounds at scale
     * 0.25 give 1000x750. Returns {0, 0} when the view has no drawable.
     */
    public float[] getCurrentSize(AnimationCropImageView img) {
        float[] size = new float[2];
        size[0] = 0;
        size[1] = 0;
        Drawable drawable = img.getDrawable();
        if (drawable != null) {
            int boundsWidth = drawable.getBounds().width();
            int boundsHeight = drawable.getBounds().height();
            Matrix matrix = img.getImageMatrix();
            float[] values = new float[10];
            matrix.getValues(values);
            size[0] = boundsWidth * values[Matrix.MSCALE_X];
            size[1] = boundsHeight * values[Matrix.MSCALE_Y];
        }
        return size;
    }

    /**
     * Window rectangle of the drawable, taking it as centred in the view: half the spare space is
     * added to the view's window position. Example: a 1080x1400 view at window (0, 200) showing a
     * 1080x810 drawable gives (0, 495, 1080, 1305).
     */
    public RectF getDrawableRect(AnimationCropImageView img) {
        float[] size = getCurrentSize(img);
        float viewWidth = img.getWidth();
        float viewHeight = img.getHeight();
        int location[] = new int[2];
        img.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];

        float drawableLeft = (viewWidth - size[0]) / 2;
        float drawableTop = (viewHeight - size[1]) / 2;

        left = (int) (drawableLeft + left + 0.5);
        top = (int) (drawableTop + top + 0.5);

        return new RectF(left, top, (int) (left + size[0] + 0.5f), (int) (top + size[1] + 0.5f));
    }

    /**
     * On back, the first open item is closed: the emoji panel on a85, the doodle brush or eraser
     * popup on a88, or the guide on a86. Only when none is open does back leave, asking first if
     * there are edits. Other keys go to the base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab == R.id.a85) {
                if (emojiBar != null && emojiBar.getEmojiPanelButNotInit() != null && emojiBar.getEmojiPanelButNotInit().getVisibility() == View.VISIBLE) {
                    emojiBar.setEmojiPanelVisible(false, true);
                    emojiBar.restore(true);
                    return ret;
                }
            } else if (currentTab == R.id.a88) {
                if (doodleBar != null) {
                    View brushesPopupView = doodleBar.getBrushesPopupView();
                    View eraserPopupView = doodleBar.getEraserPopupView();
                    if (brushesPopupView != null && brushesPopupView.getVisibility() == View.VISIBLE) {
                        doodleBar.setBrushesPopupView(View.GONE);
                        return ret;
                    } else if (eraserPopupView != null && eraserPopupView.getVisibility() == View.VISIBLE) {
                        doodleBar.setEraserPopupView(View.GONE);
                        return ret;
                    }
                }
            } else if (currentTab == R.id.a86) {
                if (isTipsOn()) {
                    dismissGuideView();
                    return ret;
                }
            }
            if (hasEdited) {
                confirmExitDialog();
            } else {
                if (shareFlow) {
                    Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * Releases the bars and managers that were created. Frame and magazine bars get
     * onDestory(true) only here, while confirm and cancel pass false.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (filterBar != null) {
            filterBar.onDestory();
        }
        if (mStickerManager != null) {
            mStickerManager.destroy();
        }
        if (magazineBar != null) {
            magazineBar.onDestory(true);
        }
        if (frameBarView != null) {
            frameBarView.onDestory(true);
        }
        EmojiResourceManager.release();
        if (emojiBar != null) {
            emojiBar.destory();
        }
        if (collageLayout != null) {
            collageLayout.destory();
        }

    }

    /**
     * Builds the discard dialog once and reuses it. The positive button leaves without saving,
     * opening ChristmasActivity first in the share flow. Back cancels the dialog, but a touch
     * outside it does not.
     */
    private void confirmExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.kj, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.kl, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shareFlow) {
                        Intent intent = new Intent(ImageEditActivity.this,
                                ChristmasActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            builder.setTitle(R.string.km);
            builder.setMessage(R.string.kk);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }

    }

    /**
     * Builds a task that saves currentDrawable's bitmap, watermarked if enabled, as a plain or
     * encrypted file. It expects exactly two params, the directory and the file name; with any
     * other count it returns false and the failure path runs.
     */
    private AsyncTask<String, Integer, Boolean> createSaveTask() {
        return new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                if (saveProgressDialog == null) {
                    saveProgressDialog = DialogUtils.showDefaultProgressDialog(ImageEditActivity.this);
                } else {
                    saveProgressDialog.show();
                }
                saveProgressView.setVisibility(View.VISIBLE);
                // The circular progress animates from 0 to 100 over 1.5 seconds on a fixed timer,
                // not driven by the actual save.
                ObjectAnimator.ofInt(saveProgressView, "progress", 0, 100).setDuration(1500).start();
            }

            @Override
            protected Boolean doInBackground(String... param) {
                if (param != null && param.length == 2) {
                    Bitmap bm = currentDrawable.getBitmap();
                    if (watermarkEnabled) {
                        // The watermark is stamped with the resource and size pair for the same
                        // index used for the on-screen preview.
                        bm = WatermarkUtils.addWatermark(ImageEditActivity.this, bm,
                                watermarkResIds[watermarkIndex], watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);
                    }
                    if (isPrivate) {
                        return EncryptedImageSaver.saveEncrypted(ImageEditActivity.this, bm, 100, param[0], param[1], isFromUriPath, new EncryptSaveListener() {

                            @Override
                            public void onSaved(Uri origin, final Uri encrypted) {
                                // The save callbacks call finishWithResult, which moves the ending
                                // back onto the UI thread.
                                finishWithResult(encrypted, null);
                            }
                        });
                    } else {
                        return ImageUtils.saveBitmapAndScan(ImageEditActivity.this, bm, 100, param[0], param[1], new FileStorage.MediaScanCallback() {

                            @Override
                            public void onScanCompleted(String path, Uri uri, int shareType) {
                                finishWithResult(uri, path);
                            }
                        });
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                // On success only the toast is shown here; finishWithResult dismisses the dialog
                // and ends the activity. On failure the dialog is dismissed and the activity
                // finishes.
                if (result) {
                    PrefUtils.setLastSaveTimes(PrefUtils.getSaveTimes());
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.kt), Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.ks), Toast.LENGTH_SHORT).show();
                    try {
                        saveProgressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        };
    }

    /**
     * Builds a task that writes a copy of the current bitmap, watermarked if enabled, to
     * temp_publish.jpg in the temp directory. It then opens ConfirmReleaseActivity with that path,
     * the TOPIC_ID extra (default 0) and hasEdited. The activity finishes whether or not the write
     * succeeded.
     */
    private AsyncTask<String, Integer, Boolean> createPublishTask() {
        return new AsyncTask<String, Integer, Boolean>() {

            private String filePath;

            private String fileName;

            @Override
            protected void onPreExecute() {
                if (saveProgressDialog == null) {
                    saveProgressDialog = DialogUtils.showProgressDialog(ImageEditActivity.this, false, false);
                } else {
                    saveProgressDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(String... param) {
                fileName = "temp_publish.jpg";
                filePath = FileStorage.getTempDir(ImageEditActivity.this).getAbsolutePath();
                Bitmap bm = currentDrawable.getBitmap();
                // The watermark step and the file write get a copy from BitmapCopyUtils rather
                // than currentDrawable's own bitmap.
                bm = BitmapCopyUtils.copy(bm);
                if (watermarkEnabled) {
                    bm = WatermarkUtils.addWatermark(ImageEditActivity.this, bm,
                            watermarkResIds[watermarkIndex], watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);
                }
                return ImageUtils.saveBitmapToFile(ImageEditActivity.this, bm, filePath, fileName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    saveProgressDialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (result) {
                    ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, filePath + "/" + fileName, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), hasEdited);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.ks), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
    }

    /**
     * Moves to the UI thread and chooses the flow's ending. Share shows a dialog whose dismissal
     * returns home and finishes. Publish opens ConfirmReleaseActivity with the saved path.
     * Otherwise the uri is returned with RESULT_OK, and external, pick and function launches also
     * open the picture view with sharing.
     */
    private void finishWithResult(final Uri uri, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Runnable finishRun = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveProgressDialog.dismiss();
                        } catch (Throwable e) {

                            e.printStackTrace();
                        }
                        // The exit dialogs are triggered only if they haven't been triggered
                        // before.
                        if (!ExitDialogs.hasTriggered()) {
                            ExitDialogs.trigger();
                        }

                        if (shareFlow) {
                            if (publishDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
                                builder.setTitle(R.string.j5);
                                builder.setMessage(R.string.j4);
                                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        AppUtils.backToHome(ImageEditActivity.this);
                                        finish();
                                    }
                                });
                                publishDialog = builder.create();
                                publishDialog.setCancelable(true);
                                publishDialog.setCanceledOnTouchOutside(false);
                                publishDialog.show();
                            } else {
                                publishDialog.show();
                            }

                        } else if (publishFlow) {
                            ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, path, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0), hasEdited);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setData(uri);
                            setResult(Activity.RESULT_OK, intent);
                            if (fromExternalIntent || pickToEditFlow || pickToStickerFlow || pickToFunctionFlow) {
                                PictureViewActivity.startPictureViewActivityAndStartShare(ImageEditActivity.this, isPrivate, uri);
                            }
                            finish();
                        }
                    }
                };
                // This code already runs on the UI thread, so runOnUiThread runs finishRun at
                // once. Without a bound share service the ending waits 2000 ms on the handler.
                if (ShareImageManager.getInstance().isServiceBound()) {
                    ImageEditActivity.this.runOnUiThread(finishRun);
                } else {
                    handler.postDelayed(finishRun, 2000);
                }
            }

        });
    }

    /**
     * Sets which preview views are visible for an id. Most tools show one view, frame shows the
     * crop view under the frame view, and any other id, such as the top-level tabs or a0h, shows
     * the crop and GPU views together. The crop overlay is visible only on a84.
     */
    private void showEditorForTab(int id) {
        if (id == R.id.a88) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a89) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a8_) {
            textCanvasView.setVisibility(View.VISIBLE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a85) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a84) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.zm) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.VISIBLE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
            // Reopening rotate resets the rotation view's state, if the rotate bar exists.
            if (rotateBar != null) {
                rotateBar.restore();
            }
        } else if (id == R.id.a86) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.zn) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.VISIBLE);
            // Each time the mirror view is shown it goes back to template 0 of the store.
            collageLayout.setTemplet(CollageTempletStore.TEMPLETS.get(0));
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a8a) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            // Picture-in-picture removes the GPU surface view; onProcessDone and onProcessCancel
            // restore it with resetSurfaceView.
            gpuImageView.removeSurfaceView();
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
            // The picture-in-picture view is inflated anew and processing starts each time this id
            // is shown.
            initPipProcess();
        } else if (id == R.id.a8b) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.VISIBLE);
            magazineView.setVisibility(View.GONE);
        } else if (id == R.id.a8c) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.VISIBLE);
        } else {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineView.setVisibility(View.GONE);
        }
        if (id == R.id.a84) {
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else {
            cropImageView.setCropOverlayViewVisibility(View.GONE);
        }
    }

    /**
     * Feeds currentDrawable into the preview for currentTab. GPU tabs delete the old GPU image
     * before setting the new bitmap. Ids not listed, such as a0h and a8a, get nothing.
     */
    private void syncCurrentBitmapToView() {
        if (currentTab == R.id.a88) {
            graffitoView.setExtraBitmap(currentDrawable.getBitmap(), true);
            if (doodleBar != null) {
                // The doodle view is reset with the bar's mosaic type only once the doodle bar
                // exists.
                graffitoView.reset(doodleBar.getMosaicType());
            }
        } else if (currentTab == R.id.a03 || currentTab == R.id.a89
                || currentTab == R.id.zo) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentDrawable.getBitmap());
        } else if (currentTab == R.id.a86) {
            beautyBar.setSrcBitmap(currentDrawable.getBitmap());
        } else if (currentTab == R.id.a8_) {
            textCanvasView.setImageDrawable(currentDrawable);
        } else if (currentTab == R.id.a85) {
            emojiCanvasView.setImageDrawable(currentDrawable);
        } else if (currentTab == R.id.zm) {
            rotationImageView.setImageDrawable(currentDrawable);
        } else if (currentTab == R.id.a04) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentDrawable.getBitmap());
        } else if (currentTab == R.id.zn) {
            collageLayout.setSourceBitmaps(currentDrawable.getBitmap());
        } else if (currentTab == R.id.a8b) {
            photoFrameView.setSrcImage(currentDrawable);
        } else if (currentTab == R.id.a8c) {
            magazineView.setSourceBitmap(currentDrawable.getBitmap());
        }
    }

    /**
     * Hides every child of the bar container, then shows the bar for the id, inflating it if
     * needed. The filter bar is reset each time it is shown. On its first showing only, the
     * magazine bar gets a simulated tap on its first list item, so a template is selected.
     */
    private void showTabContent(int id) {
        int childCount = barContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            barContainer.getChildAt(i).setVisibility(View.GONE);
        }
        if (id == R.id.a84) {
            getCropBar().setVisibility(View.VISIBLE);
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else if (id == R.id.zm) {
            getRotateBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.zo) {
            if (filterBar != null) {
                filterBar.reset();
            }
            filterBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.a03) {
            getAdjustBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a88) {
            getDoodleBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a8_) {
            getTextBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a85) {
            getAddEmojiBarView().setVisibility(View.VISIBLE);
        } else if (id == R.id.a0h) {
            getWatermarkBarView().setVisibility(View.VISIBLE);
        } else if (id == R.id.a89) {
            getTileShiftBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a04) {
            getOtherBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a86) {
            getBeautyBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.zn) {
            getMirrorBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a8b) {
            getFrameBar().setVisibility(View.VISIBLE);
        } else if (id == R.id.a8c) {
            getMagazineBar().setVisibility(View.VISIBLE);
            if (magazineFirstShow) {
                magazineBar.mListView.performItemClick(magazineBar.mListView.getChildAt(0), 0, magazineBar.mListView.getItemIdAtPosition(0));
                magazineFirstShow = false;
            }
        }
    }

    /**
     * Each bar getter inflates its ViewStub on the first call, connects the bar to its preview
     * view or listener, calls init and caches the result. A ViewStub can be inflated only once, so
     * later calls must return the cached field.
     */
    private FrameBarView getFrameBar() {
        if (frameBarView == null) {
            ViewStub vs = findViewById(R.id.a0w);
            frameBarView = (FrameBarView) vs.inflate();
            frameBarView.init(frameListener);
        }
        return frameBarView;
    }

    private OtherBarView getOtherBar() {
        if (otherBar == null) {
            ViewStub vs = findViewById(R.id.a0l);
            otherBar = (OtherBarView) vs.inflate();
            // The other bar uses this activity as its click listener, so tool picks reach onClick
            // and then selectTab.
            otherBar.setOnClickListener(this);
        }
        return otherBar;
    }

    private AdjustBarView getAdjustBar() {
        if (adjustBar == null) {
            ViewStub vs = findViewById(R.id.a0o);
            adjustBar = (AdjustBarView) vs.inflate();
            // The adjust bar drives the shared GPU view, which confirmEdit later reads for the
            // committed result.
            adjustBar.setmAdjustGPUImageView(gpuImageView);
            adjustBar.init();
        }
        return adjustBar;
    }

    private DoodleBarView getDoodleBar() {
        if (doodleBar == null) {
            ViewStub vs = findViewById(R.id.a0p);
            doodleBar = (DoodleBarView) vs.inflate();
            // The doodle bar is connected to the graffito view, which provides the content bitmap
            // on confirm.
            doodleBar.setGraffitoView(graffitoView);
            doodleBar.init();
        }
        return doodleBar;
    }

    private void inflateRotateBar() {
        ViewStub vs = findViewById(R.id.a0n);
        rotateBar = (RotateBarView) vs.inflate();
        // The rotate bar controls the rotation view that confirmEdit reads the rotated bitmap
        // from.
        rotateBar.setRotationImageView(rotationImageView);
        rotateBar.init();
    }

    private View getRotateBar() {
        if (rotateBar == null) {
            inflateRotateBar();
        }
        return rotateBar;
    }

    private void inflateCropBar() {
        ViewStub vs = findViewById(R.id.a0m);
        cropBar = (CropBarView) vs.inflate();
        // The crop bar works on the main crop view; confirmEdit reads the cropped image from that
        // view.
        cropBar.setAnimationCropImageView(cropImageView);
        cropBar.init();
    }

    private View getCropBar() {
        if (cropBar == null) {
            inflateCropBar();
        }
        return cropBar;
    }

    public View getAddEmojiBarView() {
        if (emojiBar == null) {
            inflateEmojiBar();
        }
        return emojiBar;
    }

    private void inflateEmojiBar() {
        ViewStub vstub = findViewById(R.id.a0r);
        emojiBar = (EmojiBarView) vstub.inflate();
        // The emoji bar gets the sticker canvas and the root content view before init.
        emojiBar.setCanvasEditEmojiView(emojiCanvasView);
        emojiBar.setContentView(contentContainer);
        emojiBar.init();
    }

    public int getCurId() {
        return currentTab;
    }

    private View getTextBar() {
        if (textBar == null) {
            inflateTextBar();
        }
        return textBar;
    }

    private void inflateTextBar() {
        ViewStub vstub = findViewById(R.id.a0q);
        textBar = (TextBarView) vstub.inflate();
        // The text bar gets the root content view and the text canvas before init.
        textBar.setContentView(contentContainer);
        textBar.setCanvasEditEmojiView(textCanvasView);
        textBar.init();
    }

    private TileShiftBarView getTileShiftBar() {
        if (tileShiftBar == null) {
            inflateTileShiftBar();
        }
        return tileShiftBar;
    }

    private void inflateTileShiftBar() {
        ViewStub vstub = findViewById(R.id.a0t);
        tileShiftBar = (TileShiftBarView) vstub.inflate();
        // The tilt-shift bar drives the shared GPU view, whose selective-blur and tilt-shift state
        // confirmEdit reads.
        tileShiftBar.setmAdjustGPUImageView(gpuImageView);
        tileShiftBar.init();
    }

    /**
     * Returns null before the decode task has produced currentDrawable.
     */
    public Bitmap getSrcBitmap() {
        return currentDrawable != null ? currentDrawable.getBitmap() : null;
    }


    /**
     * Before init, the beauty bar receives the GPU view and all its overlay views: hair colour,
     * lip, big eyes, tail, animator and cover.
     */
    private BeautyBarView getBeautyBar() {
        if (beautyBar == null) {
            beautyBar = (BeautyBarView) ((ViewStub) findViewById(R.id.a0u)).inflate();
            beautyBar.setmAdjustGPUImageView(gpuImageView);
            beautyBar.setHairColorView(hairColorView);
            beautyBar.setLipColorView(lipView);
            beautyBar.setBigEyesView(bigEyesView);
            beautyBar.setTailView(tailImageView);
            beautyBar.setAnimatorView(beautyAnimatorView);
            beautyBar.setImageViewCover(beautyCoverView);
            beautyBar.init();
        }
        return beautyBar;
    }

    /**
     * The collage layout is set to a 1:1 ratio and mirror mode before the mirror bar is initialised
     * with its templates.
     */
    private MirrorBarView getMirrorBar() {
        if (mirrorBar == null) {
            mirrorBar = (MirrorBarView) ((ViewStub) findViewById(R.id.a0v)).inflate();
            CollageConfig.CollageRatio ratio = CollageConfig.CollageRatio.RATIO_1_1;
            collageLayout.setType(ratio);
            collageLayout.setMode(CollageRelativeLayout.MODE_MIRROR);
            collageLayout.setShareOperation(true);
            mirrorBar.init(CollageTempletStore.TEMPLETS, ratio, templetChangeListener);
            // The base is set here because the first time the mirror tool opens, selectTab's
            // rebase check runs while mirrorBar is still null.
            mirrorBar.setBaseBitmap(getSrcBitmap());
        }
        return mirrorBar;
    }

    /**
     * Mirror bar choices go straight into the collage layout. Background options of any other type
     * are ignored.
     */
    private CollageOptionListener templetChangeListener = new CollageOptionListener() {

        @Override
        public void onTempletChanged(CollageTemplet templet) {
            collageLayout.setTemplet(templet);
        }

        @Override
        public void onRatioChanged(CollageConfig.CollageRatio ratio) {
            collageLayout.setType(ratio);
        }

        @Override
        public void onBackgroundChanged(BackgroundOption option) {
            if (option instanceof BackgroundDrawableItem) {
                collageLayout.setBgDrawable(((BackgroundDrawableItem) option).getDrawable());
            } else if (option instanceof BackgroundResourceItem) {
                collageLayout.setBgResource(((BackgroundResourceItem) option).getResId());
            }
        }
    };

    /**
     * Set by layoutFrameView; used to size the frame view and to scale the default frame on its
     * first opening.
     */
    private int frameWidth, frameHeight;

    private EditMagazineCollageRelativeLayout magazineView;

    private EditMagazineTempletBar magazineBar;

    private FrameBarView frameBarView;

    private PhotoFrameView photoFrameView;

    /**
     * The scaled frame behind the photo. confirmEdit passes it to the frame view to compose the
     * result.
     */
    private Drawable frameDrawable;

    /**
     * Last template index reported by magazineListener; it is sent with the magazine confirm
     * event.
     */
    private int magazineTempletIndex;

    /**
     * Scales each loaded frame to the frame view's current size and clears the callback of the
     * original drawable before the scaled one is set as background.
     */
    private FrameDrawableListener frameListener = new FrameDrawableListener() {

        @Override
        public void onFrameLoaded(Drawable drawable) {
            frameDrawable = ImageUtils.scaleDrawable(drawable, photoFrameView.getWidth(), photoFrameView.getHeight());
            drawable.setCallback(null);
            photoFrameView.setBackgroundDrawable(frameDrawable);
        }

    };

    /**
     * Applies the chosen template from magazineTemplets with its ratio and background bitmap.
     * templetIndex must be a valid position in that list.
     */
    private MagazineBitmapListener magazineListener = new MagazineBitmapListener() {

        @Override
        public void onTempletSelected(Bitmap bitmap, int templetIndex, float ratio) {
            magazineTempletIndex = templetIndex;
            magazineView.setRatioAnTempletAndBg(ratio, templetIndex, magazineTemplets.get(templetIndex), bitmap);
        }
    };

    /**
     * These flags make the first opening of the magazine and frame tools load a default; each is
     * cleared after that opening.
     */
    private boolean magazineFirstShow = true;

    private boolean frameFirstShow = true;

    private ArrayList<MagazineTemplet> magazineTemplets;

    private EditMagazineTempletBar getMagazineBar() {
        if (magazineBar == null) {
            magazineBar = (EditMagazineTempletBar) ((ViewStub) findViewById(R.id.zi)).inflate();
            magazineBar.setMagazineView(magazineView);
            magazineBar.init(magazineListener);
        }
        return magazineBar;
    }

    // picture-in-picture editing
    private PipProcessView pipProcessView;

    /**
     * Holds the picture-in-picture view. initPipProcess clears and refills it each time, and both
     * process callbacks empty it.
     */
    private LinearLayout pipContainer;

    /**
     * Re-inflates the picture-in-picture view and starts a PipProcessTask on the committed bitmap,
     * with setDelay(1000). Done swaps in a changed bitmap the way confirmEdit does. Cancel shows
     * currentDrawable again. Both remove the view, restore the GPU surface and clear
     * pipProcessView.
     */
    private void initPipProcess() {
        pipContainer.removeAllViews();
        getLayoutInflater().inflate(R.layout.pip_process_view_layout, pipContainer);
        pipProcessView = pipContainer.findViewById(R.id.a93);
        pipProcessView.init(null, new PipProcessListener() {

            @Override
            public void onProcessDone(Bitmap bitmap) {
                if (bitmap != null && bitmap != currentDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);

                    if (currentDrawable != null) {
                        currentDrawable.recycleBitmap();
                    }
                    currentDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentDrawable);
                }
                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipProcessView = null;
                // With pipProcessView cleared and the surface back, the current tab's preview and
                // the GPU view size are updated for the new bitmap.
                syncCurrentBitmapToView();
                syncGpuViewToCrop();
                hasEdited = true;

                if (!hasEdited && !watermarkEnabled) {
                    updateSaveButton(false);
                } else {
                    updateSaveButton(true);
                }
            }

            @Override
            public void onProcessCancel() {
                cropImageView.setImageDrawable(currentDrawable);
                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipProcessView = null;
                syncCurrentBitmapToView();
            }

            @Override
            public void onProcessStart() {
            }
        }, 2);
        PipProcessTask task = new PipProcessTask();
        task.setSrcBitmap(getSrcBitmap());
        task.setCropSize(pipProcessView.getCropImageSize());
        task.setProcessView(pipProcessView);
        task.setDelay(1000);
        task.execute();
    }

    /**
     * Passes the primary and emphasis colours to every bar that exists. The inside bar is
     * recoloured only on a03, and the progress bubble always takes the emphasis tint.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primary = getPrimaryColor();
        int emphasis = getEmphasisColor();
        if (adjustTab != null) {
            adjustTab.doColorUIChange(primary, emphasis);
        }
        if (otherTab != null) {
            otherTab.doColorUIChange(primary, emphasis);
        }
        if (rotateBar != null) {
            rotateBar.doColorUIChange(primary, emphasis);
        }
        if (adjustBar != null) {
            adjustBar.doColorUIChange(primary, emphasis);
        }
        if (cropBar != null) {
            cropBar.doColorUIChange(primary, emphasis);
        }
        if (doodleBar != null) {
            doodleBar.doColorUIChange(primary, emphasis);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doColorUIChange(primary, emphasis);
        }
        if (textBar != null) {
            textBar.doColorUIChange(primary, emphasis);
        }
        if (beautyBar != null) {
            beautyBar.doColorUIChange(primary, emphasis);
        }
        if (emojiBar != null) {
            emojiBar.doColorUIChange(primary, emphasis);
        }
        if (topBarView != null) {
            topBarView.setBackgroundColor(primary);
        }
        if (collageLayout != null) {
            collageLayout.doColorUIChange(primary, emphasis);
        }
        if (mirrorBar != null) {
            mirrorBar.doColorUIChange(primary, emphasis);
        }
        if (currentTab == R.id.a03) {
            if (bottomInsideBar != null) {
                bottomInsideBar.doColorUIChange(primary, emphasis);
            }
        }
        if (progressText != null) {
            resetProgressBackgroundTint(emphasis);
        }
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    /**
     * Reapplies themed drawables and colours to the bars that exist and to the views found in
     * initViews. Because initViews calls this, those views must be found before the call. The save
     * button keeps its enabled state but gets the theme's icon.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        int primary = getPrimaryColor();
        int emphasis = getEmphasisColor();

        if (adjustBar != null) {
            adjustBar.doThemeChanged(primary, emphasis);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(primary, emphasis);
        }
        if (otherBar != null) {
            otherBar.doThemeChanged(primary, emphasis);
        }
        if (cropBar != null) {
            cropBar.doThemeChanged(primary, emphasis);
        }
        if (rotateBar != null) {
            rotateBar.doThemeChanged(primary, emphasis);
        }
        if (emojiBar != null) {
            emojiBar.doThemeChanged(primary, emphasis);
        }
        if (beautyBar != null) {
            beautyBar.doThemeChanged(primary, emphasis);
        }
        if (doodleBar != null) {
            doodleBar.doThemeChanged(primary, emphasis);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doThemeChanged(primary, emphasis);
        }
        if (textBar != null) {
            textBar.doThemeChanged(primary, emphasis);
        }

        if (collageLayout != null) {
            collageLayout.doThemeChanged(primary, emphasis);
        }
        if (mirrorBar != null) {
            mirrorBar.doThemeChanged(primary, emphasis);
        }
        if (watermarkBarView != null) {
            watermarkBarView.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        }

        if (bottomPanel != null) {
            bottomPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        }
        if (progressText != null) {
            progressText.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_big_progress_bg));
            progressText.setTextColor(getThemeColor(R.color.image_edit_big_progress_text_color, R.color.default_color));

        }
        if (mainBackground != null) {
            mainBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_main_bg, R.drawable.main_bg_color));
        }
        if (topBarView != null) {
            topBarView.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg, R.drawable.primary_color));
        }

        filterTab.setThemeImageDrawable(getThemeDrawable(R.drawable.filter_icon)
                , getThemeDrawable(R.drawable.filter_checked_icon));
        filterTab.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));


        adjustTab.setThemeImageDrawable(getThemeDrawable(R.drawable.adjust_icon)
                , getThemeDrawable(R.drawable.adjust_checked_icon));
        adjustTab.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));


        otherTab.setThemeImageDrawable(getThemeDrawable(R.drawable.tool_icon)
                , getThemeDrawable(R.drawable.tool_checked_icon));
        otherTab.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));

        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));

        // Calling updateSaveButton with the current state refreshes the icon for the new theme
        // without changing the enabled state.
        updateSaveButton(saveButton.isEnabled());

        if (bottomInsideBar != null) {
            bottomInsideBar.doThemeChanged(primary, emphasis);
        }
    }

    @Override
    public void onStickerUninstalled(String packageName, boolean byUser) {
        super.onStickerUninstalled(packageName, byUser);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }
        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    @Override
    public void onStickerInstalled(String packageName, boolean byUser) {
        super.onStickerInstalled(packageName, byUser);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }
        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    /**
     * Launch helpers. Each puts the uri in the data and the degree and private flag in extras, and
     * sets the action that chooses the flow in onCreate. Variants that take a request code start
     * for a result; the others start normally.
     */
    public static void startImageEditActivity(Activity act, Uri uri, int degree, String action, int reqCode, boolean isPrivate) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        act.startActivityForResult(intent, reqCode);
    }

    public static void startImageEditActivity(Activity act, Uri uri, int degree, String action, int reqCode, boolean isPrivate, int topicId) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        act.startActivityForResult(intent, reqCode);
    }

    public static void startImageEditActivity(Activity act, Uri uri, int degree, int reqCode, boolean isPrivate) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        act.startActivityForResult(intent, reqCode);

    }

    public static void startImageEditActivityAndShare(Activity act, Uri uri, int degree, boolean isPrivate) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_SHARE");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        act.startActivity(intent);
    }

    public static void startImageEditActivityAndPublish(Activity act, Uri uri, int degree, boolean isPrivate, int topicId) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        act.startActivity(intent);
    }

    public static void startImageEditActivityGoToAddEmoji(Activity act, Uri uri, int degree, boolean isPrivate, String packageName) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        act.startActivity(intent);
    }

    public static void startImageEditActivityFunctionEdit(Activity act, Uri uri, int degree, boolean isPrivate,int functionId) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.PICK_TO_FUNCTION_EDIT");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
        act.startActivity(intent);
    }

    public static void startImageEditActivityAndPublish(Activity act, Uri uri, int degree, boolean isPrivate, int topicId, int functionId) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.IAMGE_EDIT_AND_PUBLISH");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
        act.startActivity(intent);
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP, an existing editor instance receives this through onNewIntent
     * and opens the emoji tool on the package. No uri is set, so if no editor exists, onCreate
     * finds no uri and finishes.
     */
    public static void startImageEditActivityGoToAddEmojiNewIntent(Activity act, String packageName) {
        Intent intent = new Intent(act, ImageEditActivity.class);
        intent.setAction("com.talsabex.camera.action.PICK_TO_ADD_STICKER_EDIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", packageName);
        act.startActivity(intent);
    }

    /**
     * Registers emojiListener with the given download listener, so a finished download refreshes
     * the stickers here.
     */
    public void setDownloadSuccessListener(EmojiResourceManager.EmojiDownloadListener listener) {
        listener.register(emojiListener);
    }

    /**
     * Found in initViews rather than inflated from a stub, so it exists from start-up. Some code
     * uses it without a null check.
     */
    private FilterBarView filterBar;

    /**
     * Opens the tool that the launching intent's function id asks for.
     */
    private void applyFunctionAction() {
        // Values not listed leave the editor on its starting tab. Default 10 selects zo, which is
        // already current, so selectTab returns at once. The other values select a04 first and
        // then a tool, and some also switch the beauty bar to a sub-mode.
        if (pickToFunctionFlow || publishFlow) {
            if (functionId == 10) {
                selectTab(R.id.zo);
            } else if (functionId == 11) {
                selectTab(R.id.a03);
            } else if (functionId == 12) {
                selectTab(R.id.a04);
                selectTab(R.id.a84);
            } else if (functionId == 13) {
                selectTab(R.id.a04);
                selectTab(R.id.zm);
            } else if (functionId == 14) {
                selectTab(R.id.a04);
                selectTab(R.id.a85);
                // The sticker package is selected only if stickers have already loaded.
                if (getLoadEmojiFinish()) {
                    emojiBar.dealSelectEmojiTab(stickerPkgName, true);
                }
            } else if (functionId == 15) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
            } else if (functionId == 16) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                // beautyBar is non-null here because selectTab inflated it through showTabContent.
                // The same holds for the other beauty sub-modes below.
                beautyBar.switchToOneKeyBeauty();
            } else if (functionId == 17) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToHairColor();
            } else if (functionId == 18) {
                selectTab(R.id.a04);
                selectTab(R.id.a88);
            } else if (functionId == 19) {
                selectTab(R.id.a04);
                selectTab(R.id.a89);
            } else if (functionId == 20) {
                selectTab(R.id.a04);
                selectTab(R.id.a8_);
            } else if (functionId == 21) {
                selectTab(R.id.a04);
                selectTab(R.id.zn);
            } else if (functionId == 22) {
                selectTab(R.id.a04);
                selectTab(R.id.a8a);
            } else if (functionId == 23) {
                selectTab(R.id.a04);
                selectTab(R.id.a8b);
            } else if (functionId == 24) {
                selectTab(R.id.a04);
                selectTab(R.id.a8c);
            } else if (functionId == 25) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToSmooth();
            } else if (functionId == 28) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToBigEyes();
            } else if (functionId == 29) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToTaller();
            } else if (functionId == 26) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToBrighten();
            } else if (functionId == 27) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToSkinTone();
            } else if (functionId == 33) {
                selectTab(R.id.a04);
                selectTab(R.id.a86);
                beautyBar.switchToLip();
            }
        }
    }

    /**
     * False until initListeners creates the sticker manager.
     */
    public boolean getLoadEmojiFinish() {
        return mStickerManager == null ? false : mStickerManager.isLoadFinished();
    }

    /**
     * True while a sticker launch still has a package name. Clearing it with
     * setCheckedStickerPkgNameNull makes this false.
     */
    public boolean needGoToPkg() {
        return pickToStickerFlow && !TextUtils.isEmpty(stickerPkgName);
    }

    public void setCheckedStickerPkgNameNull() {
        stickerPkgName = null;
    }

    public RelativeLayout showGuideView(){
        guideView.setVisibility(View.VISIBLE);
        return guideView;
    }

    /**
     * Turns the guide preference off, so initViews won't attach the tap handler on later launches.
     */
    public RelativeLayout dismissGuideView(){
        PrefUtils.setShowGuide(false);
        guideView.setVisibility(View.GONE);
        return guideView;
    }

    @Override
    public void showMoveCover(CollagePathView pathView, MagazineChildRectfView childView, float x1, float y1, float x2, float y2) {

    }

    @Override
    public void closePopView() {

    }

    @Override
    public void showCollageCover(CollagePathView pathView, MagazineChildRectfView childView, float x1, float y1) {

    }

    @Override
    public void moveCollageCover(float x1, float y1) {

    }

    @Override
    public void showPopView(CollagePathView pathView) {

    }

    @Override
    public void showPopView(MagazineChildRectfView childView) {

    }

    @Override
    public void closeCollageCoverAndChangBitmap() {

    }

    @Override
    public void closeCollageCover() {

    }

    /**
     * Loading spinner for magazine templates, found in initViews. The three methods below read it
     * directly, so initViews must have run first.
     */
    private ProgressBar magazineProgress;

    public void showLoadingMagazineProgress() {
        magazineProgress.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingMagazineProgress() {
        magazineProgress.setVisibility(View.GONE);
    }

    public boolean isLoadingMagazineProgressShowing() {
        return magazineProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * The guide counts as on whenever its view is visible; back on a86 uses this to dismiss it
     * before leaving.
     */
    public boolean isTipsOn(){
        return guideView.getVisibility()==View.VISIBLE;
    }

    /**
     * SRC_IN keeps the background's shape and alpha but replaces its colour with the given one.
     */
    private void tintProgressBackground(int color){
        Drawable bg = progressText.getBackground();
        bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(bg);
    }

    /**
     * Clears any earlier tint, then applies the given colour with SRC_IN; the one-argument
     * progress bar and onColorChanged pass the emphasis colour.
     */
    private void resetProgressBackgroundTint(int color){
        Drawable bg = progressText.getBackground();
        bg.clearColorFilter();
        bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(bg);
    }

}
