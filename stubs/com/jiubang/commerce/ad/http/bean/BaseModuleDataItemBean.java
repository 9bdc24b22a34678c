/*
 * Stand-in for the commerce ad SDK (com.jiubang.commerce.ad): an ad service that cannot be had
 * here. It never fills an ad: every load ends in onAdFail.
 */
package com.jiubang.commerce.ad.http.bean;

/** The placement an answer belongs to. */
public class BaseModuleDataItemBean {
}
