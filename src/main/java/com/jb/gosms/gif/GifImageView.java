/*
 * Ties an animated drawable's playback to being shown: setImageDrawable stops the drawable being
 * replaced and starts the new one.
 */
package com.jb.gosms.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that plays a {@link GifDrawable} set on it. */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        // Skipped when the same drawable is set again, so its playback goes on; for GifDrawable
        // the start below then does nothing while it runs.
        if (old instanceof Animatable && old != drawable) {
            ((Animatable) old).stop();
        }
        super.setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
