/*
 * Stand-in for the game-center promotion SDK (com.game.center): an ad service that cannot be had
 * here. It has no promotion to show.
 */
package com.game.center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class AppLovin {
    /** The promotion's picture; none. */
    public static Bitmap getBitmap(Context context) {
        return null;
    }

    public static void show(Context context, Activity activity) {
    }
}
