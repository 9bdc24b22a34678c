/*
 * Hosts the beauty tool strip of the image editor. It has eight tabs, and each opens a lazily
 * inflated panel that edits a working copy of the photo. One-key, smoothing, whitening and
 * complexion render through the shared AdjustGPUImageView with GPU filters. One-key and smoothing
 * also run a background smoothing task, and a Handler sequences the wait animation with its
 * result; hair, lip, big-eyes and tail hand the bitmap to their own editing views. A tab is
 * entered through onClick (showTab then applyTabEffect) and left through onConfirmClick, which
 * adopts the result as srcBitmap, or onCancelClick, which discards it; both return to the strip
 * via resetTab(-1).
 */
package com.talsabex.camera.image.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.IndicativeHorizontalScrollView;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.activity.BeutyActivity;
import com.talsabex.camera.activity.ImageEditActivity;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.gallery.util.AsyncTask;
import com.talsabex.camera.image.ImageUtils;
import com.talsabex.camera.image.beauty.BeautyProcessor;
import com.talsabex.camera.image.beauty.BigEyesView;
import com.talsabex.camera.image.beauty.CustomSeekButton;
import com.talsabex.camera.image.beauty.OperationListener;
import com.talsabex.camera.image.beauty.StatusListener;
import com.talsabex.camera.image.beauty.TailImageView;
import com.talsabex.camera.image.collage.util.BackgroundOption;
import com.talsabex.camera.image.hair.Color_view;
import com.talsabex.camera.image.hair.CustomSizeSeekBar;
import com.talsabex.camera.image.hair.HairColorAdapter;
import com.talsabex.camera.image.hair.HairColorData;
import com.talsabex.camera.image.hair.HairColorItem;
import com.talsabex.camera.image.hair.StrokeChangeListener;
import com.talsabex.camera.image.lip.LipColorData;
import com.talsabex.camera.image.lip.LipColorItem;
import com.talsabex.camera.image.lip.LipView;
import com.talsabex.camera.theme.ThemeListener;
import com.talsabex.camera.ui.AdjustGPUImageView;
import com.talsabex.camera.ui.HorizontalListView;
import com.talsabex.camera.utils.HintToastHelper;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.utils.ToastHelper;

/**
 * 美图工具栏
 */

public class BeautyBarView extends RelativeLayout implements View.OnClickListener,
		ThemeListener {

	/**
	 * Result of the latest background smoothing run. MSG_APPLY_DONE swaps it into imageView only
	 * while it is non-null and not recycled, so a failed run leaves the displayed picture
	 * unchanged.
	 */
	private Bitmap processedBitmap;
	/**
	 * Becomes true once MSG_APPLY_DONE has shown a run's result. The one-key level selector
	 * rejects user picks while it is false, so the selector cannot start a second run while one is
	 * pending.
	 */
	private boolean effectReady = false;
	/**
	 * Set when the background task has delivered its bitmap.
	 */
	private boolean processDone = false;
	/**
	 * Set when MSG_SHOW_ANIMATION has started the frame animation. Together with processDone,
	 * whichever of the two events happens second is the one that posts MSG_APPLY_DONE.
	 */
	private boolean animationStarted = false;
	/**
	 * Ensures MSG_APPLY_DONE is posted at most once per run, even though both the animation start
	 * and the task completion try to post it.
	 */
	private boolean followUpScheduled = false;
	/**
	 * Message codes for messageHandler: SHOW_ANIMATION starts the wait animation, APPLY_ONEKEY and
	 * APPLY_MOPI start the background task on the one-key or smoothing path, and APPLY_DONE
	 * publishes the result.
	 */
	private final int MSG_SHOW_ANIMATION = 1001;
	private final int MSG_APPLY_DONE = 1002;
	private final int MSG_APPLY_ONEKEY = 1003;
	private final int MSG_APPLY_MOPI = 1004;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this view. Timing of one run: the animation starts at 200 ms and the task at 400 ms.
	 * APPLY_DONE follows 700 ms after the animation start if the bitmap has already arrived,
	 * otherwise 100 ms after the bitmap arrives.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_APPLY_DONE) {
				if (animation != null) {
					animation.stop();
					animatorView.setVisibility(View.GONE);

				}
				// Deleting the old GPU image before setting the new one follows the same pattern
				// as setSrcBitmap; a null or recycled result is skipped and the view keeps its
				// previous picture.
				if (processedBitmap != null && !processedBitmap.isRecycled()) {
					imageView.getGPUImage().deleteImage();
					imageView.setImage(processedBitmap);
				}
				// Re-enables what the run disabled: the smoothing slider and the activity's
				// confirm button.
				effectReady = true;
				if (mopiSeekBar != null) {
					mopiSeekBar.setEnabled(true);
				}
				activity.setConfirmEnable(true);
			} else if (msg.what == MSG_SHOW_ANIMATION) {
				// The drawable is assigned again on each run and the AnimationDrawable is fetched
				// from the background, because the animation field is the object that
				// MSG_APPLY_DONE and resetTab later stop.
				animatorView
						.setBackgroundResource(R.drawable.magic_animator);
				animation = (AnimationDrawable) animatorView.getBackground();
				animation.start();
				animationStarted = true;
				// If the bitmap finished before the animation began, APPLY_DONE is delayed 700 ms
				// so the animation still plays for a while; otherwise onBitmapReady posts it.
				if (!followUpScheduled && processDone) {
					followUpScheduled = true;
					messageHandler.sendEmptyMessageDelayed(MSG_APPLY_DONE, 700);
				}
			} else if (msg.what == MSG_APPLY_ONEKEY) {
				// true selects the one-key path: progress comes from the level selector, and the
				// combined white-balance and tone-curve parameters are set. false uses the
				// smoothing slider only.
				startOneKeyProcessing(true);
			} else if (msg.what == MSG_APPLY_MOPI) {
				startOneKeyProcessing(false);
			}
		}
	};

	/**
	 * The constructor casts the Context to this type, so the view can only be inflated inside an
	 * ImageEditActivity; any other context throws ClassCastException.
	 */
	private ImageEditActivity activity;
	/**
	 * Id of the open tab's button, or -1 while the tab strip is showing. Every branch in showTab,
	 * applyTabEffect, resetTab, onConfirmClick and onCancelClick keys on this value.
	 */
	private int currentTab = -1;
	/**
	 * Holds the unfiltered source and is shown over imageView while dealOnTouch sees a press,
	 * giving a before/after view on the GPU-filter tabs.
	 */
	private ImageView coverView;
	/**
	 * True once any tab's result has been confirmed in this session. getCurrentBitmap returns null
	 * until then, and onCancelClick uses it to decide whether the activity's confirm button stays
	 * enabled.
	 */
	private boolean confirmed;
	// 美图相关控件
	private FrameLayout panelContainer;
	/**
	 * Panels stay null until their ViewStub is inflated; doThemeChanged and doColorUIChange test
	 * them before touching their child views.
	 */
	private View hairPanel, lipPanel, eyesPanel, tailPanel;
	private IndicativeHorizontalScrollView tabScrollView;
	private LinearLayout tabContainer;
	private CustomTabButton tabOneKey;
	private CustomTabButton tabHairColor;
	private CustomTabButton tabSmooth;
	private CustomTabButton tabWhiten;
	private CustomTabButton tabComplexion;
	private CustomTabButton tabBigEyes;
	private CustomTabButton tabTaller;
	private CustomTabButton tabLip;
	private ImageView compareButton;
	private ImageView undoButton;
	private CheckableImageView hairEraseButton;
	private CheckableImageView hairDrawButton;
	private CustomSizeSeekBar hairSizeSeekBar;
	private HorizontalListView hairList;
	private HairColorAdapter hairAdapter;
	private Color_view hairColorView;
	private CheckableImageView lipEraseButton;
	private CheckableImageView lipDrawButton;
	private CustomSizeSeekBar lipSizeSeekBar;
	private HorizontalListView lipList;
	private HairColorAdapter lipAdapter;
	private LipView lipView;
	private BigEyesView bigEyesView;
	private TextView eyesTitle, eyesSubtitle;
	private CustomNumSeekBar eyesSeekBar;
	private TailImageView tailView;
	private ImageView tailShortIcon, tailHighIcon;
	private ImageView tailCompareButton, tailResetButton;
	private CustomNumSeekBar tailSeekBar;
	// 一键美图
	private View oneKeyPanel, mopiPanel, whitenPanel, complexionPanel;
	/**
	 * Three-step level selector of the one-key panel; its index is turned into a percent by
	 * getOneKeyBeautyProgress.
	 */
	private CustomSeekButton oneKeySeekButton;

	// 磨皮
	private TextView mopiTitle, mopiSubtitle;
	private CustomNumSeekBar mopiSeekBar;

	// 美白
	private TextView whitenTitle, whitenSubtitle;
	private CustomNumSeekBar whitenSeekBar;

	// 肤色
	private TextView complexionTitle, complexionSubtitle;
	private CustomNumSeekBar complexionSeekBar;

	/**
	 * There is one filter per live GPU tab: oneKeyFilter for one-key, toneCurveFilter for
	 * whitening and whiteBalanceFilter for complexion. Each adjuster receives a percent and sets
	 * its filter from it. passThroughFilter is used whenever no filter effect should show,
	 * including smoothing, whose effect is a new bitmap rather than a filter.
	 */
	private GPUImageWhiteBalanceAndToneCurveFilter oneKeyFilter;
	private BeutyActivity.BeautyFilterAdjuster oneKeyAdjuster;// 一键美图
	private GPUImageWhiteBalanceFilter whiteBalanceFilter;
	private BeutyActivity.BeautyFilterAdjuster whiteBalanceAdjuster;// 白平衡，用于肤色
	private GPUImageToneCurveFilter toneCurveFilter;
	private BeutyActivity.BeautyFilterAdjuster toneCurveAdjuster;// 用于美白
	private GPUImageFilter passThroughFilter;

	/**
	 * Shared GPU preview supplied by the host through setmAdjustGPUImageView; it must be set
	 * before any tab opens.
	 */
	private AdjustGPUImageView imageView;

	/**
	 * Working copy carrying confirmed edits. Null means nothing has been confirmed yet, and
	 * getSrcBitmap then falls back to the activity's source.
	 */
	private Bitmap srcBitmap;
	/**
	 * Last started smoothing task, kept so resetTab can cancel it.
	 */
	private AsyncTask processTask;

	private AnimationDrawable animation;
	private View animatorView;

	public BeautyBarView(Context context) {
		this(context, null);
	}

	public BeautyBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the three GPU filters and their adjusters up front, so tabs only swap filters on
	 * imageView. Child views are not available yet and are looked up in onFinishInflate.
	 */
	public BeautyBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (ImageEditActivity) context;

		oneKeyFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
		oneKeyAdjuster = new BeutyActivity.BeautyFilterAdjuster(oneKeyFilter);

		whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
		whiteBalanceAdjuster = new BeutyActivity.BeautyFilterAdjuster(
				whiteBalanceFilter);

		toneCurveFilter = new GPUImageToneCurveFilter();
		toneCurveAdjuster = new BeutyActivity.BeautyFilterAdjuster(
				toneCurveFilter);
		
		passThroughFilter = new GPUImageFilter();

		confirmed = false;
	}

	public AdjustGPUImageView getAdjustGPUImageView() {
		return imageView;
	}

	/**
	 * These setters inject views owned by the activity layout. showTab's -1 branch touches
	 * hairColorView, lipView, bigEyesView and tailView without null checks, so all four must be
	 * set before the first tab change.
	 */
	public void setmAdjustGPUImageView(AdjustGPUImageView imageView) {
		this.imageView = imageView;
	}

	public void setHairColorView(Color_view hairColorView) {
		this.hairColorView = hairColorView;
	}

	public void setLipColorView(LipView lipView) {
		this.lipView = lipView;
	}

	public void setBigEyesView(BigEyesView bigEyesView) {
		this.bigEyesView = bigEyesView;
	}

	public void setTailView(TailImageView tailView) {
		this.tailView = tailView;
	}

	public void setImageViewCover(ImageView coverView) {
		this.coverView = coverView;
	}

	public void setAnimatorView(View animatorView) {
		this.animatorView = animatorView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looks up the tab buttons and the panel container. Click listeners for the tabs are only
		// attached in init(), so the tabs do nothing until init runs.
		tabScrollView = findViewById(R.id.a1r);
		tabContainer = findViewById(R.id.a1s);
		tabOneKey = findViewById(R.id.a1t);
		tabSmooth = findViewById(R.id.a1u);
		tabWhiten = findViewById(R.id.a1v);
		tabComplexion = findViewById(R.id.a1w);
		tabHairColor = findViewById(R.id.a1x);
		tabBigEyes = findViewById(R.id.a1z);
		tabTaller = findViewById(R.id.a20);
		tabLip = findViewById(R.id.a1y);

		panelContainer = findViewById(R.id.a21);

		undoButton = findViewById(R.id.a2_);
		compareButton = findViewById(R.id.a2a);
		undoButton.setOnClickListener(this);
		// Press-and-hold compare for the hair, big-eyes and lip tabs: down shows the untouched
		// bitmap, and up or cancel restores the effect. Returning true consumes the whole stream
		// so the matching ACTION_UP reaches this listener.
		compareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (currentTab == R.id.a1x) {
						hairColorView.showOriginalBitmap();
					} else if (currentTab == R.id.a1z) {
						bigEyesView.showOriginalBitmap();
					} else if (currentTab == R.id.a1y) {
						lipView.showOriginalBitmap();
					}
					compareButton
							.setImageResource(R.drawable.image_edit_hair_switch_click);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (currentTab == R.id.a1x) {
						hairColorView.showEffect();
					} else if (currentTab == R.id.a1z) {
						bigEyesView.showEffect();
					} else if (currentTab == R.id.a1y) {
						lipView.showEffect();
					}
					compareButton
							.setImageResource(R.drawable.image_edit_hair_switch);
				}
				return true;
			}
		});

		// Each tab item gets ImageUtils.screenWidth / 5.58 pixels, so about five and a half tabs
		// fit across and the rest are reached by scrolling. For a 1080-pixel width, 1080 / 5.58 =
		// 193.5, truncated to 193.
		int oneWidth = (int) (ImageUtils.screenWidth / 5.58f);
		final int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View itemView = tabContainer.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView
					.getLayoutParams();
			layoutParams.width = oneWidth;
			itemView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab id runs a fixed sequence. The panel is inflated first, because showTab and
		// applyTabEffect dereference its views; then it is shown, its effect started and the entry
		// logged. The remaining ids belong to panel buttons that also register this listener.
		final int viewId = v.getId();
		if (viewId == R.id.a1t) {
			inflateOneKeyPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入一键美图
			EventTracker.logEvent("beauty_cli_retouch");
		} else if (viewId == R.id.a1u) {
			inflateMopiPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入磨皮
			EventTracker.logEvent("beauty_cli_mopi");
		} else if (viewId == R.id.a1v) {
			inflateWhitenPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入美白
			EventTracker.logEvent("beauty_cli_whiten");
		} else if (viewId == R.id.a1w) {
			inflateComplexionPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入肤色
			EventTracker.logEvent("beauty_cli_complexion");
		} else if (viewId == R.id.a1x) {
			inflateHairPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入染发
			EventTracker.logEvent("beauty_cli_hair");
		} else if (viewId == R.id.a1y) {
			inflateLipPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入美唇
			EventTracker.logEvent("beauty_cli_lip");
		} else if (viewId == R.id.a1z) {
			inflateEyesPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入大眼
			EventTracker.logEvent("beauty_cli_eyes");
		} else if (viewId == R.id.a20) {
			inflateTailPanel();
			showTab(viewId);
			applyTabEffect(viewId);
			// 统计进入美腿
			EventTracker.logEvent("beauty_cli_tail");
		} else if (viewId == R.id.hj) {
			// Draw and erase act as a pair: clicking one unchecks the other and switches the
			// editing view's mode. The clicked button's own checked state is left to
			// CheckableImageView.
			hairEraseButton.setChecked(false);
			hairColorView.switchToDraw();
		} else if (viewId == R.id.hl) {
			hairDrawButton.setChecked(false);
			hairColorView.switchToErase();
		} else if (viewId == R.id.ho) {
			lipEraseButton.setChecked(false);
			lipView.switchToDraw();
		} else if (viewId == R.id.hq) {
			lipDrawButton.setChecked(false);
			lipView.switchToErase();
		} else if (viewId == R.id.a2_) {
			if (currentTab == R.id.a1x) {
				hairColorView.undo();
			} else if (currentTab == R.id.a1z) {
				bigEyesView.undo();
			} else if (currentTab == R.id.a1y) {
				lipView.undo();
			}
		} else if (viewId == R.id.hw) {
			// Restores the tail view and disables reset and compare until the tail slider reports
			// a change again.
			tailView.reset();
			tailResetButton.setEnabled(false);
			tailCompareButton.setEnabled(false);
		}
	}

	private void showTab(int tabId) {
		// Hides every panel first, so at most one is visible afterwards. On the four GPU tabs
		// imageView stays visible; on the others imageView is hidden and the tab's own editing
		// view is shown.
		currentTab = tabId;
		final int count = panelContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View panel = panelContainer.getChildAt(i);
			panel.setVisibility(View.GONE);
		}
		if (currentTab == R.id.a1t) {
			imageView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			oneKeyPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1v) {
			imageView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			whitenPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1w) {
			imageView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			complexionPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1u) {
			imageView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			mopiPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1x) {
			imageView.setVisibility(View.GONE);
			hairColorView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			hairPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1y) {
			imageView.setVisibility(View.GONE);
			lipView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			lipPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a1z) {
			imageView.setVisibility(View.GONE);
			bigEyesView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			eyesPanel.setVisibility(View.VISIBLE);
		} else if (currentTab == R.id.a20) {
			imageView.setVisibility(View.GONE);
			tailView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.GONE);
			tailPanel.setVisibility(View.VISIBLE);
		} else {
			hairColorView.setVisibility(View.GONE);
			lipView.setVisibility(View.GONE);
			bigEyesView.setVisibility(View.GONE);
			tailView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			tabScrollView.setVisibility(View.VISIBLE);
		}
	}

	private void applyTabEffect(int tabId) {
		// coverView receives the current source for comparison, and the source is reloaded into
		// imageView under oneKeyFilter. Two delayed messages start the animation at 200 ms and the
		// background task at 400 ms. Confirm stays disabled until MSG_APPLY_DONE.
		if (tabId == R.id.a1t) {

			effectReady = false;
			processDone = false;
			coverView.setImageBitmap(getSrcBitmap());
			animatorView.setVisibility(View.VISIBLE);
			setSrcBitmap(getSrcBitmap());
			imageView.setFilter(oneKeyFilter);
			messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 200);
			messageHandler.sendEmptyMessageDelayed(MSG_APPLY_ONEKEY, 400);
			activity.setConfirmEnable(false);
			activity.showInsideBottomBarWithName(R.string.wu);
		} else if (tabId == R.id.a1v) {
			// Whitening is a live filter: the current slider value is applied to the tone curve
			// and rendered at once, so confirm is enabled immediately.
			coverView.setImageBitmap(getSrcBitmap());
			whitenSeekBar.setDefaultColorStyle();
			setSrcBitmap(getSrcBitmap());
			imageView.setFilter(toneCurveFilter);
			applyToneCurveProgress(whitenSeekBar.getProgress());
			imageView.requestRender();
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.x3);
		} else if (tabId == R.id.a1w) {
			coverView.setImageBitmap(getSrcBitmap());
			complexionSeekBar.setDefaultColorStyle();
			setSrcBitmap(getSrcBitmap());
			// Complexion works like whitening but drives the white-balance filter.
			imageView.setFilter(whiteBalanceFilter);
			applyWhiteBalanceProgress(complexionSeekBar.getProgress());
			imageView.requestRender();
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.wr);
		} else if (tabId == R.id.a1u) {
			// Smoothing follows the one-key sequence under passThroughFilter, because its effect
			// is the bitmap the task returns. The slider is disabled so it cannot move while a run
			// is pending; MSG_APPLY_DONE enables it again.
			effectReady = false;
			processDone = false;
			mopiSeekBar.setDefaultColorStyle();
			mopiSeekBar.setEnabled(false);
			coverView.setImageBitmap(getSrcBitmap());
			animatorView.setVisibility(View.VISIBLE);
			setSrcBitmap(getSrcBitmap());
			imageView.setFilter(passThroughFilter);
			messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ANIMATION, 200);
			messageHandler.sendEmptyMessageDelayed(MSG_APPLY_MOPI, 400);
			activity.setConfirmEnable(false);
			activity.showInsideBottomBarWithName(R.string.wt);
		} else if (tabId == R.id.a1x) {
			// Undo and compare visibility reflects whether the hair view already holds changes
			// when the tab opens.
			if (hairColorView.isChanged()) {
				undoButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				compareButton.setVisibility(View.GONE);
			}
			// The editing view starts with the first palette entry, matching resetTab, which
			// selects index 0 in the adapter.
			BackgroundOption firstItem = hairAdapter.getOption(0);
			if (firstItem instanceof HairColorItem) {
				int newColor = ((HairColorItem) firstItem).getColor();
				hairColorView.create(getSrcBitmap(), newColor);
			}
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.k8);
			
			// When PrefUtils asks for the guide, a centered hint layout is added to the activity's
			// guide view.
			if(PrefUtils.shouldShowGuide()) {
				RelativeLayout guideView = activity.showGuideView();
				View hotspot = activity.getLayoutInflater().inflate(R.layout.eu, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				guideView.addView(hotspot, params);
			}
		} else if (tabId == R.id.a1y) {
			if (lipView.isChanged()) {
				undoButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				compareButton.setVisibility(View.GONE);
			}
			BackgroundOption firstItem = lipAdapter.getOption(0);
			if (firstItem instanceof LipColorItem) {
				LipColorItem lipColorItem = (LipColorItem) firstItem;
				int newColor = lipColorItem.getColor();
				lipView.create(getSrcBitmap(), newColor, lipColorItem.getStyle());
			}
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.ws);
			if(PrefUtils.shouldShowGuide()) {
				RelativeLayout guideView = activity.showGuideView();
				View hotspot = activity.getLayoutInflater().inflate(R.layout.eu, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				guideView.addView(hotspot, params);
			}
		} else if (tabId == R.id.a1z) {
			if (bigEyesView.isChanged()) {
				undoButton.setVisibility(View.VISIBLE);
				compareButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				compareButton.setVisibility(View.GONE);
			}
			eyesSeekBar.setDefaultColorStyle();
			// The big-eyes view gets the source both as its original, which compare shows, and as
			// its working image.
			bigEyesView.setOriginalBitmap(getSrcBitmap());
			bigEyesView.setImageBitmap(getSrcBitmap(), true);
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.wp);
			ToastHelper.getInstance().show(R.string.wq);
		} else if (tabId == R.id.a20) {
			// Tail reset and compare are enabled only when the view already differs from the
			// source.
			if (tailView.isChanged()) {
				tailResetButton.setEnabled(true);
				tailCompareButton.setEnabled(true);
			} else {
				tailResetButton.setEnabled(false);
				tailCompareButton.setEnabled(false);
			}
			tailSeekBar.setDefaultColorStyle();
			tailView.setImageBitmap(getSrcBitmap(), true);
			activity.setConfirmEnable(true);
			activity.showInsideBottomBarWithName(R.string.wy);
		} else {
			// Strip state reloads the source directly into imageView. Unlike setSrcBitmap, this
			// path skips the size check.
			imageView.getGPUImage().deleteImage();
			imageView.setImage(getSrcBitmap());
		}
	}

	private void resetTab(int tabId) {
		// Stops a run in flight. It cancels the task and drops any queued animation, start and
		// done messages, so none fire after the tab closes. It then stops the animation and clears
		// every run flag, including the two that applyTabEffect does not reset. The source is
		// reloaded under passThroughFilter, discarding the unconfirmed preview.
		if (tabId == R.id.a1t) {
			if (processTask != null && !processTask.isCancelled()) {
				processTask.cancel(true);
			}

			messageHandler.removeMessages(MSG_SHOW_ANIMATION);
			messageHandler.removeMessages(MSG_APPLY_ONEKEY);
			messageHandler.removeMessages(MSG_APPLY_DONE);

			if (animation != null && animation.isRunning()) {
				animation.stop();
			}
			animatorView.setVisibility(View.GONE);

			imageView.setFilter(passThroughFilter);
			setSrcBitmap(getSrcBitmap());
			processedBitmap = null;
			effectReady = false;
			processDone = false;
			animationStarted = false;
			followUpScheduled = false;
		} else if (tabId == R.id.a1v) {
			// The live filter tabs only need the neutral filter and a fresh load of the source.
			imageView.setFilter(passThroughFilter);
			setSrcBitmap(getSrcBitmap());
		} else if (tabId == R.id.a1w) {
			imageView.setFilter(passThroughFilter);
			setSrcBitmap(getSrcBitmap());
		} else if (tabId == R.id.a1u) {
			if (processTask != null && !processTask.isCancelled()) {
				processTask.cancel(true);
			}

			messageHandler.removeMessages(MSG_SHOW_ANIMATION);
			messageHandler.removeMessages(MSG_APPLY_MOPI);
			messageHandler.removeMessages(MSG_APPLY_DONE);
			if (animation != null && animation.isRunning()) {
				animation.stop();
			}
			animatorView.setVisibility(View.GONE);
			imageView.setFilter(passThroughFilter);
			setSrcBitmap(getSrcBitmap());
			processedBitmap = null;
			effectReady = false;
			processDone = false;
			animationStarted = false;
			followUpScheduled = false;
		} else if (tabId == R.id.a1x) {
			// Restores hair panel defaults: brush size 50, the first palette entry, draw mode
			// checked and the editing view cleared.
			hairSizeSeekBar.setProgress(50);
			hairAdapter.setSelectedIndex(0);
			hairColorView.reset();
			hairEraseButton.setChecked(false);
			hairDrawButton.setChecked(true);
			undoButton.setVisibility(View.GONE);
			compareButton.setVisibility(View.GONE);
		} else if (tabId == R.id.a1y) {
			lipSizeSeekBar.setProgress(50);
			lipAdapter.setSelectedIndex(0);
			lipView.reset();
			lipEraseButton.setChecked(false);
			lipDrawButton.setChecked(true);
			undoButton.setVisibility(View.GONE);
			compareButton.setVisibility(View.GONE);
		} else if (tabId == R.id.a1z) {
			bigEyesView.reset();
			undoButton.setVisibility(View.GONE);
			compareButton.setVisibility(View.GONE);
		} else if (tabId == R.id.a20) {
			tailView.reset();
			tailResetButton.setEnabled(false);
			tailCompareButton.setEnabled(false);
		} else {
			// Tab -1 returns to the strip: showTab hides every tool view, and applyTabEffect
			// reloads the source into imageView.
			currentTab = -1;
			showTab(currentTab);
			applyTabEffect(currentTab);
		}
	}

	/**
	 * Forgets the confirmed state and returns to the strip. srcBitmap is kept, so confirmed edits
	 * remain the source unless the caller clears it, as onCancelClick does.
	 */
	public void reset() {

		confirmed = false;
		resetTab(-1);
	}

	// 点击确认按钮的时候切换回主界面，那么底下的一些切换之类的需要处理一下
	public boolean onConfirmClick() {

		// Returns true only when no tab was open, i.e. the strip itself was confirmed; false means
		// a tab was closed and the strip is showing again.
		boolean showMainTipView = true;
		if (currentTab == R.id.a1t) {
			// The result is read before resetTab, which switches imageView to passThroughFilter
			// and reloads the old source; in the other order the preview read here would already
			// be replaced. Each branch then restores its control defaults and returns to the strip
			// with resetTab(-1).
			setSrcBitmap(imageView.getCurrentBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1t);
			oneKeySeekButton.setCurSelectIndex(1, false);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			// The logged value identifies the tab: 1 one-key, 2 smoothing, 3 whitening, 4
			// complexion, 5 hair, 6 big eyes, 7 tail, 8 lip, and 0 the strip.
			EventTracker.logEventWithValue("beauty_cli_confirm", "1");
		} else if (currentTab == R.id.a1v) {
			setSrcBitmap(imageView.getCurrentBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1v);
			whitenSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "3");
		} else if (currentTab == R.id.a1w) {
			setSrcBitmap(imageView.getCurrentBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1w);
			complexionSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "4");
		} else if (currentTab == R.id.a1u) {
			setSrcBitmap(imageView.getCurrentBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1u);
			mopiSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "2");
		} else if (currentTab == R.id.a1x) {
			// The final bitmap is taken before resetTab clears the hair view, so the strokes are
			// still in it.
			setSrcBitmap(hairColorView.getFinalResult(true));
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1x);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "5");
		} else if (currentTab == R.id.a1y) {
			setSrcBitmap(lipView.getFinalResult(true));
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1y);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "8");
		} else if (currentTab == R.id.a1z) {
			// The current big-eyes bitmap becomes the new source before bigEyesView.reset runs in
			// resetTab.
			setSrcBitmap(bigEyesView.getCurBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a1z);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			// Big eyes restores its slider to 20, the initial value set in inflateEyesPanel, while
			// the other sliders go back to 50.
			eyesSeekBar.setProgress(20);
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "6");
		} else if (currentTab == R.id.a20) {
			setSrcBitmap(tailView.getCurBitmap());
			confirmed = true;
			activity.setConfirmEnable(true);
			resetTab(R.id.a20);
			tailSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_confirm", "7");
		} else {
			EventTracker.logEventWithValue("beauty_cli_confirm", "0");
		}
		return showMainTipView;
	}

	// 点击取消按钮的时候切换回主界面，那么底下的一些切换之类的需要处理一下
	public boolean onCancelClick() {
		// Confirm stays enabled after leaving a tab only if an earlier tab was confirmed, since
		// only then is there a result to commit.
		boolean showMainTipView = true;

		if (confirmed == false) {
			activity.setConfirmEnable(false);
		} else {
			activity.setConfirmEnable(true);
		}

		// The tab branches discard the unconfirmed preview through resetTab and leave srcBitmap
		// alone, so earlier confirmed edits survive.
		if (currentTab == R.id.a1t) {
			resetTab(R.id.a1t);
			oneKeySeekButton.setCurSelectIndex(1, false);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "1");
		} else if (currentTab == R.id.a1v) {
			resetTab(R.id.a1v);
			whitenSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "3");
		} else if (currentTab == R.id.a1w) {
			resetTab(R.id.a1w);
			complexionSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "4");
		} else if (currentTab == R.id.a1u) {
			resetTab(R.id.a1u);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			mopiSeekBar.setProgress(50);
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "2");
		} else if (currentTab == R.id.a1x) {
			resetTab(R.id.a1x);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "5");
		} else if (currentTab == R.id.a1y) {
			resetTab(R.id.a1y);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "8");
		} else if (currentTab == R.id.a1z) {
			resetTab(R.id.a1z);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			eyesSeekBar.setProgress(20);
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "6");
		} else if (currentTab == R.id.a20) {
			resetTab(R.id.a20);
			tailSeekBar.setProgress(50);
			activity.showInsideBottomBarWithName(R.string.k7);
			showMainTipView = false;
			resetTab(-1);
			EventTracker.logEventWithValue("beauty_cli_cancel", "7");
		} else {
			// Cancelling on the strip drops all confirmed edits. srcBitmap becomes null, so
			// getSrcBitmap falls back to the activity's bitmap, which reset() then reloads through
			// resetTab(-1).
			setSrcBitmap(null);
			reset();
			EventTracker.logEventWithValue("beauty_cli_cancel", "0");
		}
		return showMainTipView;
	}

	/**
	 * Must run after inflation and after the view setters. It wires the eight tab buttons to
	 * onClick and applies the current theme, adding the default-theme colors when
	 * activity.isDefaultTheme() is true.
	 */
	public void init() {
		tabOneKey.setOnClickListener(this);
		tabSmooth.setOnClickListener(this);
		tabWhiten.setOnClickListener(this);
		tabComplexion.setOnClickListener(this);
		tabHairColor.setOnClickListener(this);
		tabBigEyes.setOnClickListener(this);
		tabTaller.setOnClickListener(this);
		tabLip.setOnClickListener(this);

		doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
		if (activity.isDefaultTheme()) {
			doColorUIChange(activity.getPrimaryColor(),
					activity.getEmphasisColor());
		}
	}

	/**
	 * The null check inflates the stub only once. After inflation the stub is replaced in the
	 * hierarchy, so a second lookup by its id would not find it.
	 */
	private void inflateOneKeyPanel() {
		if (oneKeyPanel == null) {
			ViewStub vsOneKey = findViewById(R.id.a22);
			oneKeyPanel = vsOneKey.inflate();
			oneKeySeekButton = oneKeyPanel
					.findViewById(R.id.hs);
			Resources resources = this.getResources();
			// Builds three levels from strings wv, ww and wx. Index 1 is selected initially and
			// maps to percent 50 in getOneKeyBeautyProgress.
			CustomSeekButton.CustomSeekButtonBuilder builder = new CustomSeekButton.CustomSeekButtonBuilder()
					.addItem(resources.getString(R.string.wv))
					.addItem(resources.getString(R.string.ww))
					.addItem(resources.getString(R.string.wx));
			oneKeySeekButton.create(builder);
			oneKeySeekButton.setCurSelectIndex(1, false);
			oneKeySeekButton
					.setSelectedListener(new CustomSeekButton.SelectedListener() {

						@Override
						public boolean onSelected(boolean fromUser, int curSelectIndex) {
							// A user pick while a run is pending returns false and starts nothing.
							// Otherwise the run flags are cleared and the same 200 ms / 400 ms
							// message pair as in applyTabEffect starts a new run. That run reads
							// the newly selected index through getOneKeyBeautyProgress.
							if (fromUser) {
								if (!effectReady)
									return false;
								processedBitmap=null;
								effectReady = false;
								processDone = false;
								animationStarted = false;
								followUpScheduled = false;

								animatorView.setVisibility(View.VISIBLE);

								messageHandler.sendEmptyMessageDelayed(
										MSG_SHOW_ANIMATION, 200);
								messageHandler.sendEmptyMessageDelayed(
										MSG_APPLY_ONEKEY, 400);

								activity.setConfirmEnable(false);
							}
							return true;
						}
					});

			// Panels inflate after init's theme pass, so each one applies the current theme to
			// itself right after inflation.
			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateMopiPanel() {
		if (mopiPanel == null) {
			ViewStub vsMopi = findViewById(R.id.a23);
			mopiPanel = vsMopi.inflate();
			mopiTitle = mopiPanel
					.findViewById(com.google.android.gms.R.id.text1);
			mopiSubtitle = mopiPanel
					.findViewById(com.hp.mss.hpprint.R.id.text2);
			mopiSeekBar = mopiPanel.findViewById(R.id.hg);

			mopiSeekBar
					.setOnSeekBarChangeListener(new BarSeekBarListener() {

						@Override
						public void onProgressChanged(CustomNumSeekBar seekBar,
								int progress, boolean fromUser) {
						}

						@Override
						public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
						}

						// The slider takes effect only on release. The tab is reset, which cancels
						// any pending run, and reopened, which starts a new smoothing run at the
						// slider's value. The empty onProgressChanged means dragging itself starts
						// no runs.
						@Override
						public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
							resetTab(R.id.a1u);
							applyTabEffect(R.id.a1u);
						}
					});

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateWhitenPanel() {
		if (whitenPanel == null) {
			ViewStub vsWhiten = findViewById(R.id.a24);
			whitenPanel = vsWhiten.inflate();
			whitenTitle = whitenPanel
					.findViewById(com.google.android.gms.R.id.text1);
			whitenSubtitle = whitenPanel
					.findViewById(com.hp.mss.hpprint.R.id.text2);
			whitenSeekBar = whitenPanel
					.findViewById(R.id.hg);

			whitenSeekBar
					.setOnSeekBarChangeListener(new BarSeekBarListener() {

						// Whitening reapplies the tone curve and renders on every progress change,
						// so the preview follows the drag.
						@Override
						public void onProgressChanged(CustomNumSeekBar seekBar,
								int progress, boolean fromUser) {
							applyToneCurveProgress(progress);
							imageView.requestRender();
						}

						@Override
						public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
						}
					});

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateComplexionPanel() {
		if (complexionPanel == null) {
			ViewStub vsComplexion = findViewById(R.id.a25);
			complexionPanel = vsComplexion.inflate();
			complexionTitle = complexionPanel
					.findViewById(com.google.android.gms.R.id.text1);
			complexionSubtitle = complexionPanel
					.findViewById(com.hp.mss.hpprint.R.id.text2);
			complexionSeekBar = complexionPanel
					.findViewById(R.id.hg);
			// Only the complexion slider hides its number display.
			complexionSeekBar.setShowText(false);

			complexionSeekBar
					.setOnSeekBarChangeListener(new BarSeekBarListener() {

						@Override
						public void onProgressChanged(CustomNumSeekBar seekBar,
								int progress, boolean fromUser) {
							applyWhiteBalanceProgress(progress);
							imageView.requestRender();
						}

						@Override
						public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
						}
					});

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateHairPanel() {
		if (hairPanel == null) {
			ViewStub vsHair = findViewById(R.id.a26);
			hairPanel = vsHair.inflate();
			hairSizeSeekBar = hairPanel
					.findViewById(R.id.hk);
			hairDrawButton = hairPanel
					.findViewById(R.id.hj);
			hairEraseButton = hairPanel
					.findViewById(R.id.hl);
			hairList = hairPanel.findViewById(R.id.hm);

			// Undo and compare appear only while the hair view reports at least one stroke and the
			// hair tab is current, since those buttons are shared with the lip and big-eyes tabs.
			hairColorView.setStrokenChangeListener(new StrokeChangeListener() {

				@Override
				public void onStrokeChanged(int lineCount) {

					if (currentTab == R.id.a1x) {
						if (lineCount == 0) {
							undoButton.setVisibility(View.GONE);
							compareButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							compareButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// Palette items come from HairColorData. A click selects the item and passes its color
			// to hairColorView.changeColor; options that are not HairColorItem are ignored.
			hairAdapter = new HairColorAdapter(getContext(),
					HairColorData.getItems());
			hairList.setAdapter(hairAdapter);
			hairList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hairAdapter.selectItem(position, view);
					BackgroundOption item = hairAdapter.getOption(position);
					if (item instanceof HairColorItem) {
						int newColor = ((HairColorItem) item).getColor();
						hairColorView.changeColor(newColor);
					}
				}
			});

			hairSizeSeekBar.setProgress(50);
			// hairColorView itself listens to the brush-size slider, so size changes go straight
			// to the editing view.
			hairSizeSeekBar.setOnSeekBarChangeListener(this.hairColorView);
			hairDrawButton.setChecked(true);
			hairDrawButton.setOnClickListener(this);
			hairEraseButton.setOnClickListener(this);

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateLipPanel() {
		if (lipPanel == null) {
			ViewStub vsLip = findViewById(R.id.a27);
			lipPanel = vsLip.inflate();
			lipSizeSeekBar = lipPanel
					.findViewById(R.id.hp);
			lipDrawButton = lipPanel
					.findViewById(R.id.ho);
			lipEraseButton = lipPanel
					.findViewById(R.id.hq);
			lipList = lipPanel.findViewById(R.id.hr);

			// Same rule as the hair stroke listener, scoped to the lip tab.
			lipView.setStrokenChangeListener(new StrokeChangeListener() {

				@Override
				public void onStrokeChanged(int lineCount) {
					if (currentTab == R.id.a1y) {
						if (lineCount == 0) {
							undoButton.setVisibility(View.GONE);
							compareButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							compareButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// The lip palette reuses HairColorAdapter with LipColorData items. Only LipColorItem
			// entries are applied, each passing both its color and its style.
			lipAdapter = new HairColorAdapter(getContext(),
					LipColorData.getItems());
			lipList.setAdapter(lipAdapter);
			lipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					lipAdapter.selectItem(position, view);
					BackgroundOption item = lipAdapter.getOption(position);
					if (item instanceof LipColorItem) {
						LipColorItem lipColorItem = (LipColorItem) item;
						int newColor = lipColorItem.getColor();
						lipView.changeColor(newColor, lipColorItem.getStyle());
					}
				}
			});

			lipSizeSeekBar.setProgress(50);
			lipSizeSeekBar.setOnSeekBarChangeListener(this.lipView);
			lipDrawButton.setChecked(true);
			lipDrawButton.setOnClickListener(this);
			lipEraseButton.setOnClickListener(this);

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	private void inflateEyesPanel() {
		if (eyesPanel == null) {
			ViewStub vsEyes = findViewById(R.id.a28);
			eyesPanel = vsEyes.inflate();
			eyesTitle = eyesPanel
					.findViewById(com.google.android.gms.R.id.text1);
			eyesSubtitle = eyesPanel
					.findViewById(com.hp.mss.hpprint.R.id.text2);
			eyesSeekBar = eyesPanel
					.findViewById(R.id.hg);

			// Both listeners drive the shared undo and compare buttons, one by operation count and
			// the other by the view's no-modification flag. Either one hides the buttons when
			// nothing is changed, but only while the big-eyes tab is current.
			bigEyesView.setOperationListener(new OperationListener() {

				@Override
				public void onOperationChanged(int count) {
					if (currentTab == R.id.a1z) {
						if (count == 0) {
							undoButton.setVisibility(View.GONE);
							compareButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							compareButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			bigEyesView.setStatusListener(new StatusListener() {

				@Override
				public void onStatusChanged(boolean isNoModify) {

					if (currentTab == R.id.a1z) {
						if (isNoModify) {
							undoButton.setVisibility(View.GONE);
							compareButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							compareButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// The slider sets the big-eyes strength. While it is held, the view draws its center
			// circle and a hint toast appears; release turns the circle off.
			eyesSeekBar.setOnSeekBarChangeListener(new BarSeekBarListener() {

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
						boolean fromUser) {
					bigEyesView.setProgress(progress);
				}

				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
					bigEyesView.setDrawCenterCircle(true);
					ToastHelper.getInstance().show(R.string.wq);
				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
					bigEyesView.setDrawCenterCircle(false);
				}
			});
			// Initial strength is 20, the same value onConfirmClick and onCancelClick restore.
			eyesSeekBar.setProgress(20);

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	/**
	 * The tail panel uses its own reset and compare buttons instead of the shared undo and
	 * compare.
	 */
	private void inflateTailPanel() {
		if (tailPanel == null) {
			ViewStub vsTail = findViewById(R.id.a29);
			tailPanel = vsTail.inflate();
			tailShortIcon = tailPanel
					.findViewById(R.id.hu);
			tailHighIcon = tailPanel
					.findViewById(R.id.hv);
			tailResetButton = tailPanel
					.findViewById(R.id.hw);
			tailCompareButton = tailPanel
					.findViewById(R.id.ht);
			tailResetButton.setOnClickListener(this);
			// Hold-to-compare for the tail tab. The slider is disabled while the original is
			// showing, so it cannot change a hidden effect, and is re-enabled on release.
			tailCompareButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (currentTab == R.id.a20) {
							tailView.showOriginalBitmap();
							tailSeekBar.setEnabled(false);
						}
						tailCompareButton
								.setImageResource(R.drawable.image_edit_tail_switch_unenabled);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (currentTab == R.id.a20) {
							tailView.showEffect();
							tailSeekBar.setEnabled(true);
						}
						tailCompareButton
								.setImageResource(R.drawable.image_edit_tail_switch_selector);
					}
					return true;
				}
			});
			tailSeekBar = tailPanel
					.findViewById(R.id.hg);
			tailSeekBar.setOnSeekBarChangeListener(new BarSeekBarListener() {

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
						boolean fromUser) {
					// Only user drags are forwarded. tailView.setProgress returns the value it
					// accepted; when that differs, the slider snaps to it and shows one of two
					// hints, chosen by tailView.isMin(). For example, a drag to 90 that the view
					// accepts as 70 moves the slider back to 70.
					if (fromUser) {
						int curProgress = tailView.setProgress(progress);
						if (curProgress != progress) {
							tailSeekBar.setProgress(curProgress);
							if (tailView.isMin()) {
								HintToastHelper.getInstance().show(R.string.x0);
							} else {
								HintToastHelper.getInstance().show(R.string.wz);
							}
						}
						if (tailView.isChanged()) {
							tailResetButton.setEnabled(true);
							tailCompareButton.setEnabled(true);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
				}
			});
			// Progress changes that start in tailView are mirrored on the slider. The fromUser
			// check above keeps them from being sent back, as long as the slider reports such
			// calls as not coming from the user.
			tailView.setProgressListener(new TailImageView.ProgressListener() {

				@Override
				public void onProgressChanged(int progress) {
					tailSeekBar.setProgress(progress);
				}
			});

			doThemeChanged(activity.getPrimaryColor(),
					activity.getEmphasisColor());
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		}
	}

	/**
	 * Starts a background run over getSrcBitmap(). The progress value is read at start, not when
	 * the task runs: either the one-key level percent or the smoothing slider's value.
	 */
	private void startOneKeyProcessing(final boolean isOneKey) {

		// 先在一个线程进行处理
		processTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return processBitmap(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onBitmapReady((Bitmap) result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Bitmap processBitmap(Object... params) {

				Bitmap bitmapResult = null;
				try {
					Bitmap source = (Bitmap) params[0];
					// Progress is scaled by 20/100: progress 50 gives (int)(0.5 × 20) = 10,
					// one-key level 75 gives 15, and level 20 gives 4. A null or recycled source
					// yields null.
					int progress = (Integer) params[1];
					if (source != null && !source.isRecycled()) {
						int mopiValue = (int) (progress / 100.0f * 20.0f);
						bitmapResult = BeautyProcessor.smoothSkin(source,
								mopiValue);
					}

				} catch (OutOfMemoryError e) {
					bitmapResult = null;
					System.gc(); /* 垃圾收集 */
				}

				return bitmapResult;
			}

			protected void onBitmapReady(Bitmap result) {
				super.onPostExecute(result);
				// A result arriving while the bar is not visible is dropped and no APPLY_DONE is
				// posted. Otherwise the bitmap is stored and, on the one-key path, the filter
				// parameters are set. APPLY_DONE is posted 100 ms later if the animation already
				// started; if not, MSG_SHOW_ANIMATION posts it.
				if (getVisibility() == View.VISIBLE) {

					processedBitmap = result;
					processDone = true;
					if (isOneKey) {
						applyOneKeyBeauty();
					}

					if (!followUpScheduled && animationStarted) {
						followUpScheduled = true;
						messageHandler.sendEmptyMessageDelayed(MSG_APPLY_DONE,
								100);
					}
				}
			}

		}.execute(getSrcBitmap(),
				isOneKey ? getOneKeyBeautyProgress() : mopiSeekBar
						.getProgress());

	}

	/**
	 * The host passes touch events on the image here. On the four GPU tabs, a press shows
	 * coverView with the source, and release or cancel hides it again.
	 */
	public void dealOnTouch(View v, MotionEvent event) {

		if (currentTab == R.id.a1t || currentTab == R.id.a1u
				|| currentTab == R.id.a1v || currentTab == R.id.a1w) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				coverView.setVisibility(View.VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				coverView.setVisibility(View.GONE);
			}
		}
	}

	public Bitmap getCurrentBitmap() {
		// Only a confirmed session exposes a bitmap; before any confirm the caller receives null.
		return confirmed ? imageView.getCurrentBitmap() : null;
	}

	public Bitmap getSrcBitmap() {
		// Confirmed edits take precedence over the activity's bitmap, and every tab starts from
		// the value returned here.
		return srcBitmap != null ? srcBitmap : activity.getSrcBitmap();
	}

	public void setSrcBitmap(Bitmap bitmap) {
		// A size change from the previous working bitmap makes the activity resize the GPU view;
		// for example, going from 1080×1440 to 720×960 passes {720, 960}. If either bitmap is null
		// the check is skipped.
		if (bitmap != null && srcBitmap != null) {
			if (srcBitmap.getHeight() != bitmap.getHeight()
					|| srcBitmap.getWidth() != bitmap.getWidth()) {
				activity.resetGPUImageView(new int[] { bitmap.getWidth(),
						bitmap.getHeight() });
			}
		}
		srcBitmap = bitmap;
		// A null argument leaves imageView's current image in place; only a real bitmap replaces
		// the GPU image.
		if (srcBitmap != null) {
			imageView.getGPUImage().deleteImage();
			imageView.setImage(srcBitmap);
		}
	}

	@Override
	public void doColorUIChange(int primaryColor, int emphasisColor) {

		// Colors go only to panels already inflated; the rest receive them from their inflate
		// method.
		if (oneKeyPanel != null) {
			oneKeySeekButton.doColorUIChange(primaryColor, emphasisColor);
		}
		if (whitenPanel != null) {
			whitenSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (complexionPanel != null) {
			complexionSeekBar.setDefaultColorStyle(emphasisColor);
		}

		if (tailPanel != null) {
			tailSeekBar.setDefaultColorStyle(emphasisColor);
		}

		if (mopiPanel != null) {
			mopiSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (eyesPanel != null) {
			eyesSeekBar.setDefaultColorStyle(emphasisColor);
		}

		if (hairPanel != null) {
			hairDrawButton.doColorUIChangeWithoutBg(primaryColor,
					emphasisColor);
			hairEraseButton.doColorUIChangeWithoutBg(primaryColor,
					emphasisColor);
			hairAdapter.doColorUIChange(primaryColor, emphasisColor);
		}

		if (lipPanel != null) {
			lipDrawButton.doColorUIChangeWithoutBg(primaryColor,
					emphasisColor);
			lipEraseButton.doColorUIChangeWithoutBg(primaryColor,
					emphasisColor);
			lipAdapter.doColorUIChange(primaryColor, emphasisColor);
		}
	}

	/**
	 * Rethemes the tab strip and every inflated panel. secondaryTextColor is the text color shared
	 * by panel titles and tab labels.
	 */
	public void doThemeChanged(int primaryColor, int emphasisColor) {
		int secondaryTextColor = activity
				.getThemeColor(R.color.image_edit_sencond_text_color);

		tabScrollView.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		if (oneKeyPanel != null) {
			oneKeyPanel.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

			oneKeySeekButton.doThemeChanged(primaryColor, emphasisColor);
		}

		if (mopiPanel != null) {

			mopiPanel.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			mopiTitle.setTextColor(secondaryTextColor);
			mopiSubtitle.setTextColor(secondaryTextColor);
			mopiSeekBar.setNumBgTumb(activity
					.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			mopiSeekBar.setTouchTumb(activity
					.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			mopiSeekBar
					.setProgressTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			mopiSeekBar
					.setProgressBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			mopiSeekBar.setTextColor(activity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}
		if (whitenPanel != null) {

			whitenPanel
					.setBackgroundDrawable(activity.getThemeDrawable(
							R.drawable.image_edit_sencond_bg,
							R.drawable.main_bg_color));
			whitenTitle.setTextColor(secondaryTextColor);
			whitenSubtitle.setTextColor(secondaryTextColor);
			whitenSeekBar
					.setNumBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			whitenSeekBar
					.setTouchTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			whitenSeekBar
					.setProgressTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			whitenSeekBar
					.setProgressBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			whitenSeekBar.setTextColor(activity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}
		if (complexionPanel != null) {

			complexionPanel.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			complexionTitle.setTextColor(secondaryTextColor);
			complexionSubtitle.setTextColor(secondaryTextColor);
			complexionSeekBar
					.setNumBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			complexionSeekBar
					.setTouchTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			complexionSeekBar
					.setProgressTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			complexionSeekBar
					.setProgressBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			complexionSeekBar.setTextColor(activity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (hairPanel != null) {

			hairList.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			hairAdapter.doThemeChanged(primaryColor, emphasisColor);
			hairDrawButton.setThemeImageDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen),
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
			hairDrawButton
					.setThemeBackgroundDrawable(
							activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg),
							activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
			hairEraseButton.setThemeImageDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser),
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
			hairEraseButton
					.setThemeBackgroundDrawable(
							activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg),
							activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
		}

		if (lipPanel != null) {
			lipList.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			lipAdapter.doThemeChanged(primaryColor, emphasisColor);
			lipDrawButton.setThemeImageDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen),
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_pen_selected));
			lipDrawButton.setThemeBackgroundDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg),
					activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
			lipEraseButton.setThemeImageDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser),
					activity.getThemeDrawable(R.drawable.image_edit_tool_doodle_earser_selected));
			lipEraseButton.setThemeBackgroundDrawable(
					activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg),
					activity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_switch_bg_selected));
		}

		if (eyesPanel != null) {
			eyesPanel.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

			eyesTitle.setTextColor(secondaryTextColor);
			eyesSubtitle.setTextColor(secondaryTextColor);
			eyesSeekBar
					.setNumBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			eyesSeekBar
					.setTouchTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			eyesSeekBar
					.setProgressTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			eyesSeekBar
					.setProgressBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			eyesSeekBar.setTextColor(activity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (tailPanel != null) {
			tailPanel.setBackgroundDrawable(activity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

			tailShortIcon.setImageDrawable(activity
					.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_short));
			tailHighIcon.setImageDrawable(activity
					.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_high));
			tailSeekBar
					.setNumBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			tailSeekBar
					.setTouchTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			tailSeekBar
					.setProgressTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			tailSeekBar
					.setProgressBgTumb(activity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			tailSeekBar.setTextColor(activity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		// Tab labels, icons and backgrounds are restyled on every call, whether or not any panels
		// exist.
		tabOneKey.setTextColor(secondaryTextColor, 0);
		tabHairColor.setTextColor(secondaryTextColor, 0);
		tabSmooth.setTextColor(secondaryTextColor, 0);
		tabWhiten.setTextColor(secondaryTextColor, 0);
		tabComplexion.setTextColor(secondaryTextColor, 0);
		tabBigEyes.setTextColor(secondaryTextColor, 0);
		tabTaller.setTextColor(secondaryTextColor, 0);
		tabLip.setTextColor(secondaryTextColor, 0);

		tabOneKey.setThemeImageRes(R.drawable.image_edit_tool_beauty_onekey,
				-1);
		tabOneKey
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabHairColor.setThemeImageRes(R.drawable.image_edit_tool_beauty_hair,
				-1);
		tabHairColor
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabSmooth.setThemeImageRes(R.drawable.image_edit_tool_beauty_mopi, -1);
		tabSmooth
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabWhiten.setThemeImageRes(
				R.drawable.image_edit_tool_beauty_whitening, -1);
		tabWhiten
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabComplexion.setThemeImageRes(
				R.drawable.image_edit_tool_beauty_complexion, -1);
		tabComplexion
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabBigEyes.setThemeImageRes(R.drawable.image_edit_tool_beauty_eyes, -1);
		tabBigEyes
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabTaller.setThemeImageRes(R.drawable.image_edit_tool_beauty_tail, -1);
		tabTaller
				.setBackgroundDrawable(activity
						.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
		tabLip.setThemeImageRes(R.drawable.image_edit_tool_beauty_lip, -1);
		tabLip.setBackgroundDrawable(activity
				.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
	}

	public void switchToOneKeyBeauty() {
		// Each switch method goes through performClick so the same onClick sequence runs.
		// performClick reaches onClick only after init() has registered the listener.
		tabOneKey.performClick();
	}

	public void switchToHairColor() {
		tabHairColor.performClick();
	}

	public void switchToSmooth() {
		tabSmooth.performClick();
	}

	public void switchToSkinTone() {
		tabComplexion.performClick();
	}

	public void switchToBrighten() {
		tabWhiten.performClick();
	}

	public void switchToBigEyes() {
		tabBigEyes.performClick();
	}

	public void switchToTaller() {
		tabTaller.performClick();
	}

	public void switchToLip() {
		tabLip.performClick();
	}

	private void applyToneCurveProgress(int percent) {
		// Hands a slider percent to the adjuster of the matching filter; the caller requests the
		// render.
		toneCurveAdjuster.adjustToneCurve(percent);
	}

	private void applyWhiteBalanceProgress(int percent) {
		whiteBalanceAdjuster.adjustWhiteBalance(percent);
	}

	private void applyOneKeyBeauty() {
		// One-key applies the same percent to both the white-balance and tone-curve parts of
		// oneKeyFilter.
		int percent = getOneKeyBeautyProgress();
		oneKeyAdjuster.adjustWhiteBalance(percent);
		oneKeyAdjuster.adjustToneCurve(percent);
	}

	private int getOneKeyBeautyProgress() {
		// Maps the selector index to a percent: 0 → 20, 1 → 50, 2 → 75; any other index keeps the
		// default 50.
		int percent = 50;
		if (oneKeySeekButton.getCurSelectIndex() == 0) {
			percent = 20;
		} else if (oneKeySeekButton.getCurSelectIndex() == 1) {
			percent = 50;
		} else if (oneKeySeekButton.getCurSelectIndex() == 2) {
			percent = 75;
		}
		return percent;
	}

}
