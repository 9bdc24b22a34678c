/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<SdkAdSourceAdWrapper> adViewList = new ArrayList<SdkAdSourceAdWrapper>();

    public List<SdkAdSourceAdWrapper> getAdViewList() { return adViewList; }
}
