/*
 * Loads the images passed in the launching intent on a background task and then builds a collage
 * editor with two modes: a classic template layout and a magazine layout. Only one layout is
 * visible at a time, and editMode decides which one receives rotate, flip, filter, replace and
 * save. initViews reads mSourceBitmaps, so it must not run until the load task has delivered a
 * full set of bitmaps. The bottom bars sit in one container and are inflated lazily from
 * ViewStubs; selectTab hides all of them and then shows one, and selectedTabId records which bar
 * was chosen. The layouts call back through CollageCoverCallback to show the drag cover and the
 * per-cell pop menu. Saving renders the active layout to a bitmap, writes it off the UI thread,
 * and then waits for the media scan callback before finishing and opening the share or confirm
 * screen.
 */
package com.talsabex.camera.image.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.community.activity.ConfirmReleaseActivity;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.filterstore.activity.FilterStoreActivity;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.BitmapCopyUtils;
import com.talsabex.camera.image.BitmapBean;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.image.PictureViewActivity;
import com.talsabex.camera.image.collage.templet.CollageTemplet;
import com.talsabex.camera.image.collage.templet.CollageTemplet2;
import com.talsabex.camera.image.collage.templet.MagazineTempletMap;
import com.talsabex.camera.image.collage.templet.TempletMap;
import com.talsabex.camera.image.collage.util.BackgroundDrawableItem;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.collage.util.BackgroundResourceItem;
import com.talsabex.camera.image.collage.util.CollageOptionListener;
import com.talsabex.camera.image.collage.util.CollageRatio;
import com.talsabex.camera.image.collage.util.CoverListener;
import com.talsabex.camera.image.collage.util.MagazineBitmapListener;
import com.talsabex.camera.image.collage.view.BackgroundBarView;
import com.talsabex.camera.image.collage.view.CollageCoverView;
import com.talsabex.camera.image.collage.view.CollageFilterBarView;
import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.CollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;
import com.talsabex.camera.image.collage.view.MagazineCollageRelativeLayout;
import com.talsabex.camera.image.collage.view.MagazineTempletBar;
import com.talsabex.camera.image.collage.view.ProgressBarView;
import com.talsabex.camera.image.collage.view.TempletBarView;
import com.talsabex.camera.image.edit.BottomInsideBarView;
import com.talsabex.camera.image.edit.CheckableImageView;
import com.talsabex.camera.storage.FileStorage;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.ui.CircleProgressView;
import com.talsabex.camera.utils.ImagePicker;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.utils.ViewBounds;
import com.jb.zcamera.image.shareimage.ShareImageManager;

import java.util.ArrayList;

public class CollageActivity extends CustomThemeActivity implements View.OnClickListener,
        CollageCoverCallback {
    /**
     * ImagePicker receives this code from the replace button, and onActivityResult matches it to
     * load the picked image into the selected cell.
     */
    public static final int REQUEST_CODE_CHANGE_IMAGE = 101;
    /**
     * The two editMode values; every action that branches on editMode sends its work to
     * classicLayout for MODE_CLASSIC and to magazineLayout otherwise.
     */
    public static final int MODE_CLASSIC      = 0;
	public static final int MODE_MAGAZINE     = 1;
	/**
	 * As an extra, this key carries the ArrayList of BitmapBean into onCreate; onActivityResult
	 * reads a single BitmapBean back under the same key.
	 */
	static public final String IMAGE_DATA = "images";
	

	/**
	 * The tag of mPopMenu holds the child view the menu is showing for, and it is null while the
	 * menu is closed; showPopView compares this tag to toggle the menu.
	 */
	public LinearLayout mPopMenu;
	private ImageView replaceButton;
	private ImageView rotateButton;
    private ImageView flipButton;
    private ImageView filterButton;
    private View classicButton;
    private View magazineButton;
	private BottomInsideBarView insideBottomBar;
	
	/**
	 * 保存按钮，有圆形进度动画
	 */
	private ImageView saveButton;
	private CircleProgressView progressView;
	private ImageView closeButton;
	private CheckableImageView classicModeIcon;
	private CheckableImageView magazineModeIcon;
	private TextView classicLabel;
	private TextView magazineLabel;
	private CollageCoverView coverView;
	/**
	 * Loaded bitmaps, one per entry of imageBeans and in the same order; the indices returned by
	 * the layouts' changeBitmap are used to replace entries here.
	 */
	public ArrayList<Bitmap> mSourceBitmaps;
    /**
     * When there is only one source image, the classic layout is given this one-element list
     * instead of mSourceBitmaps, so filter and replace results must also be written here in that
     * case.
     */
    private ArrayList<Bitmap> singleSourceBitmaps;
	
	private ArrayList<BitmapBean> imageBeans;
    private AsyncTask loadTask;
	private ProgressDialog loadingDialog;
	private LinearLayout bottomContainer;
    private TempletBarView templetBar;
    private CollageFilterBarView filterBar;
    private BackgroundBarView backgroundBar;
    private View toolsDivider;
    private LinearLayout bottomToolBar;
	private ToggleButton styleToggle;
	private ToggleButton frameToggle;
	private ToggleButton backgroundToggle;
	private View bottomBarBackground;
	
	private CollageRelativeLayout classicLayout;
	private MagazineCollageRelativeLayout magazineLayout;
    
    /**
     * Number of loaded images; it picks both template lists in initViews and decides which list
     * the classic layout reads.
     */
    private int sourceCount;

	private RelativeLayout touchOverlay;

    private int editMode = MODE_CLASSIC;

    /**
     * Starts as the style toggle's id. The colour handlers compare it to choose label colours, and
     * confirmFilter and cancelFilter do nothing unless it equals R.id.zo.
     */
    private int selectedTabId = R.id.zq;

    private ProgressBar magazineLoadingBar;

    private AlertDialog exitDialog;
    private ProgressDialog saveProgressDialog;

	private Handler handler;
	private boolean needShare;
	/**
	 * When the cover view leaves its shown state, the in-change flags are cleared on both layouts,
	 * because either one may have started the drag.
	 */
	private CoverListener coverListener = new CoverListener() {
        @Override
        public void onCoverStateChanged(boolean inCover) {
            if (!inCover) {
                classicLayout.setAllViewNotInChange();
                magazineLayout.setAllViewNotInChange();
            }
        }
    };

	/**
	 * Must run only after mSourceBitmaps is set, because it sizes everything from that list. The
	 * classic layout starts at a 1:1 ratio, with the first template and a distance of 15.
	 */
	private void initViews() {
	    classicButton = findViewById(R.id.yy);
		magazineButton = findViewById(R.id.z1);
        toolsDivider = findViewById(R.id.zp);
		toolsDivider.setVisibility(View.VISIBLE);
        bottomBarBackground = findViewById(R.id.yv);
        beautyHintView = findViewById(R.id.z5);
        bottomContainer = findViewById(R.id.za);
        bottomToolBar = findViewById(R.id.yw);
        templetBar = findViewById(R.id.zb);
        touchOverlay = findViewById(R.id.z7);
        classicLayout = findViewById(R.id.z8);
        magazineLayout = findViewById(R.id.z9);
        // The overlay consumes every touch because it returns true. A finger-up closes the pop
        // menu only when neither layout is in filter mode, so a tap outside the cell during
        // filtering keeps the cell selected.
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is acted on, so a down-move-up sequence closes the menu once.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (!classicLayout.isInFilterMode() && !magazineLayout.isInFilterMode()) {
                        cancelPopMenu();
                    }

                }
                return true;
            }
        });
		
		mPopMenu = findViewById(R.id.zk);
		replaceButton = findViewById(R.id.zl);
		rotateButton = findViewById(R.id.zm);
        flipButton = findViewById(R.id.zn);
        filterButton = findViewById(R.id.zo);
		saveButton = findViewById(R.id.i2);
		progressView = findViewById(R.id.i3);
		closeButton = findViewById(R.id.yx);
		classicModeIcon = findViewById(R.id.yz);
		magazineModeIcon = findViewById(R.id.z3);
		styleToggle = findViewById(R.id.zq);
		frameToggle = findViewById(R.id.zr);
		backgroundToggle = findViewById(R.id.zs);
		classicLabel = findViewById(R.id.z0);
		magazineLabel = findViewById(R.id.z4);
		coverView = findViewById(R.id.zj);
		magazineLoadingBar = findViewById(R.id.z_);

		coverView.setListener(coverListener);
		classicButton.setOnClickListener(this);
		magazineButton.setOnClickListener(this);
		styleToggle.setOnClickListener(this);
		frameToggle.setOnClickListener(this);
		backgroundToggle.setOnClickListener(this);
		saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
		
		// Both template maps are keyed by image count; for example, three images select the
		// templates built for three cells. The classic list for that count must be non-empty,
		// because get(0) is taken from it below.
		sourceCount = mSourceBitmaps.size();
		ArrayList<CollageTemplet> templets = TempletMap.TEMPLETS.get(sourceCount);
		this.templetDescriptors = MagazineTempletMap.TEMPLETS.get(sourceCount);
		
		CollageRatio.Type ratio = CollageRatio.Type.RATIO_1_1;
		classicLayout.setType(ratio);
        singleSourceBitmaps = new ArrayList<>();
        // Later code calls set() on singleSourceBitmaps and then redraws the classic layout, which
        // is how a single image gets replaced without going through mSourceBitmaps.
        if (sourceCount == 1) {
            singleSourceBitmaps.add(mSourceBitmaps.get(0));
			classicLayout.setSourceBitmaps(singleSourceBitmaps);
        } else {
			classicLayout.setSourceBitmaps(mSourceBitmaps);
        }
		classicLayout.setTemplet(templets.get(0));
		// The distance value uses the same 0–100 scale that logSave buckets.
		classicLayout.setDistanceProgress(15);
		templetBar.init(templets, ratio, collageListener);
		
		// Theme and colour are applied here because the views now exist; calls made earlier found
		// the fields null and skipped them. onColorChanged is applied only under the default
		// theme.
		onThemeChanged();
		if (isDefaultTheme()) {
		    onColorChanged();
		}

		// The hint stays visible until the first switch to magazine mode clears the preference.
		if (PrefUtils.isShowBeautyHint()) {
			beautyHintView.setVisibility(View.VISIBLE);
		} else {
			beautyHintView.setVisibility(View.GONE);
		}
	}

	/**
	 * Forwards the value to the classic layout, and does nothing before initViews has assigned
	 * classicLayout.
	 */
	public void setRoundProgress(int progress) {
		if (classicLayout != null) {
			classicLayout.setRoundProgress(progress);
		}
	}
	/**
	 * Same as setRoundProgress, but for the gap between cells; it is a no-op while classicLayout
	 * is null.
	 */
	public void setDistanceProgress(int progress) {
		if (classicLayout != null) {
			classicLayout.setDistanceProgress(progress);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// With a null or empty list the activity finishes without a content view, so none of the
		// view fields are ever set in that case.
		imageBeans = intent.getParcelableArrayListExtra(IMAGE_DATA);
		needShare = intent.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false);
		
		if (imageBeans == null || imageBeans.size() == 0) {
			finish();
		} else {
			setContentView(R.layout.ek);
			
			handler = new Handler();
			
			// The task runs in three steps: the spinner dialog is shown, the beans are decoded on
			// the executor, and onBitmapsLoaded either builds the editor or finishes the activity.
			loadTask = new AsyncTask() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The dialog is built once and kept in loadingDialog; the replacement task in
					// onActivityResult reuses it. It cannot be cancelled, so the user waits for
					// the load to end.
					if (loadingDialog == null) {
						View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
						loadingDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
						loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loadingDialog.setCancelable(false);
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.gravity = Gravity.CENTER;
						// The custom layout is applied after show(), and later calls only call
						// show() again.
						loadingDialog.show();
						loadingDialog.setContentView(loadingView, lp);
					} else {
						loadingDialog.show();
					}
				}

				@Override
				protected Object doInBackground(Object[] params) {
					return loadBitmaps(params);
				}

				@Override
				protected void onPostExecute(Object result) {
					onBitmapsLoaded((ArrayList<Bitmap>) result);
				}
				
				protected ArrayList<Bitmap> loadBitmaps(Object... params) {
					return ImageUtils.loadBitmaps((ArrayList<BitmapBean>) params[0]);
				}
				
				// Any Throwable thrown while dismissing is printed and ignored, so the result
				// below is still handled.
				protected void onBitmapsLoaded(ArrayList<Bitmap> result) {
					super.onPostExecute(result);
					
					try {
						loadingDialog.dismiss();
					} catch (Throwable t) {
						t.printStackTrace();
					}
					
					// A partial load also finishes the activity; for example, 4 beans that yield 3
					// bitmaps give a size mismatch and the editor is never built.
					if (result == null || result.size() != imageBeans.size()) {
						finish();
					} else {
						mSourceBitmaps = result;
						initViews();
					}
				}
				
			};
			// imageBeans arrives as params[0] in loadBitmaps.
			loadTask.executeOnExecutor(AsyncTask.EXECUTOR, imageBeans);
		}
		EventTracker.trackEvent("col_enter_collage");
	}

	/**
	 * Cancels the latest load task, drops list references, and releases both layouts, the filter
	 * bar and the magazine list items. The whole block swallows any Throwable, so a failure
	 * part-way skips the remaining steps silently.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
		    if (loadTask != null) {
		        loadTask.cancel(true);
		    }
            if (mSourceBitmaps != null) {
                // clear() on these lists only removes the references held by the lists.
                mSourceBitmaps.clear();
            }
            if (singleSourceBitmaps != null) {
                singleSourceBitmaps.clear();
            }
            if (classicLayout != null) {
            	classicLayout.destory();
            }
            if (magazineLayout != null) {
            	magazineLayout.destory();
            	// magazineTempletBar exists only if magazine mode was ever opened, so it is
            	// checked separately from magazineLayout.
            	if (magazineTempletBar != null) {
            	    magazineTempletBar.mMagazineListAdapter.items.clear();
            	}
            }
            if (filterBar != null) {
                filterBar.destory();
            }
            System.gc();
        } catch (Throwable e) {
        }
	}

    /**
     * Pushes the primary and emphasis colours to each view that exists. Every call is null-checked
     * because this can run before initViews and before the lazy bars are inflated.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int textColor = getEmphasisColor();
        if (bottomBarBackground != null) {
            bottomBarBackground.setBackgroundColor(primaryColor);
        }
        
        if (insideBottomBar != null) {
            insideBottomBar.doColorUIChange(primaryColor, textColor);
        }
        if (classicLayout != null) {
            classicLayout.doColorUIChange(primaryColor, textColor);
        }
        
        if (filterBar != null) {
            filterBar.doColorUIChange(primaryColor, textColor);
        }
        
        if (progressBarView != null) {
            progressBarView.doColorUIChange(primaryColor, textColor);
        }
        
        if (backgroundBar != null) {
            backgroundBar.doColorUIChange(primaryColor, textColor);
        }
        
        if (templetBar != null) {
            templetBar.doColorUIChange(primaryColor, textColor);
        }
        
        if (templetBar != null) {
            templetBar.doColorUIChange(primaryColor, textColor);
        }
        if (magazineModeIcon != null) {
            magazineModeIcon.doColorUIChange(primaryColor, textColor);
        }
        if (classicModeIcon != null) {
            classicModeIcon.doColorUIChange(primaryColor, textColor);
        }
		// Each label is recoloured only when selectedTabId matches its id; the other label keeps
		// its current colour.
		if (magazineLabel != null) {
			if (selectedTabId == R.id.z1) {
	            magazineLabel.setTextColor(textColor);
			}
        }
		if (classicLabel != null) {
			if (selectedTabId == R.id.zq) {
				classicLabel.setTextColor(textColor);
	        }
        }
    }

    /**
     * Re-applies themed drawables and colours to each existing view. Like onColorChanged, every
     * step is null-checked so it is safe to call before views or stubs exist.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int textColor = getEmphasisColor();
        if (bottomBarBackground != null) {
            bottomBarBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg, R.drawable.primary_color));
        }
        
        if (insideBottomBar != null) {
            insideBottomBar.doThemeChanged(primaryColor, textColor);
        }
        if (classicLayout != null) {
            classicLayout.doThemeChanged(primaryColor, textColor);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(primaryColor, textColor);
        }
        
        if (progressBarView != null) {
            progressBarView.doThemeChanged(primaryColor, textColor);
        }
        
        if (backgroundBar != null) {
            backgroundBar.doThemeChanged(primaryColor, textColor);
        }
        
        if (templetBar != null) {
            templetBar.doThemeChanged(primaryColor, textColor);
        }
        if (closeButton != null) {
            closeButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
            closeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        }
        if (saveButton != null) {
            // When the activity was started for sharing, the save button shows the share icon
            // instead of the save icon.
            if (needShare) {
                saveButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
            } else {
                saveButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon));
            }
            saveButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        }
        if (magazineModeIcon != null) {
            magazineModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_magazine_icon), getThemeDrawable(R.drawable.collage_magazine_select_icon));
        }
        if (classicModeIcon != null) {
            classicModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_frame_icon), getThemeDrawable(R.drawable.collage_frame_checked_icon));
        }
        
        // Labels get the checked colour when their tab id is selected and the normal colour
        // otherwise, so both labels are always assigned here.
        int textColorNormal = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
        int textColorChecked = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
		if (magazineLabel != null) {
            if (selectedTabId == R.id.z1) {
	            magazineLabel.setTextColor(textColorChecked);
			} else {
				magazineLabel.setTextColor(textColorNormal);
			}
        }
        if (classicLabel != null) {
            if (selectedTabId == R.id.zq) {
	            classicLabel.setTextColor(textColorChecked);
	        } else {
				classicLabel.setTextColor(textColorNormal);
			}
        }
        
        if (mPopMenu != null) {
            mPopMenu.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_bg, R.drawable.main_bg_color));
        }
        if (filterButton != null) {
            filterButton.setImageDrawable(getThemeDrawable(R.drawable.filter_icon));
            filterButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if (replaceButton != null) {
            replaceButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_icon));
            replaceButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if (rotateButton != null) {
            rotateButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_right));
            rotateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if (flipButton != null) {
            flipButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_flip));
            flipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
    }

	/**
	 * Starts the editor without sharing; the caller receives RESULT_OK through requestCode after a
	 * successful save.
	 */
	public static void startCollageActivity(Activity activity, ArrayList<BitmapBean> imageBeans, int requestCode) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(CollageActivity.IMAGE_DATA, imageBeans);
		intent.setClass(activity, CollageActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Like startCollageActivity, but it sets the share flag and a topic id. finishWithShare reads
	 * the topic id back, with 0 as the default.
	 */
	public static void startCollageActivityShare(Activity activity, ArrayList<BitmapBean> imageBeans, int requestCode, int topicId) {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(CollageActivity.IMAGE_DATA, imageBeans);
		intent.setClass(activity, CollageActivity.class);
		intent.putExtra("com.jb.zcamera.extra.IS_NEED_SHARE", true);
		intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Hides the menu and clears the selection in both layouts. It has no null checks, so it must
	 * only run after initViews.
	 */
	public void cancelPopMenu() {
		closePopView();
		classicLayout.cancelSelectEdit();
		magazineLayout.cancelSelectEdit();
	}

	/**
	 * Back never finishes the activity directly: it opens the exit dialog and reports the key as
	 * handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * Dispatches on view id; the mode tabs, toggles, pop-menu buttons, save, close and the
	 * inside-bar actions all route through this one listener.
	 */
	@Override
	public void onClick(View v) {
	    int vid = v.getId();
        if (vid == R.id.i2) {
            ExitDialogs.onImageSave();
            // Share preparation starts now, and finishWithShare later checks isPrepared() on the
            // same manager.
            ShareImageManager.getInstance().prepare(this, false);
	        // 保存图片
            String fileDir = FileStorage.getSaveDirectory();
            Bitmap bitmap = null;
            if (editMode == MODE_CLASSIC) {
                bitmap = classicLayout.getCollageBitmap();

            } else {
                bitmap = magazineLayout.getCollageBitmap();
            }
            // Arguments must stay in the order bitmap, directory, file name, because saveImage
            // reads params[0] to params[2] by position. The file name comes from the current time.
            createSaveTask().execute(bitmap, fileDir, "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg");
            logSave();
        } else if (vid == R.id.yx) {
            showExitDialog();
        } else if (vid == R.id.rl) { // 拼图滤镜确认
            confirmFilter();
        } else if (vid == R.id.i1) {
            cancelFilter();
        } else if (vid == R.id.zq) {
            selectedTabId = R.id.zq;
            selectTab(selectedTabId);
            cancelPopMenu();
			EventTracker.trackEvent("col_cli_style");
        } else if (vid == R.id.zs) {
            selectedTabId = R.id.zs;
            selectTab(selectedTabId);
            cancelPopMenu();
			EventTracker.trackEvent("col_cli_background");
        } else if (vid == R.id.zr) { 
            selectedTabId = R.id.zr;
            selectTab(selectedTabId);
            cancelPopMenu();
			EventTracker.trackEvent("col_cli_frame");
        } else if (vid == R.id.zo) {
            selectedTabId = R.id.zo;
            selectTab(selectedTabId);
            toolsDivider.setVisibility(View.GONE);
            
            if (editMode == MODE_CLASSIC) {
                classicLayout.setFilterMode(true);
            } else {
                magazineLayout.setFilterMode(true);
            }
            
			EventTracker.trackEvent("col_cli_filter");
        } else if (vid == R.id.zl) {
            ImagePicker.pickImage(this, REQUEST_CODE_CHANGE_IMAGE);
			EventTracker.trackEvent("col_cli_replace");
        } else if (vid == R.id.zm) {
            if (editMode == MODE_CLASSIC) {
                // Each press rotates the selected cell by another 90 degrees.
                classicLayout.rotation(90);
				EventTracker.trackEvent("col_cli_rotation");
            } else {
                magazineLayout.rotation(90);
				EventTracker.trackEvent("col_cli_rotation");
            }
        } else if (vid == R.id.zn) {
            if (editMode == MODE_CLASSIC) {
                classicLayout.flip(true);
            } else {
                magazineLayout.flip(true);
            }
			EventTracker.trackEvent("col_cli_flip");
        } else if (vid == R.id.yy) {
            editMode = MODE_CLASSIC;
            selectedTabId = R.id.yy;
            selectTab(selectedTabId);
            if (sourceCount > 1) {
                classicLayout.setSourceBitmaps(mSourceBitmaps);
            }
			EventTracker.trackEvent("col_cli_classic_collage");
        } else if (vid == R.id.z1) {
            // Repeat clicks on the magazine tab are ignored, so the first-template click and the
            // hint handling run once per switch.
            if (selectedTabId != R.id.z1) {
	            selectedTabId = R.id.z1;
	            editMode = MODE_MAGAZINE;
				if (mPopMenu.getVisibility() == View.VISIBLE) {
					mPopMenu.setVisibility(View.GONE);
				}
	            toolsDivider.setVisibility(View.GONE);
	            // selectTab inflates magazineTempletBar through getMagazineTempletBar, so it must
	            // run before the performItemClick below reads that field.
	            selectTab(selectedTabId);
	            magazineLayout.setSourceBitmaps(mSourceBitmaps);
	            // On the first entry, a click on the first template is simulated so the magazine
	            // layout gets an initial template and background.
	            if (firstMagazineClick) {
	                magazineTempletBar.mListView.performItemClick(magazineTempletBar.mListView.getChildAt(0), 0,
	                        magazineTempletBar.mListView.getItemIdAtPosition(0));
	                firstMagazineClick = false;
	            }
	            
	            EventTracker.trackEvent("col_cli_magazine_collage");
	            if (PrefUtils.isShowBeautyHint()) {
	                PrefUtils.setShowBeautyHint(false);
	                stopBeautyAnimation();
	            }
            }
        }
	}

	/**
	 * Tracks the save. Classic saves report the ratio name plus round and distance values bucketed
	 * into fifths: below 20 gives "1", 20–39 "2", 40–59 "3", 60–79 "4" and 80–100 "5". For
	 * example, 45 reports "3"; a value above 100 reports nothing.
	 */
	private void logSave() {
		if (editMode == MODE_CLASSIC) {
			EventTracker.trackEvent("save_classic_collage");
			EventTracker.trackEventValue("cus_c_save_ratio", CollageRatio.ratioNames[templetBar.getRatioIndex()]);
			
			int roundProgress = classicLayout.getRoundProgress();
			int distanceProgress = classicLayout.getDistanceProgress();
			if (roundProgress < 20) {
				EventTracker.trackEventValue("cus_c_save_r_p", "1");
			} else if (roundProgress < 40) {
				EventTracker.trackEventValue("cus_c_save_r_p", "2");
			} else if (roundProgress < 60) {
				EventTracker.trackEventValue("cus_c_save_r_p", "3");
			} else if (roundProgress < 80) {
				EventTracker.trackEventValue("cus_c_save_r_p", "4");
			} else if (roundProgress <= 100) {
				EventTracker.trackEventValue("cus_c_save_r_p", "5");
			}
			
			if (distanceProgress < 20) {
				EventTracker.trackEventValue("cus_c_save_d_p", "1");
			} else if (distanceProgress < 40) {
				EventTracker.trackEventValue("cus_c_save_d_p", "2");
			} else if (distanceProgress < 60) {
				EventTracker.trackEventValue("cus_c_save_d_p", "3");
			} else if (distanceProgress < 80) {
				EventTracker.trackEventValue("cus_c_save_d_p", "4");
			} else if (distanceProgress <= 100) {
				EventTracker.trackEventValue("cus_c_save_d_p", "5");
			}
			
		} else {
			EventTracker.trackEvent("sava_magazine_collage");
			// The magazine save reports the image count as a string.
			EventTracker.trackEventValue("custom_save_magazine_num", mSourceBitmaps.size() + "");
		}
	}

    /**
     * Acts only while the filter tab is selected. changeBitmap swaps the original for the filtered
     * bitmap and returns its index, or a negative value if the original was not found; that index
     * updates the list backing the active layout.
     */
    private void confirmFilter() {
        if (selectedTabId == R.id.zo) {
            
            Bitmap bitmap = filterBar.getCurrentBitmap();
            
            if (editMode == MODE_CLASSIC) {
                int index = classicLayout.changeBitmap(filterBar.getSourceBitmap(), bitmap);
                if (index >= 0) {
                    // With one image the classic layout reads singleSourceBitmaps, so the filtered
                    // bitmap goes there instead of into mSourceBitmaps.
                    if (sourceCount == 1) {
                        singleSourceBitmaps.set(index, bitmap);
                    } else {
                        mSourceBitmaps.set(index, bitmap);
                    }
                }
                classicLayout.setFilterMode(false);
                classicLayout.cancelSelectEdit();
                
            } else {
                int index = magazineLayout.changeBitmap(filterBar.getSourceBitmap(), bitmap);
                if (index >= 0) {
                    mSourceBitmaps.set(index, bitmap);
                }
                magazineLayout.setFilterMode(false);
                magazineLayout.cancelSelectEdit(); 
            }
            
            // getFilterBar itself switches the bottom area to the inside bar, so
            // showBottomBar(true, 0) must come after it to bring the main toolbar back.
            getFilterBar().setVisibility(View.GONE, null);
            showBottomBar(true, 0);
            
            restoreBottomTab();
           
        }
    }

    /**
     * Puts the unfiltered source back into the active layout as the preview and leaves both bitmap
     * lists unchanged.
     */
    private void cancelFilter() {
        if (selectedTabId == R.id.zo) {
            
            setFilterBitmap(filterBar.getSourceBitmap());
            if (editMode == MODE_CLASSIC) {
                classicLayout.setFilterMode(false);
                classicLayout.cancelSelectEdit();
            } else {
                magazineLayout.setFilterMode(false);
                magazineLayout.cancelSelectEdit();
            }
            
            getFilterBar().setVisibility(View.GONE, null);
            showBottomBar(true, 0);
            restoreBottomTab();
        }
    }

    /**
     * The mode icons' checked state, set in updateTabColors, tells which mode tab to return to
     * after filtering.
     */
    private void restoreBottomTab() {
        if (classicModeIcon.isChecked()) {
            selectedTabId = R.id.yy;
        } else if (magazineModeIcon.isChecked()) {
            selectedTabId = R.id.z1;
        } 
        
        selectTab(selectedTabId);
        cancelPopMenu();
        
    }

    /**
     * Shows a bitmap in the selected cell of the active layout; the filter bar and cancelFilter
     * use it to preview and restore.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (editMode == MODE_CLASSIC) {
            classicLayout.setFilterBitmap(bitmap);
        } else {
            magazineLayout.setFilterBitmap(bitmap);
        }
    }

    /**
     * Every child of bottomContainer is hidden first, so at most one bar from the branches below
     * is visible.
     */
    private void selectTab(int id) {
		int count = bottomContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			bottomContainer.getChildAt(i).setVisibility(View.GONE);
		}
		if (id == R.id.zq) {
			getTempletBar().setVisibility(View.VISIBLE);
			this.styleToggle.setChecked(true);
			backgroundToggle.setChecked(false);
			frameToggle.setChecked(false);
		} else if (id == R.id.zs) {
			getBackgroundBar().setVisibility(View.VISIBLE);
			backgroundToggle.setChecked(true);
			styleToggle.setChecked(false);
			frameToggle.setChecked(false);
        } else if (id == R.id.zr) {
            getProgressBarView().setVisibility(View.VISIBLE);
			frameToggle.setChecked(true);
			styleToggle.setChecked(false);
			backgroundToggle.setChecked(false);
        } else if (id == R.id.zo) {
            // The pop menu is closed before the filter bar opens with the active layout's current
            // source bitmap.
            closePopView();
            if (editMode == MODE_CLASSIC) {
                getFilterBar().setVisibility(View.VISIBLE, classicLayout.getCurrentSourceBitmap());
            } else {
                getFilterBar().setVisibility(View.VISIBLE, magazineLayout.getCurrentSourceBitmap());
            }
            
        } else if (id == R.id.yy) {
            magazineLayout.setVisibility(View.GONE);
            classicLayout.setVisibility(View.VISIBLE);
            toolsDivider.setVisibility(View.VISIBLE);
			// performClick goes through onClick with the style toggle's id, which sets
			// selectedTabId to it, shows the template bar and closes the pop menu.
			styleToggle.performClick();
			updateTabColors(R.id.yy);
        } else if (id == R.id.z1) {
            classicLayout.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.VISIBLE);
            toolsDivider.setVisibility(View.GONE);
			getMagazineTempletBar().setVisibility(View.VISIBLE);
			updateTabColors(R.id.z1);
        }
	}

	/**
	 * Inflated lazily by getProgressBarView; onColorChanged and onThemeChanged skip it while it is
	 * null.
	 */
	private ProgressBarView progressBarView;
	
	/**
	 * A ViewStub can be inflated only once, and afterwards its id no longer finds the stub, so the
	 * inflated view is cached and returned on later calls.
	 */
	private View getProgressBarView() {
	    if (progressBarView == null) {
	        progressBarView = (ProgressBarView) ((ViewStub) findViewById(R.id.zg)).inflate();
	    }
	    
	    return progressBarView;
	    
	}

	private View getTempletBar() {
		return templetBar;
	}

	/**
	 * Besides inflating once, every call switches the bottom area to the inside bar labelled
	 * "Original", including calls that then hide the filter bar.
	 */
	private CollageFilterBarView getFilterBar() {
	    if (filterBar == null) {
	        filterBar = (CollageFilterBarView) ((ViewStub) findViewById(R.id.zf)).inflate();
	    }
	    showInsideBottomBarWithName("Original");
        return filterBar;
    }
	
	/**
	 * The background bar is initialized with collageListener at inflation, so its choices reach
	 * onBackgroundSelected.
	 */
	private View getBackgroundBar() {
        if (backgroundBar == null) {
            backgroundBar = (BackgroundBarView) ((ViewStub) findViewById(R.id.zh)).inflate();
            backgroundBar.init(collageListener);
        }
        
	    return backgroundBar;
	}
	
	/**
	 * The activity is registered as the inside bar's click listener, so its clicks arrive in
	 * onClick.
	 */
	private void initInsideBottomBar() {
	    insideBottomBar = (BottomInsideBarView) ((ViewStub) findViewById(R.id.z6)).inflate();
	    insideBottomBar.setOnClickListener(this);
	}
	
	public void showInsideBottomBarWithName(String name) {
	    if (insideBottomBar == null) {
	        initInsideBottomBar();
	    }
	    insideBottomBar.setNameText(name);
	    showBottomBar(false, BottomInsideBarView.TYPE_NAME);
	}
	
	public void showInsideBottomBarWithName(int resId) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(resId);
        showBottomBar(false, BottomInsideBarView.TYPE_NAME);
    }
	
	/**
	 * The default progress is passed to setSeekBarColor before the progress is set; the
	 * one-argument overload uses setSeekBarDefaultColor instead.
	 */
	public void showInsideBottomBarWithProgress(int progress, int defaultProgress) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarColor(defaultProgress);
        insideBottomBar.setProgress(progress);
        showBottomBar(false, BottomInsideBarView.TYPE_SEEKBAR);
    }
	public void showInsideBottomBarWithProgress(int progress) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarDefaultColor();
        insideBottomBar.setProgress(progress);
        showBottomBar(false, BottomInsideBarView.TYPE_SEEKBAR);
    }
	
	/**
	 * true swaps the main toolbar back in, but only if it is hidden. false shows the inside bar
	 * with the given type (a name or a seek bar here), or only updates the type if the
	 * bar is already visible. Animations run only on an actual switch.
	 */
	public void showBottomBar(boolean isOpenBottomBar, int type) {

        // Both branches below use insideBottomBar, so it is created first if no caller has created
        // it yet.
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        if (isOpenBottomBar && bottomToolBar.getVisibility() == View.GONE) {
            bottomToolBar.setVisibility(View.VISIBLE);
            insideBottomBar.setVisibility(View.GONE);
            // Both bars are animated: the one being hidden plays its out animation while the other
            // plays its in animation.
            bottomToolBar.startAnimation(getBottomIn());
            insideBottomBar.startAnimation(getTopOut());
            
        } else if (!isOpenBottomBar && insideBottomBar.getVisibility() == View.GONE) {
            insideBottomBar.setType(type);
            insideBottomBar.setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.GONE);
            bottomToolBar.startAnimation(getBottomOut());
            insideBottomBar.startAnimation(getTopIn());
        } else if (!isOpenBottomBar) {
            insideBottomBar.setType(type);
        }
        
    }

	/**
	 * The touch point recorded when a cover was shown; moveCollageCover measures its offset from
	 * this point.
	 */
	private float coverX;
	private float coverY;

    /**
     * Exactly one of pathView or childView is expected to be non-null. The target rect is the
     * cell's screen rect scaled by 1.1 about the touch point shifted into screen coordinates. For
     * example, with layout left 0, x=200 and a cell spanning 100 to 300, the result spans 90 to
     * 310.
     */
    @Override
    public void showCollageCover(CollagePathView pathView, MagazineChildRectfView childView, float x, float y) {
        if (coverView != null) {
            if (pathView != null) {
                coverX = x;
                coverY = y;
                
                RectF fromRect = ViewBounds.getRect(pathView);
                Matrix matrix = new Matrix();
                RectF collageRect = classicLayout.getViewRect();
                matrix.postScale(1.1f, 1.1f, x + collageRect.left, y + collageRect.top);
                RectF toRect = new RectF();
                matrix.mapRect(toRect, fromRect);
                
                // The cover shows a copy of the cell's current image from getCurrentBitmap(200),
                // not the cell view itself.
                Bitmap bitmap = pathView.getCurrentBitmap(200);
                coverView.setImageBitmap(bitmap);
                coverView.startShowAnimation(fromRect, toRect, fromRect);
            } else {
                coverX = x;
                coverY = y;
                
                RectF fromRect = ViewBounds.getRect(childView);
                Matrix matrix = new Matrix();
                RectF collageRect = magazineLayout.getViewRect();
                matrix.postScale(1.1f, 1.1f, x + collageRect.left, y + collageRect.top);
                RectF toRect = new RectF();
                matrix.mapRect(toRect, fromRect);
                
                Bitmap bitmap = childView.getCurrentBitmap(200);
                coverView.setImageBitmap(bitmap);
                coverView.startShowAnimation(fromRect, toRect, fromRect);
            }

        }
    }

    /**
     * The animation starts from the cell's rect shifted by (dx, dy) and ends at a rect of the same
     * size centred on the image point. For example, a 200×100 cell at imageX 300, imageY 150 in a
     * layout at (20, 40) ends at (220, 140, 420, 240).
     */
    @Override
    public void showMoveCover(CollagePathView classicView,
            MagazineChildRectfView childView, float imageX, float imageY, float dx, float dy) {
        if (coverView != null) {
            if (classicView != null) {
                coverX = imageX;
                coverY = imageY;

                RectF fromRect = ViewBounds.getRect(classicView);
                RectF cloneRect = new RectF(fromRect);
                cloneRect.offset(dx, dy);

                float width = cloneRect.width();
                float height = cloneRect.height();
                RectF collageRect = classicLayout.getViewRect();
                RectF toRect = new RectF(imageX - width / 2, imageY - height / 2, imageX + width / 2, imageY + height / 2);
                toRect.offset(collageRect.left, collageRect.top);

                Bitmap bitmap = classicView.getCurrentBitmap(200);
                coverView.setImageBitmap(bitmap);
                coverView.startShowAnimation(cloneRect, toRect, fromRect);
            } else {
                coverX = imageX;
                coverY = imageY;

                RectF fromRect = ViewBounds.getRect(childView);
                RectF cloneRect = new RectF(fromRect);
                cloneRect.offset(dx, dy);

                float width = cloneRect.width();
                float height = cloneRect.height();
                RectF collageRect = magazineLayout.getViewRect();
                RectF toRect = new RectF(imageX - width / 2, imageY - height / 2, imageX + width / 2, imageY + height / 2);
                toRect.offset(collageRect.left, collageRect.top);

                Bitmap bitmap = childView.getCurrentBitmap(200);
                coverView.setImageBitmap(bitmap);
                coverView.startShowAnimation(cloneRect, toRect, fromRect);

            }
        }
    }

    /**
     * The offset is measured from the point stored when the cover was shown, so each call passes
     * the total displacement, not the step since the last call. coverView is not null-checked
     * here.
     */
    @Override
    public void moveCollageCover(float x, float y) {
        float dx = x - coverX;
        float dy = y - coverY;

        coverView.setAddMargin(dx, dy);
    }

    /**
     * Hides the cover at once with no animation, unlike closeCollageCover.
     */
    @Override
    public void closeCollageCoverAndChangBitmap() {
        if (coverView != null)
            coverView.setShow(false);
    }

    @Override
    public void closeCollageCover() {
        if (coverView != null) {
            coverView.startGoneAnimation();
        }
    }
    
    /**
     * Tapping the cell the menu is already open for closes it. Otherwise the menu is placed above
     * the cell if there is room inside the children's bounds, else below it, else over the cell's
     * top edge.
     */
    @Override
    public void showPopView(CollagePathView collageChild) {
        if (mPopMenu.getVisibility() == View.VISIBLE && mPopMenu.getTag() == collageChild) {
            cancelPopMenu();
        } else {
            RectF bounds = classicLayout.getAllChildRect();
            RectF layoutRect = classicLayout.getViewRect();
            bounds.offset(layoutRect.left, layoutRect.top);
            
            RectF targetArea = ViewBounds.getRect(collageChild);
            RectF menuBounds = ViewBounds.getRect(mPopMenu);
            
            float x = 0.0f;
            float y = 0.0f;
            // Example: bounds top 100, menu height 80 and cell top 150 give 150 < 180, so the
            // above branch fails. A cell bottom of 400 with bounds bottom 600 then puts the menu
            // below, centred at y=440, with topMargin 400.
            if (targetArea.top >= bounds.top + menuBounds.height()) {
                x = targetArea.centerX();
                y = targetArea.top - menuBounds.height() / 2.0f;
            } else if (targetArea.bottom + menuBounds.height() <= bounds.bottom) {
                x = targetArea.centerX();
                y = targetArea.bottom + menuBounds.height() / 2.0f;
            } else {
                x = targetArea.centerX();
                y = targetArea.top + menuBounds.height() / 2.0f;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            params.leftMargin = (int) (x - menuBounds.width() / 2.0f);
            params.topMargin = (int) (y - menuBounds.height() / 2.0f);
            
            // The right and bottom edges are clamped first and the left and top edges last, so
            // when the menu is larger than the bounds its top-left stays inside them.
            if (params.leftMargin + menuBounds.width() > bounds.right) {
                params.leftMargin = (int) (bounds.right - menuBounds.width());
            }
            
            if (params.topMargin + menuBounds.height() > bounds.bottom) {
                params.topMargin = (int) (bounds.bottom - menuBounds.height());
            }
            params.leftMargin = Math.max((int) bounds.left, params.leftMargin);
            params.topMargin = Math.max((int) bounds.top, params.topMargin);
            mPopMenu.setLayoutParams(params);
            
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(collageChild);
        }
    }

    @Override
    public void showPopView(MagazineChildRectfView collageChild) {
        
        // Same toggle and placement as the classic overload. In addition, the chosen child plays
        // an animation, which is reloaded on each open.
        if (mPopMenu.getTag() == collageChild 
                && mPopMenu.getVisibility() == View.VISIBLE) {
            cancelPopMenu();
        } else {
            magazinePopAnimation = AnimationUtils.loadAnimation(this, R.anim.n);
            collageChild.startAnimation(magazinePopAnimation);
            RectF bounds = magazineLayout.getAllChildRect();
            RectF layoutRect = magazineLayout.getViewRect();
            bounds.offset(layoutRect.left, layoutRect.top);
            
            RectF targetArea = ViewBounds.getRect(collageChild);
            RectF menuBounds = ViewBounds.getRect(mPopMenu);
            
            float x = 0.0f;
            float y = 0.0f;
            if (targetArea.top >= bounds.top + menuBounds.height()) {
                x = targetArea.centerX();
                y = targetArea.top - menuBounds.height() / 2.0f;
            } else if (targetArea.bottom + menuBounds.height() <= bounds.bottom) {
                x = targetArea.centerX();
                y = targetArea.bottom + menuBounds.height() / 2.0f;
            } else {
                x = targetArea.centerX();
                y = targetArea.top + menuBounds.height() / 2.0f;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            params.leftMargin = (int) (x - menuBounds.width() / 2.0f);
            params.topMargin = (int) (y - menuBounds.height() / 2.0f);
            
            if (params.leftMargin + menuBounds.width() > bounds.right) {
                params.leftMargin = (int) (bounds.right - menuBounds.width());
            }
            
            if (params.topMargin + menuBounds.height() > bounds.bottom) {
                params.topMargin = (int) (bounds.bottom - menuBounds.height());
            }
            params.leftMargin = Math.max((int) bounds.left, params.leftMargin);
            params.topMargin = Math.max((int) bounds.top, params.topMargin);
            mPopMenu.setLayoutParams(params);
            
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(collageChild);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the menu in layout, so its size is still available the next
     * time showPopView measures it. Clearing the tag lets the same cell reopen the menu.
     */
    @Override
    public void closePopView() {
        mPopMenu.setVisibility(View.INVISIBLE);
        mPopMenu.setTag(null);
    }
    
	private Animation bottomInAnimation;
	private Animation bottomOutAnimation;
	private Animation topInAnimation;
    private Animation topOutAnimation;
    private Animation magazinePopAnimation;
    private ImageView beautyHintView;
	
	/**
	 * Each animation getter loads its animation once and resets the cached instance on later
	 * calls, so the animation restarts from its beginning each time it is returned.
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
	 * The dialog is built once and reused. The negative button only dismisses and the positive
	 * button finishes; Back cancels it, but touches outside do not.
	 */
	private void showExitDialog() {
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
	 * A fresh task is built for each save. The circle progress runs 0 to 100 over a fixed 1500 ms,
	 * independent of how long the write takes.
	 */
	private AsyncTask createSaveTask() {
		return new AsyncTask() {

			@Override
			protected void onPreExecute() {
				if (saveProgressDialog == null) {
					View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
					saveProgressDialog = new ProgressDialog(CollageActivity.this, R.style.f7);
					saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					saveProgressDialog.setCancelable(false);
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.gravity = Gravity.CENTER;
					saveProgressDialog.show();
					// The inflated content is set to GONE before it is attached, so this dialog
					// shows none of that layout.
					loadingView.setVisibility(View.GONE);
					saveProgressDialog.setContentView(loadingView, lp);
				} else {
					saveProgressDialog.show();
				}
				
				progressView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofInt(progressView, "progress", 0, 100).setDuration(1500).start();
			}

			protected Boolean saveImage(Object... params) {
				Boolean result = false;
				
				// Any argument count other than three yields false, which sends the save down the
				// failure path.
				if (params != null && params.length == 3) {
					Bitmap srcBitmap = (Bitmap) params[0];
					Bitmap bitmap = srcBitmap;
					// When sharing, the bitmap is copied first and the copy is written.
					if (needShare) {
						bitmap = BitmapCopyUtils.copy(srcBitmap);
					}
					
					// On success the activity does not finish here: the media scan callback calls
					// finishWithShare, which dismisses the dialog and moves on.
					result = ImageUtils.saveBitmap(CollageActivity.this, bitmap, (String) params[1], (String) params[2], new FileStorage.MediaScanCallback() {

						@Override
						public void onScanCompleted(String path, Uri uri, int requestCode) {
							finishWithShare(uri, path);
						}
					});
				}
				
				return result;
			}

			// On success the save counter and a toast are updated, and the progress dialog stays
			// up until finishWithShare closes it. On failure the dialog is dismissed and the
			// activity finishes without setting a result.
			protected void onSaveResult(Boolean result) {
				if (result) {
					PrefUtils.updateSaveCount(PrefUtils.getSaveCount());
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.kt), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.ks), Toast.LENGTH_SHORT)
							.show();
					try {
						saveProgressDialog.dismiss();
					} catch (Throwable t) {
						t.printStackTrace();
					}
					finish();
				}
			}

            @Override
            protected Object doInBackground(Object[] params) {
                return saveImage(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaveResult((Boolean) result);
            }

		};
	}

    /**
     * The scan callback is moved onto the UI thread. The result is set and the activity finished
     * before the next screen starts: the confirm screen with the topic id when sharing, otherwise
     * the picture viewer with the saved URI.
     */
    private void finishWithShare(final Uri uri, final String savedPath) {
        runOnUiThread(new Runnable() {
            
    		@Override
    		public void run() {
    			final Runnable target = new Runnable() {
    				
    				@Override
    				public void run() {
    					try {
    						saveProgressDialog.dismiss();
    					} catch (Throwable t) {
    						t.printStackTrace();
    					}
    					
    					setResult(RESULT_OK);
                        finish();
                        
    					if (needShare) {
    						int topicid = getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0);
    						ConfirmReleaseActivity.startConfirmReleaseActivity(CollageActivity.this, savedPath, topicid, true);
    						finish();
    					} else {
    						PictureViewActivity.startPictureViewActivityAndStartShare(CollageActivity.this, false, uri);
    					}
    				}
    			};
    			// 分享组件未就绪时延迟执行
    			if (ShareImageManager.getInstance().isPrepared()) {
    				// Readiness is checked once; if the share manager is not ready, the target
    				// runs after the 2000 ms delay without checking again.
    				runOnUiThread(target);
    			} else {
    				handler.postDelayed(target, 2000);
    			}
    		}
    	});
    }

	/**
	 * Cleared after the first switch to magazine mode, so the initial template click is simulated
	 * only once.
	 */
	private boolean firstMagazineClick = true;

	/**
	 * Shared by the template bar and the background bar, and every choice applies only to the
	 * classic layout. Background options of any other type are ignored.
	 */
	private CollageOptionListener collageListener = new CollageOptionListener() {

		@Override
		public void onTempletSelected(CollageTemplet templet) {
            classicLayout.setTemplet(templet);
            cancelPopMenu();
		}

		@Override
        public void onRatioSelected(CollageRatio.Type ratio) {
            classicLayout.setType(ratio);
            templetBar.setType(ratio);
            cancelPopMenu();
        }

        @Override
		public void onBackgroundSelected(BackgroundOption option) {
		    if (option instanceof BackgroundDrawableItem) {
		        BackgroundDrawableItem item = (BackgroundDrawableItem) option;
		        classicLayout.setBgDrawable(item.getDrawable());
		    } else if (option instanceof BackgroundResourceItem) {
		        BackgroundResourceItem source = (BackgroundResourceItem) option;
		        classicLayout.setBgResource(source.getResId());
		    }
		}
	};


    /**
     * position indexes templetDescriptors, so the template bar's list must be in the same order as
     * MagazineTempletMap's list for this image count.
     */
    private MagazineBitmapListener magazineRatioListener = new MagazineBitmapListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap, int position, float sizeRatio) {
            magazineLayout.setRatioAnTempletAndBg(sizeRatio, position, templetDescriptors.get(position),
                    bitmap);
        }
    };

    private ArrayList<CollageTemplet2> templetDescriptors;

	/**
	 * Replacement loads run only after the views exist and when a bean was returned. The picked
	 * bean and the classic template number are passed to the loader as params[0] and params[1].
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_IMAGE && resultCode == RESULT_OK) {
            if (classicLayout != null) {
                if (data != null) {
                    final BitmapBean bean = data.getParcelableExtra(IMAGE_DATA);
                    if (bean != null) {
                        // Overwrites loadTask, so onDestroy cancels only this latest task.
                        loadTask = new AsyncTask() {
                            
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                if (loadingDialog == null) {
                                    View loadingView = getLayoutInflater().inflate(R.layout.hr, null, false);
                                    loadingDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
                                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    loadingDialog.setCancelable(false);
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.gravity = Gravity.CENTER;
                                    loadingDialog.show();
                                    loadingDialog.setContentView(loadingView, lp);
                                } else {
                                    loadingDialog.show();
                                }
                            }

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return loadBitmap(params);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                onBitmapLoaded((Bitmap) result);
                            }
                            
                            protected Bitmap loadBitmap(Object... params) {
                                return ImageUtils.loadBitmap((BitmapBean) params[0], (Integer) params[1]);
                            }
                            
                            protected void onBitmapLoaded(Bitmap result) {
                                super.onPostExecute(result);
                                
                                try {
                                    loadingDialog.dismiss();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                // A null load leaves everything unchanged. Otherwise the active
                                // layout replaces its selected cell and returns that cell's index,
                                // which keeps the image lists in step.
                                if (result != null) {
                                    int index = -1;
                                    if (editMode == MODE_CLASSIC) {
                                        if (classicLayout != null) {
                                            index = classicLayout.changeBitmap(result);
                                        }
                                    } else {
                                        if (magazineLayout != null) {
                                            index = magazineLayout.changeBitmap(result);
                                            // With one image, a replacement made in magazine mode
                                            // is also written into singleSourceBitmaps and the
                                            // classic layout is redrawn, so both modes show the
                                            // new image.
                                            if (mSourceBitmaps.size() == 1) {
                                                singleSourceBitmaps.set(index, result);
                                                classicLayout.invalidateCollage();
                                            }
                                        }
                                        
                                    }
                                    
                                    // Updating imageBeans and mSourceBitmaps at the same index
                                    // keeps the two lists aligned for later mode switches and
                                    // saves.
                                    if (index >= 0) {
                                        imageBeans.set(index, bean);
                                        mSourceBitmaps.set(index, result);
                                    }
                                }
                                
                                
                            }
                            
                        };

                        loadTask.executeOnExecutor(AsyncTask.EXECUTOR, bean, classicLayout
                                .getTempletNumber());
                    }
                }
            }

        } else if (requestCode == FilterStoreActivity.EDIT_FILTER_REQUESTCODE && filterBar != null) {
            filterBar.onActivityResult(requestCode, resultCode, data);
        }
	}
	
    /**
     * Under the default theme the selected label uses the emphasis color and the other label
     * white. Any id other than R.id.yy counts as magazine.
     */
    private void updateTabColors(int selectedId) {
        if (isDefaultTheme()) {
            int textColor = getEmphasisColor();
            classicLabel.setTextColor(selectedId == R.id.yy ? textColor : Color.WHITE);
            magazineLabel.setTextColor(selectedId != R.id.yy ? textColor : Color.WHITE);
        } else {
            int uncheckColor = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
            int checkColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
            classicLabel.setTextColor(selectedId == R.id.yy ? checkColor : uncheckColor);
            magazineLabel.setTextColor(selectedId != R.id.yy ? checkColor : uncheckColor);
        }
        
	    // restoreBottomTab reads these checked states later to decide which mode tab to return to.
	    this.classicModeIcon.setChecked(selectedId == R.id.yy);
        this.magazineModeIcon.setChecked(selectedId != R.id.yy);
    }

	private MagazineTempletBar magazineTempletBar;

	/**
	 * Inflated once and initialized with magazineRatioListener; onDestroy later clears the items
	 * of its list adapter.
	 */
	private View getMagazineTempletBar() {
		if (magazineTempletBar == null) {
		    magazineTempletBar = (MagazineTempletBar) ((ViewStub) findViewById(R.id.zi)).inflate();
            magazineTempletBar.init(magazineRatioListener);
        }
		return magazineTempletBar;
	}

    public void showLoadingMagazineProgress() {
        magazineLoadingBar.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingMagazineProgress() {
        magazineLoadingBar.setVisibility(View.GONE);
    }

    /**
     * The loading state is read directly from the bar's visibility; no separate flag is kept.
     */
    public boolean isLoadingMagazineProgressShowing() {
        return magazineLoadingBar.getVisibility() == View.VISIBLE;
    }
	
    /**
     * Only hides the hint view; the preference is cleared separately by the magazine tab click.
     */
    public void stopBeautyAnimation() {
        beautyHintView.setVisibility(View.GONE);
    }
}
