/*
 * CustomNumSeekBar calls this for each drag touch and each progress change, passing itself rather
 * than the plain platform SeekBar.
 */
package com.talsabex.camera.image.edit;

/**
 * Listener of a CustomNumSeekBar: the drag start and end, and every progress change (fromUser is
 * false when the code set the value).
 */
public interface BarSeekBarListener {
    void onStartTrackingTouch(CustomNumSeekBar seekBar);

    void onStopTrackingTouch(CustomNumSeekBar seekBar);

    void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);
}
