/*
 * Fits the magazine page to the editor, which has only one picture: setSourceBitmap passes that
 * single bitmap to the inherited setSourceBitmaps.
 */
package com.talsabex.camera.image.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.view.MagazineCollageRelativeLayout;

/**
 * The editor's magazine page: the one picture in every cell of the chosen templet.
 */
public class EditMagazineCollageRelativeLayout extends MagazineCollageRelativeLayout {
    public EditMagazineCollageRelativeLayout(Context context) {
        super(context);
    }

    public EditMagazineCollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setSourceBitmaps(bitmap);
    }
}
