/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.bean;

/** One of the service's own ads. */
public class AdInfoBean {
    private String icon, name, remdMsg, banner, downloadCountStr;

    public String getIcon() { return icon; }

    public String getName() { return name; }

    public String getRemdMsg() { return remdMsg; }

    public String getBanner() { return banner; }

    public String getDownloadCountStr() { return downloadCountStr; }
}
