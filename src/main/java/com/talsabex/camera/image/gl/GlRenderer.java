/*
 * Keeps a reference to the Context it was built with; release clears it, so the object no longer
 * holds the context.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;

/**
 * Stand-in for the gallery's GL renderer: GL does not run on this host, so it holds only the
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
