/*
 * Holds only the listener through which the camera page passes each recognised swipe to a handler.
 */
package com.talsabex.camera.ui;

/** The swipes of the camera page. */
public class SwipeGesture {

    /** Each returns true when it handled the swipe. */
    public interface Listener {
        boolean onSwipePrevious();

        boolean onSwipeNext();

        boolean onSwipeSwitchCamera();

        boolean onSwipeAdvanceParam();
    }
}
