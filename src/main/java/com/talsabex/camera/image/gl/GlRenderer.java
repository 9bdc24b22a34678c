package com.talsabex.camera.image.gl;

import android.content.Context;

/**
 * Holder of the gallery's GL drawing state. GL does not run on this host, so it holds only the
 * context it was made for until release.
 */
public class GlRenderer {
    private Context context;

    public GlRenderer(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }
}
