package com.talsabex.camera.image.gl;

import android.content.Context;

import java.util.HashMap;

/**
 * Remembers the GL texture ids made for images, by key, until release forgets them.
 */
public class GlTextureCache {
    private final Context context;
    private final HashMap<String, Integer> textures = new HashMap<>();

    public GlTextureCache(Context context) {
        this.context = context;
    }

    public void release() {
        textures.clear();
    }
}
