/*
 * Takes a Context it does not keep, and release does nothing.
 */
package com.talsabex.camera.image.gl;

import android.content.Context;

/**
 * Stand-in for the gallery's cache of GL textures: GL does not run on this host, so it holds
 * nothing and release has nothing to free.
 */
public class GlTextureCache {

    public GlTextureCache(Context context) {
    }

    public void release() {
    }
}
