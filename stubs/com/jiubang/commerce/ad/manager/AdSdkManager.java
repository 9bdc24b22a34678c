/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {
    /** No ad is available. */
    public static final int FAIL_NO_FILL = 3;

    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean success, AdModuleInfoBean info);

        void onAdImageFinish(AdModuleInfoBean info);

        void onAdFail(int reason);

        void onAdShowed(Object ad);

        void onAdClicked(Object ad);

        void onAdClosed(Object ad);
    }

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    /** Asks for the ads of a placement; the answer (no fill) comes later on the main thread. */
    public void loadAd(Context context, String placement, final ILoadAdvertDataListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFail(FAIL_NO_FILL);
            }
        });
    }
}
