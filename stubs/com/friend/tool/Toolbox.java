/*
 * Stand-in for the cross-promotion toolbox (com.friend.tool): an ad service that cannot be had
 * here. It has no promotion to show or open.
 */
package com.friend.tool;

import android.app.Activity;

public class Toolbox {
    public static void jump2ColorPopShow(Activity activity) {
    }

    public static void jump2ColorPopClick(Activity activity) {
    }

    public static void jump2GP(Activity activity) {
    }
}
