/*
 * Shows a dialog that offers to unlock a store item by buying, subscribing or, in video mode,
 * watching a rewarded video, and then routes the choice. offer builds the dialog from the item's
 * name and price. The buy and subscribe buttons go through choose, which sends the action to the
 * video listener in video mode when one is set, and to the action listener otherwise. The video
 * button goes through watchVideo, which asks the shared ad manager for a video and passes the
 * outcome to the static video listener list. Listeners must be set before a button is tapped, and
 * destroy dismisses the last dialog.
 */
package com.talsabex.camera.coin;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ad.AdLoadRequest;
import com.talsabex.camera.ad.AdManager;
import com.talsabex.camera.ad.AdSwitch;
import com.talsabex.camera.extra.module.ExtraModule;
import com.talsabex.camera.filterstore.bean.FilterInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offers the ways to unlock a paid store item: the VIP subscription, buying it, or (for a filter
 * unlocked by video) watching a rewarded video. The choice goes back through the screen's listener
 * (0 = subscribe, 1 = buy); a video that was watched to the end is told to the video listeners.
 */
public class CoinPayHelper {
    /**
     * Static lists shared by every helper instance, so a registered screen stays subscribed until
     * it removes itself. Copy-on-write means a listener can remove itself while the list is being
     * walked without breaking the loop.
     */
    private static final List<CoinPayListener> PAY_LISTENERS = new CopyOnWriteArrayList<CoinPayListener>();
    private static final List<VideoPayListener> VIDEO_LISTENERS = new CopyOnWriteArrayList<VideoPayListener>();

    private final Activity activity;
    private CoinPayActionListener actionListener;
    private VideoAdListener videoAdListener;
    /**
     * The last dialog shown, kept only so destroy can dismiss it. A second offer replaces this
     * reference.
     */
    private AlertDialog dialog;

    public CoinPayHelper(Activity activity) {
        this.activity = activity;
    }

    public interface CoinPayListener {
        default void onPayDone(Object item) {
        }

        default void onPaySuccess(Object item) {
        }

        void onPayFailed(Object item);
    }

    public interface CoinPayActionListener {
        /** action 0: subscribe; 1: buy the item. */
        void onAction(int action, Object item);
    }

    public interface VideoPayListener {
        void onVideoFinished(Object item);

        void onVideoFailed(Object item);
    }

    public interface VideoAdListener {
        /** status 0: subscribe; 1: buy the item. */
        void onResult(int status, Object item);
    }

    public static void addPayListener(CoinPayListener listener) {
        PAY_LISTENERS.add(listener);
    }

    public static void removePayListener(CoinPayListener listener) {
        PAY_LISTENERS.remove(listener);
    }

    public static void addVideoPayListener(VideoPayListener listener) {
        VIDEO_LISTENERS.add(listener);
    }

    public static void removeVideoPayListener(VideoPayListener listener) {
        VIDEO_LISTENERS.remove(listener);
    }

    public void setActionListener(CoinPayActionListener listener) {
        actionListener = listener;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    /** Offers subscribing or buying the item. */
    public void pay(final Object item) {
        offer(item, false);
    }

    /** Offers watching a video, subscribing or buying, for a filter unlocked by video. */
    public void showUnlock(final Object item) {
        offer(item, true);
    }

    private void offer(final Object item, final boolean video) {
        // Name and price come from the two item types that carry them. Any other object gets an
        // empty title and an empty price.
        String name = item instanceof FilterInfo ? ((FilterInfo) item).getName()
                : item instanceof ExtraModule ? ((ExtraModule) item).getName() : "";
        String price = item instanceof FilterInfo ? ((FilterInfo) item).getPrice()
                : item instanceof ExtraModule ? ((ExtraModule) item).getPrice() : "";
        // Positive is buy (action 1) and neutral is subscribe (action 0), matching the codes in
        // the two listener interfaces. The video flag is passed along so choose knows which
        // listener to use.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(name)
                .setPositiveButton(activity.getString(R.string.store_buy, price), (d, w) -> choose(1, item, video))
                .setNeutralButton(R.string.store_subscribe, (d, w) -> choose(0, item, video));
        if (video) {
            // The third button slot is filled only in video mode.
            builder.setNegativeButton(R.string.store_watch_video, (d, w) -> watchVideo(item));
        }
        dialog = builder.show();
    }

    private void choose(int action, Object item, boolean video) {
        // In video mode the video listener takes precedence. If it is null, the choice falls back
        // to the action listener, and with neither set the tap does nothing. Example: showUnlock
        // with only an action listener set still delivers onAction(1, item) when buy is tapped.
        if (video && videoAdListener != null) {
            videoAdListener.onResult(action, item);
        } else if (actionListener != null) {
            actionListener.onAction(action, item);
        }
    }

    /** Loads a rewarded video; with none to show the item stays locked. */
    private void watchVideo(final Object item) {
        // With ads switched off, no load is tried and the failure path runs at once on the
        // dialog's click thread.
        if (!AdSwitch.isEnabled()) {
            videoFailed(item);
            return;
        }
        AdManager.getInstance().loadFilterVideoAd(new AdLoadRequest(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean success, AdModuleInfoBean info) {
                // A finished info load with no info is treated as a failure with reason 0. With
                // info present, the outcome waits for the close callback.
                if (info == null) {
                    onAdFail(0);
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean info) {
            }

            @Override
            public void onAdFail(int reason) {
                // Posted to the UI thread so the toast and the listeners run there, whatever
                // thread the ad manager calls back on.
                activity.runOnUiThread(() -> videoFailed(item));
            }

            @Override
            public void onAdShowed(Object ad) {
            }

            @Override
            public void onAdClicked(Object ad) {
            }

            @Override
            public void onAdClosed(Object ad) {
                // Closing the ad counts as a finished video, and every registered video listener
                // is told with the same item.
                for (VideoPayListener listener : VIDEO_LISTENERS) {
                    listener.onVideoFinished(item);
                }
            }
        }));
    }

    private void videoFailed(Object item) {
        // Shared failure path: first a short toast, then each video listener's onVideoFailed with
        // the item.
        Toast.makeText(activity, R.string.store_no_video, Toast.LENGTH_SHORT).show();
        for (VideoPayListener listener : VIDEO_LISTENERS) {
            listener.onVideoFailed(item);
        }
    }

    public void destroy() {
        // Dismisses only the dialog that was shown last.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
