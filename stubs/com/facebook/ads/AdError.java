/*
 * Stand-in for the Facebook Audience Network ads SDK (com.facebook.ads): an ad service that
 * cannot be had here. It never fills an ad: no ad is ever loaded.
 */
package com.facebook.ads;

/**
 * Empty here; the SDK's AdError carries an error code and message.
 */
public class AdError {
}
