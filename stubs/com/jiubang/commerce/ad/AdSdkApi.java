/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad;

import android.content.Context;

import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

/** Statistics and clicks of filled ads; with no ad ever filled there is nothing to do. */
public class AdSdkApi {

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper ad, String tab) {
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper ad, String tab) {
    }

    public static void showAdvert(Context context, AdInfoBean ad, String tab, String remark) {
    }

    public static void clickAdvertWithToast(Context context, AdInfoBean ad, String tab, String remark, boolean toast) {
    }
}
