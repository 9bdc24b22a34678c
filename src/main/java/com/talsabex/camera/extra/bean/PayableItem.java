/*
 * Lets billing and unlock code identify any store item by its package name.
 */
package com.talsabex.camera.extra.bean;

/** An item of the store that can be paid for or unlocked. */
public interface PayableItem {
    String getPackageName();
}
