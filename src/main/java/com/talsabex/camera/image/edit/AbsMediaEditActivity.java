/*
 * Declares what an edit screen must offer its tool bars: switching between the main and inside
 * bottom bars, the inside bar's title, seek bar and confirm button, and showing the picture
 * through a filter. Subclasses supply all of it. Store installs and removals reach the screen
 * through its base class.
 */
package com.talsabex.camera.image.edit;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;

/**
 * Base of the editing screens: the hooks the tool bars call on their host (the bottom bars, the
 * seek bar and the filter preview); it hears of the sticker packs the store installs or removes.
 */
public abstract class AbsMediaEditActivity extends ZipInstalledNotifyActivity {

    /** show brings back the main bottom bar; otherwise the inside bar shows in the given type. */
    public abstract void showBottomBar(boolean show, int type);

    /**
     * Shows the inside bottom bar under the given title.
     */
    public abstract void showInsideBottomBarWithName(String name);

    /** Shows the inside bar's seek bar at the progress, in the colour. */
    public abstract void showInsideBottomBarWithProgress(int progress, int color);

    /**
     * Returns the inside bar's current seek bar position.
     */
    public abstract int getSeekBarProgress();

    /** Enables the inside bar's confirm button. */
    public abstract void setConfirmEnable(boolean enable);

    /** Shows the picture through the filter. */
    protected abstract void applyFilter(GPUImageFilter filter);

    /** The filter's settings changed: show the picture again. */
    protected abstract void requestFilterRender();
}
