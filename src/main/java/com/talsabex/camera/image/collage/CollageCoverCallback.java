/*
 * A contract between the collage views and their screen. The views report taps and drags, and the
 * screen owns the floating cover, pop menu and loading indicator that those calls open and close.
 */
package com.talsabex.camera.image.collage;

import com.talsabex.camera.image.collage.view.CollagePathView;
import com.talsabex.camera.image.collage.view.MagazineChildRectfView;

/**
 * The screen that hosts a collage layout (CollageActivity, ImageEditActivity): the layouts call it
 * through their context when a cell is tapped (pop menu) or dragged (the floating cover), and the
 * magazine templet bar while it prepares a templet. Of the cell pair, the one of the calling layout
 * is given and the other is null; x and y are relative to the layout.
 */
public interface CollageCoverCallback {
    void showCollageCover(CollagePathView pathView, MagazineChildRectfView childView, float x, float y);

    void showMoveCover(CollagePathView pathView, MagazineChildRectfView childView, float imageX, float imageY,
            float dx, float dy);

    void moveCollageCover(float x, float y);

    void closeCollageCoverAndChangBitmap();

    void closeCollageCover();

    void showPopView(CollagePathView pathView);

    void showPopView(MagazineChildRectfView childView);

    void closePopView();

    void showLoadingMagazineProgress();

    void dismissLoadingMagazineProgress();
}
