/*
 * Adds nothing to CountDownTimer: subclasses supply onTick and onFinish, and both times are in
 * milliseconds.
 */
package com.talsabex.camera.utils;

import android.os.CountDownTimer;

/** A count-down: ticks at the interval until the time is up, then finishes. */
public abstract class CountDownBase extends CountDownTimer {
    public CountDownBase(long millisInFuture, long interval) {
        super(millisInFuture, interval);
    }
}
