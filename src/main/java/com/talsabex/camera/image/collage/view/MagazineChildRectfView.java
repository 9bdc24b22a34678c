/*
 * One cell of a magazine collage: a CollagePathView that changes none of its behaviour.
 */
package com.talsabex.camera.image.collage.view;

import android.content.Context;

/** One cell of a magazine collage page. */
public class MagazineChildRectfView extends CollagePathView {
    public MagazineChildRectfView(Context context) {
        super(context);
    }
}
