/*
 * Wraps one JSON object of the related-packs list, leaving all parsing to ExtraModule.
 */
package com.talsabex.camera.store.bean;

import com.talsabex.camera.extra.module.ExtraModule;

import org.json.JSONObject;

/** A sticker pack shown under another one's details. */
public class RelatedSticker extends ExtraModule {
    public RelatedSticker(JSONObject json) {
        super(json);
    }
}
