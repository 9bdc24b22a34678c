/*
 * Reads CameraSettings.isVip on every call, and nothing is cached here.
 */
package com.talsabex.camera.vip.subscription;

import com.talsabex.camera.camera.CameraSettings;

/**
 * Whether the person has the VIP subscription.
 */
public class SubscriptionState {
    public static boolean isSubscribed() {
        return CameraSettings.isVip();
    }
}
