/*
 * Callbacks for a tip cover's two events: shown, and tapped away.
 */
package com.talsabex.camera.ui;

/** Told when a {@link TipCoverView} is shown and when a tap dismisses it. */
public interface TipVisibilityListener {
    void onShown();

    void onDismissed();
}
