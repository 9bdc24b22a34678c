/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.sdk.bean;

/** One ad of another network (a com.facebook.ads or com.google.android.gms.ads object). */
public class SdkAdSourceAdWrapper {
    private Object adObject;

    public Object getAdObject() { return adObject; }
}
