/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.bean;

import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

/** What a load answered: SDK ads (type 2) or the service's own ad list. */
public class AdModuleInfoBean {
    private int adType;
    private SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private BaseModuleDataItemBean moduleDataItemBean;
    private List<AdInfoBean> adInfoList;

    public int getAdType() { return adType; }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() { return sdkAdSourceAdInfoBean; }

    public BaseModuleDataItemBean getModuleDataItemBean() { return moduleDataItemBean; }

    public List<AdInfoBean> getAdInfoList() { return adInfoList; }
}
