/*
 * Builds and runs the app's home screen. It inflates a layout, binds the entry buttons, themes
 * them, and swaps the store and community icons for downloaded thumbnails while a badge flag is
 * set. It routes taps to other screens, drives a periodic spin of a promo icon through delayed
 * handler messages, and hosts a scrolling banner. The host must call setActivity before
 * onCreateView, which creates every view and the banner that the later lifecycle callbacks use.
 * onStart refreshes the thumbnails and spinner state, onResume arms the spin timer, and onStop
 * cancels it; the handler's message 6 and the resumed flag tie these together.
 */
package com.talsabex.camera.camera.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.friend.tool.Toolbox;
import com.game.center.AppLovin;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.activity.SettingActivity;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.background.pro.EventTracker;
import com.talsabex.camera.extra.util.BadgeState;
import com.talsabex.camera.gallery.common.GalleryActivity;
import com.talsabex.camera.image.collage.view.ShapeImageView;
import com.talsabex.camera.mainbanner.MainBanner;
import com.talsabex.camera.mainbanner.BannerSizing;
import com.talsabex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.talsabex.camera.store.util.StoreNavigator;
import com.talsabex.camera.ui.TipCoverView;
import com.talsabex.camera.ui.TipVisibilityListener;
import com.talsabex.camera.utils.DensityUtils;
import com.talsabex.camera.utils.ViewBounds;
import com.talsabex.camera.utils.ImageLoader;
import com.talsabex.camera.utils.PrefUtils;
import com.talsabex.camera.utils.FeatureFlags;
import com.talsabex.camera.vip.VipMainActivity;
import com.talsabex.camera.membership.VipManager;
import com.talsabex.camera.image.filter.FilterPresets;
import com.talsabex.camera.dialog.ExitDialogs;
import com.talsabex.camera.theme.ThemeManager;
import com.talsabex.camera.utils.ImagePicker;
import com.talsabex.camera.log.DebugLog;

import java.lang.ref.WeakReference;

public class HomePageFragment extends BaseFragment {
    /**
     * Log tag, used only when DebugLog is enabled in initBanner.
     */
    private static final String TAG = HomePageFragment.class.getSimpleName();
    /**
     * Created once in the constructor and reused; all spinner timing goes through its message 6.
     */
    private Handler handler;
    private MainBanner banner;
    private ImageView collageIcon;
    private TextView collageLabel;
    /**
     * Set at the end of onActivityCreated; onShow logs its entrance event only once this is true,
     * so a show before the views are themed is not counted.
     */
    private boolean created;
    private ImageView communityIcon;
    private TextView communityLabel;
    private ShapeImageView communityThumb;
    private ImageView communityThumbBorder;
    private ImageView editIcon;
    private TextView editLabel;
    private ImageView galleryIcon;
    private TextView galleryLabel;
    private boolean pendingShow;
    private ImageView pipIcon;
    private TextView pipLabel;
    private ImageView promoIcon;
    /**
     * Set true in onResume and never reset in this class, so after a stop and restart it stays
     * true from the earlier resume.
     */
    private boolean resumed;
    private RelativeLayout rootLayout;
    /**
     * Built lazily the first time the spin icon is visible while resumed; it stays null while the
     * icon is hidden, which keeps startSpinner from running any animation.
     */
    private ObjectAnimator spinAnimator;
    private ImageView spinIcon;
    private ImageView storeIcon;
    private TextView storeLabel;
    private ShapeImageView storeThumb;
    private ImageView storeThumbBorder;
    private TipCoverView tipCover;
    private View touchOverlay;
    /**
     * Added to rootLayout on demand by updateVipBadge and then only shown or hidden, so at most
     * one instance exists.
     */
    private ImageView vipBadge;
    private ImageView vipIcon;
    private TextView vipLabel;
    private View bannerContainer;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView settingButton;
    private ImageView cameraButton;
    private View storeButton;
    private View galleryButton;
    private View collageButton;
    private View editButton;
    private View communityButton;
    private View pipButton;
    private View vipButton;
    /**
     * Supplied by setActivity rather than getActivity(); onCreateView, the image loads, the banner
     * and the dialogs all read it, so it must be set before the view is created.
     */
    private Activity activity;

    /**
     * Static nested class holding only a weak reference, so delayed spin messages waiting in the
     * queue do not keep a destroyed fragment reachable.
     */
    private static class UIHandler extends Handler {

        private final WeakReference<HomePageFragment> fragmentRef;

        public UIHandler(HomePageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage-collected; the message is then dropped
            // silently.
            HomePageFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // message 6 drives the spinning promo icon
                    case 6:
                        fragment.onSpinnerTick();
                        break;
                }
            }
        }
    }

    /**
     * Runs at construction, before any view exists.
     */
    public HomePageFragment() {
        pendingShow = false;
        resumed = false;
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // every spin tick runs on that thread.
        handler = new UIHandler(this);
    }

    /**
     * Must be called before onCreateView, which dereferences this activity on its first line to
     * read the display metrics.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the physical display density, for example 1.5 on an hdpi screen or 2.0 on xhdpi,
        // to choose label text sizes.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.eh, container, false);
        titleText = rootLayout.findViewById(R.id.xs);
        subtitleText = rootLayout.findViewById(R.id.xt);
        settingButton = rootLayout.findViewById(R.id.xw);
        cameraButton = rootLayout.findViewById(R.id.xx);
        storeButton = rootLayout.findViewById(R.id.xy);
        collageButton = rootLayout.findViewById(R.id.y9);
        editButton = rootLayout.findViewById(R.id.yb);
        communityButton = rootLayout.findViewById(R.id.yh);
        storeIcon = rootLayout.findViewById(R.id.xz);
        storeLabel = rootLayout.findViewById(R.id.y2);
        storeThumb = rootLayout.findViewById(R.id.y0);
        // Both thumbnails get the same shape resource, so store and community badge images are
        // drawn with a matching outline.
        storeThumb.setShapeResouce(R.drawable.store_shape_image);
        storeThumbBorder = rootLayout.findViewById(R.id.y1);
        vipIcon = rootLayout.findViewById(R.id.y4);
        vipLabel = rootLayout.findViewById(R.id.y5);
        galleryIcon = rootLayout.findViewById(R.id.y7);
        galleryLabel = rootLayout.findViewById(R.id.y8);
        collageIcon = rootLayout.findViewById(R.id.y_);
        collageLabel = rootLayout.findViewById(R.id.ya);
        editIcon = rootLayout.findViewById(R.id.yc);
        editLabel = rootLayout.findViewById(R.id.yd);
        communityIcon = rootLayout.findViewById(R.id.yi);
        communityThumb = rootLayout.findViewById(R.id.yj);
        communityThumb.setShapeResouce(R.drawable.store_shape_image);
        communityLabel = rootLayout.findViewById(R.id.yl);
        pipIcon = rootLayout.findViewById(R.id.yf);
        pipLabel = rootLayout.findViewById(R.id.yg);
        communityThumbBorder = rootLayout.findViewById(R.id.yk);
        spinIcon = rootLayout.findViewById(R.id.xv);
        promoIcon = rootLayout.findViewById(R.id.xu);
        vipButton = rootLayout.findViewById(R.id.y3);
        galleryButton = rootLayout.findViewById(R.id.y6);
        pipButton = rootLayout.findViewById(R.id.ye);



        // Each branch hides the VIP button and shows the gallery button; updateVipBadge checks
        // that visibility later.
        if (FeatureFlags.isFeatureEnabled()) {
            vipButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.VISIBLE);
        }

        // The shown flag is stored before the overlay appears, so the hint appears at most once
        // even if the user never touches it.
        if (!PrefUtils.isTipShown() && PrefUtils.isTipEnabled()) {
            PrefUtils.setTipShown(true);
            showTouchOverlay(rootLayout);
        }
        // Label sizes must be set after every label has been looked up above.
        applyTextSize(density);
        bannerContainer = rootLayout.findViewById(R.id.yp);
        // These params are LinearLayout ones, so the container's parent is expected to be a
        // LinearLayout.
        bannerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BannerSizing.height()));
        // Must follow the bannerContainer lookup; onStart, onStop and onDestroy all call into the
        // banner this creates, so they rely on onCreateView having run.
        initBanner();
        return rootLayout;
    }


    /**
     * At density 1.5 or lower, for example 1.5, all seven labels become 10sp; at 2.0 the sizes
     * from the layout stay as they are. setTextSize(float) takes scaled pixels.
     */
    private void applyTextSize(float density) {
        if (density <= 1.5f) {
            storeLabel.setTextSize(10.0f);
            vipLabel.setTextSize(10.0f);
            galleryLabel.setTextSize(10.0f);
            collageLabel.setTextSize(10.0f);
            editLabel.setTextSize(10.0f);
            communityLabel.setTextSize(10.0f);
            pipLabel.setTextSize(10.0f);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Themes the views bound in onCreateView, so it cannot run before the view exists.
        applyTheme();
        created = true;
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        // Posting defers the badge check to a later message on the view's queue, giving layout a
        // chance to run before updateVipBadge measures the VIP button's bounds.
        vipButton.post(new Runnable() {
            @Override
            public void run() {
                updateVipBadge();
            }
        });
        refreshStoreThumb();
        refreshCommunityThumb();
        // Paired with stopBanner in onStop and doOnDestroy in onDestroy.
        banner.startBanner();
        // Runs before onResume on a fresh start, when resumed is still false, so it does not arm
        // the timer then; onResume does that.
        updateSpinnerState();
    }

    /**
     * Does nothing before onCreateView has bound the icon. On success the default icon is hidden
     * and the thumbnail gets its border; on failure the default store icon returns and the
     * thumbnail views are hidden. The type argument is not read.
     */
    public void loadStoreThumb(int type, String url) {
        if (storeIcon != null) {
            ImageLoader.load(activity, url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeThumb.setImageBitmap(bitmap);
                    ImageLoader.applyBorder(storeThumb, storeThumbBorder);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeThumb.setVisibility(View.GONE);
                    storeThumbBorder.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same success and failure handling as loadStoreThumb, but uses the shaped loader. On success
     * the thumbnail shows the bitmap returned by AppLovin.getBitmap for the thumb's context, not
     * the callback's bitmap.
     */
    public void loadCommunityThumb(String url) {
        if (communityIcon != null) {
            ImageLoader.loadShaped(activity, url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    communityIcon.setVisibility(View.GONE);
                    communityThumb.setImageBitmap(AppLovin.getBitmap(communityThumb.getContext()));
                    ImageLoader.applyBorder(communityThumb, communityThumbBorder);
                }

                @Override
                public void onFailed() {
                    communityIcon.setImageDrawable(loadDrawable(R.drawable.homepage_community));
                    communityIcon.setVisibility(View.VISIBLE);
                    communityThumb.setVisibility(View.GONE);
                    communityThumbBorder.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Chooses between the badge image and the default icon from BadgeState alone. With no badge it
     * resets the views at once; otherwise the result waits for the load callback.
     */
    public void refreshStoreThumb() {
        if (BadgeState.hasStoreBadge()) {
            ImageLoader.load(activity, BadgeState.storeBadgeUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeThumb.setImageBitmap(bitmap);
                    ImageLoader.applyBorder(storeThumb, storeThumbBorder);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeThumb.setVisibility(View.GONE);
                    storeThumbBorder.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeThumb.setVisibility(View.GONE);
            storeThumbBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the badge only when all three checks pass: VIP status, the ad switch, and a VIP button
     * that is VISIBLE (0). The first pass builds the view, later passes only toggle visibility,
     * and any failing check hides an existing badge (8 is GONE).
     */
    public void updateVipBadge() {
        if (VipManager.getInstance().isVip() && AdSwitch.isEnabled() && vipButton.getVisibility() == 0) {
            if (vipBadge == null) {
                vipBadge = new ImageView(rootLayout.getContext());
                vipBadge.setImageResource(R.drawable.svip_state_sale);
                // Square badge, 53dp a side, converted to pixels for the layout params.
                int vipBadgeSize = DensityUtils.dpToPx(activity, 53.0f);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vipBadgeSize, vipBadgeSize);
                RectF vipPos = ViewBounds.rectOf(vipButton);
                RectF rootLayoutPos = ViewBounds.rectOf(rootLayout);
                // Centers the badge on the button's top edge and moves it 2dp down. Example: top
                // 400, size 106, 2dp as 4 gives (int)(400.5 - 53 + 4) = 351. The half size uses
                // integer division, so a size of 105 subtracts 52.
                layoutParams.topMargin = (int) ((((vipPos.top + 0.5f) - ((float) (vipBadgeSize / 2))) + ((float) DensityUtils.dpToPx(activity, 2.0f))));
                // Distance from the button's right edge to the root's right edge, plus 12dp.
                // Example: root right 1080, button right 1040, 12dp as 24 gives (int)(40.5 + 24) =
                // 64.
                layoutParams.rightMargin = (int) (((rootLayoutPos.right - vipPos.right) + 0.5f) + ((float) DensityUtils.dpToPx(activity, 12.0f)));
                // RelativeLayout rules 10 and 11 are ALIGN_PARENT_TOP and ALIGN_PARENT_RIGHT, and
                // -1 is TRUE, so the two margins above are measured from the root's top and right
                // edges.
                layoutParams.addRule(10, -1);
                layoutParams.addRule(11, -1);
                // Inserted one below the top of the child order, so the root's last child stays
                // drawn above the badge.
                rootLayout.addView(vipBadge, rootLayout.getChildCount() - 1, layoutParams);
            } else {
                vipBadge.setVisibility(View.VISIBLE);
            }
        } else if (vipBadge != null) {
            vipBadge.setVisibility(8);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        resumed = true;
        // First resume with a visible spin icon builds the animator. Later resumes only re-arm the
        // timer. Either way the first spin starts 2000 ms after resuming.
        if (spinAnimator == null && spinIcon.getVisibility() == View.VISIBLE) {
            int spinSize = getResources().getDimensionPixelSize(R.dimen.hc);
            // The pivot is half the icon's dimension, so a 48px icon rotates about (24, 24), its
            // center.
            spinIcon.setPivotX(spinSize / 2.0f);
            spinIcon.setPivotY(spinSize / 2.0f);
            // Turns 1800 degrees, five full turns, in 2000 ms; since 1800 is a multiple of 360 the
            // icon ends at the angle it started from.
            spinAnimator = ObjectAnimator.ofFloat(spinIcon, "rotation", 0.0f, 1800.0f).setDuration(2000);
            spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Clearing pending ticks before sending keeps at most one message 6 queued, so
            // repeated resumes do not stack parallel spin chains.
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 2000);
        } else if (spinIcon.getVisibility() == View.VISIBLE) {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 2000);
        }
    }

    @Override
    public synchronized void onStop() {
        super.onStop();
        banner.stopBanner();
        if (spinIcon != null) {
            spinIcon.clearAnimation();
        }
        if (spinAnimator != null) {
            // end() jumps the animator to its final 1800 degrees, which looks the same as the
            // starting angle.
            spinAnimator.end();
        }
        // Cancels the queued tick so no spin starts while the fragment is stopped.
        handler.removeMessages(6);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Clears the image loader's cache when the fragment is destroyed.
        ImageLoader.clearCache();
        banner.doOnDestroy();
    }

    @Override
    public synchronized void onShow() {
        // When isBlocked() is true the whole show step, including the base class call, is skipped.
        if (!isBlocked()) {
            super.onShow();
            if (created) {
                EventTracker.logEvent("home_entrance");
            }
        }
    }


    /**
     * Dispatches on the view id. Most branches log an analytics event, then open a screen or
     * picker through getActivity().
     */
    @Override
    public void clickedButton(View view) {
        int id = view.getId();
        if (id == R.id.xw) {
            EventTracker.logEvent("home_cli_setting");
            getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.xy) {
            // A badged store entry opens on the badge's type, and type 1 also resets the filter
            // presets. The badge is cleared before navigating, and the default icon is restored at
            // once so the thumbnail is gone when the user returns.
            if (BadgeState.hasStoreBadge()) {
                int type = BadgeState.storeBadgeType();
                if (type == 1) {
                    FilterPresets.reset();
                }
                BadgeState.setStoreBadge(false);
                StoreNavigator.open(getActivity(), 1006, type, StoreNavigator.Entrance.HOME);
                storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
                storeIcon.setVisibility(View.VISIBLE);
                storeThumb.setVisibility(View.GONE);
                storeThumbBorder.setVisibility(View.GONE);
            } else {
                // With no badge the store always opens on type 1.
                StoreNavigator.open(getActivity(), 1006, 1, StoreNavigator.Entrance.HOME);
            }
            EventTracker.logEvent("home_cli_store");
            EventTracker.logEventWithValue("click_fstore", "-1", 6);
        } else if (id == R.id.y3) {
            EventTracker.logEvent("home_cli_vip");
            EventTracker.logClick("vip_click_menu");
            VipMainActivity.startVipAcitivity(getActivity(), true, 10);
        } else if (id == R.id.y9) {
            EventTracker.logEvent("home_cli_collage");
            ImagePicker.pickForCollage(getActivity());
        } else if (id == R.id.yb) {
            EventTracker.logEvent("home_cli_edit");
            ImagePicker.pickForEdit(getActivity());
        } else if (id == R.id.yh) {
            // The community badge is cleared and the default icon restored before the show call.
            communityIcon.setImageDrawable(loadDrawable(R.drawable.homepage_community));
            communityThumbBorder.setVisibility(View.GONE);
            communityIcon.setVisibility(View.VISIBLE);
            communityThumb.setVisibility(View.GONE);
            BadgeState.setCommunityBadge(false);
            AppLovin.show(activity.getApplicationContext(), activity);
        } else if (id == R.id.y6) {
            EventTracker.logEvent("home_cli_gallery");
            getActivity().startActivity(new Intent(getActivity(), GalleryActivity.class));
        } else if (id == R.id.ye) {
            // Unlike the other entries, this uses the fragment's own startActivity and logs no
            // event.
            startActivity(new Intent(getActivity(), PipRealTimeCameraActivity.class));
        } else if (id == R.id.xu) {
            Toolbox.jump2ColorPopClick(activity);
            Toolbox.jump2GP(activity);
        }
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Returning false lets the activity handle the key as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The tip cover takes priority: the first back press only dismisses it and marks the guide
        // as no longer needed.
        if (tipCover != null && tipCover.getVisibility() == View.VISIBLE) {
            PrefUtils.setGuideNeeded(false);
            tipCover.setVisibility(View.GONE);
            return true;
        } else if (ExitDialogs.isDisplayed() || !ExitDialogs.shouldShow(activity)) {
            return false;
        } else {
            ExitDialogs.show(activity);
            return true;
        }
    }

    /**
     * Does nothing unless the guide preference is still set. Needs getView() to be non-null, so it
     * must run after onCreateView.
     */
    public void showGuide() {
        if (PrefUtils.isGuideNeeded()) {
            if (tipCover == null) {
                // A ViewStub removes itself from the layout once inflated, so the inflated cover
                // is cached here and the stub is looked up only on first use.
                tipCover = (TipCoverView) ((ViewStub) getView().findViewById(R.id.ym)).inflate();
                tipCover.setVisibleListener(new TipVisibilityListener() {
                    @Override
                    public void onShown() {
                    }

                    // Dismissing the guide restores the default store icon if a badge is showing,
                    // opens the store on type 1 from the guide entrance, and clears the guide flag
                    // so it is not shown again.
                    @Override
                    public void onDismissed() {
                        if (BadgeState.hasStoreBadge()) {
                            storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
                            storeIcon.setVisibility(View.VISIBLE);
                            storeThumb.setVisibility(View.GONE);
                            storeThumbBorder.setVisibility(View.GONE);
                        }
                        StoreNavigator.open(getActivity(), 1006, 1, StoreNavigator.Entrance.HOME_GUIDE);
                        PrefUtils.setGuideNeeded(false);
                    }
                });
            }
            Resources res = getResources();
            Drawable arrow = res.getDrawable(R.drawable.homepage_guide_image);
            int arrowOffset = res.getDimensionPixelSize(R.dimen.g5);
            // The store button's bounds become a transparent cut-out in the overlay, with the
            // arrow and text placed relative to its bottom edge.
            RectF pos = ViewBounds.rectOf(storeButton);
            // Example: store bottom 600 and offset 20 give an arrow top of 580.
            float arrowTop = pos.bottom - arrowOffset;
            tipCover.setTransparentRect(pos);
            tipCover.setBgColor(getResources().getColor(R.color.homepage_guide_overlayout));
            // The text sits above the arrow with a gap: arrow top 580, arrow height 120 and gap 16
            // give a text position of 444.
            tipCover.setText(R.string.jv, -1.0f, arrowTop - arrow.getIntrinsicHeight() - res.getDimensionPixelSize(R.dimen.g6));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;
            // Densities above 1.5, or a non-positive reading, use one horizontal arrow offset;
            // densities in (0, 1.5], such as 1.5, use the other.
            if (density <= 0.0f || density > 1.5f) {
                tipCover.setDrawable(arrow, res.getDimensionPixelSize(R.dimen.g3), arrowTop);
            } else {
                tipCover.setDrawable(arrow, res.getDimensionPixelSize(R.dimen.g4), arrowTop);
            }
            tipCover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if (ThemeManager.getInstance().isDarkTheme()) {
            rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            rootLayout.setBackgroundDrawable(loadDrawable(R.drawable.homepage_bg));
        }
        titleText.setTextColor(selectColor(R.color.homepage_title_color, R.color.default_color));
        // Fake bold draws the title bolder without needing a bold typeface.
        titleText.getPaint().setFakeBoldText(true);
        subtitleText.setTextColor(selectColor(R.color.homepage_sub_title_color, R.color.default_color));
        settingButton.setImageDrawable(loadDrawable(R.drawable.homepage_setting_selector));
        cameraButton.setImageDrawable(loadDrawable(R.drawable.homepage_camera_selector));
        storeButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_store_background_selector, R.drawable.homepage_item_background_selector));
        collageButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_collage_background_selector, R.drawable.homepage_item_background_selector));
        editButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_edit_background_selector, R.drawable.homepage_item_background_selector));
        communityButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_facebook_background_selector, R.drawable.homepage_item_background_selector));
        vipButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_vip_background_selector, R.drawable.homepage_item_background_selector));
        galleryButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_gallery_background_selector, R.drawable.homepage_item_background_selector));
        pipButton.setBackgroundDrawable(selectDrawable(R.drawable.homepage_gosms_background_selector, R.drawable.homepage_item_background_selector));


        pipLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        // Same decision as refreshStoreThumb: the badge image when a store badge is set, otherwise
        // the default store icon.
        if (BadgeState.hasStoreBadge()) {
            ImageLoader.load(activity, BadgeState.storeBadgeUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    storeIcon.setVisibility(View.GONE);
                    storeThumb.setImageBitmap(bitmap);
                    ImageLoader.applyBorder(storeThumb, storeThumbBorder);
                }

                @Override
                public void onFailed() {
                    storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
                    storeIcon.setVisibility(View.VISIBLE);
                    storeThumb.setVisibility(View.GONE);
                    storeThumbBorder.setVisibility(View.GONE);
                }
            });
        } else {
            storeIcon.setImageDrawable(loadDrawable(R.drawable.homepage_store));
            storeIcon.setVisibility(View.VISIBLE);
            storeThumb.setVisibility(View.GONE);
            storeThumbBorder.setVisibility(View.GONE);
        }
        refreshCommunityThumb();
        storeLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        vipIcon.setImageDrawable(loadDrawable(R.drawable.homepage_vip));
        vipLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        galleryIcon.setImageDrawable(loadDrawable(R.drawable.homepage_gallery));
        galleryLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        collageIcon.setImageDrawable(loadDrawable(R.drawable.homepage_collage));
        collageLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        editIcon.setImageDrawable(loadDrawable(R.drawable.homepage_edit));
        editLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        // Sets only the image, so the visibility chosen by refreshCommunityThumb above is kept.
        communityIcon.setImageDrawable(loadDrawable(R.drawable.homepage_community));
        communityLabel.setTextColor(loadColor(R.color.homepage_item_text_color));
        pipIcon.setImageDrawable(loadDrawable(R.drawable.home_page_icon_pip));
    }

    /**
     * The community counterpart of refreshStoreThumb: it loads the badge URL through the shaped
     * loader when a community badge is set, otherwise it shows the default icon.
     */
    public void refreshCommunityThumb() {
        if (BadgeState.hasCommunityBadge()) {
            ImageLoader.loadShaped(activity, BadgeState.communityBadgeUrl(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    communityIcon.setVisibility(View.GONE);
                    communityThumb.setImageBitmap(AppLovin.getBitmap(communityThumb.getContext()));
                    ImageLoader.applyBorder(communityThumb, communityThumbBorder);
                }

                @Override
                public void onFailed() {
                    communityIcon.setImageDrawable(loadDrawable(R.drawable.homepage_community));
                    communityIcon.setVisibility(View.VISIBLE);
                    communityThumb.setVisibility(View.GONE);
                    communityThumbBorder.setVisibility(View.GONE);
                }
            });
        } else {
            communityIcon.setImageDrawable(loadDrawable(R.drawable.homepage_community));
            communityIcon.setVisibility(View.VISIBLE);
            communityThumb.setVisibility(View.GONE);
            communityThumbBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the one-time hint overlay from its stub, once. The first touch anywhere on it hides
     * it and drops the reference. Returning true consumes that touch, so it does not reach the
     * views underneath.
     */
    private void showTouchOverlay(View view) {
        if (touchOverlay == null) {
            touchOverlay = ((ViewStub) view.findViewById(R.id.yo)).inflate();
            touchOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (touchOverlay != null) {
                        touchOverlay.setVisibility(View.GONE);
                        touchOverlay = null;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Called from onCreateView only after bannerContainer has been sized; the banner binds to that
     * container.
     */
    private void initBanner() {
        if (DebugLog.isEnabled()) {
            DebugLog.print(TAG, "HomePageFrame initMainBanner");
        }
        banner = new MainBanner(activity);
        banner.initBanner(bannerContainer);
    }


    /**
     * Both outcomes leave the promo and spin icons hidden. With the ad switch on and no spins
     * left, the tick timer is re-armed 2000 ms out, but only when resumed. In every other case the
     * animation is stopped and any pending tick is cancelled.
     */
    private void updateSpinnerState() {
        Toolbox.jump2ColorPopShow(activity);
        if (AdSwitch.isEnabled() && PrefUtils.getSpinCount() <= 0) {
            if (resumed) {
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 2000);
            }
            promoIcon.setVisibility(View.GONE);
            spinIcon.setVisibility(View.GONE);
            return;
        }
        if (spinIcon.getVisibility() == View.VISIBLE) {
            spinIcon.setVisibility(View.GONE);
        }
        if (promoIcon.getVisibility() == View.VISIBLE) {
            promoIcon.setVisibility(View.GONE);
        }
        spinIcon.clearAnimation();
        if (spinAnimator != null) {
            spinAnimator.end();
        }
        handler.removeMessages(6);
    }

    /**
     * Builds the animator only when it is missing, the icon is visible and the fragment is
     * resumed. Once an animator exists, each call plays one 2-second spin and queues the next tick
     * 15000 ms later. Example: resume at 0 s, spins begin at 2 s, 17 s, 32 s, and so on.
     */
    private void startSpinner() {
        if (spinAnimator == null && spinIcon.getVisibility() == View.VISIBLE && resumed) {
            int spinSize = getResources().getDimensionPixelSize(R.dimen.hc);
            spinIcon.setPivotX(spinSize / 2.0f);
            spinIcon.setPivotY(spinSize / 2.0f);
            spinAnimator = ObjectAnimator.ofFloat(spinIcon, "rotation", 0.0f, 1800.0f).setDuration(2000);
            spinAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (spinAnimator != null) {
            spinAnimator.start();
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 15000);
        }
    }

    /**
     * The handler's only entry point into the spinner; every message 6 lands here.
     */
    private void onSpinnerTick() {
        startSpinner();
    }
}
