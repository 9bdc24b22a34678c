/*
 * A store theme entry built from its JSON by ExtraModule, which supplies its package name and
 * previews.
 */
package com.talsabex.camera.filterstore.theme;

import com.talsabex.camera.extra.module.ExtraModule;

import org.json.JSONObject;

/** A theme of the store: the app's two colours, in its pack's theme.json. */
public class ThemeItem extends ExtraModule {
    public ThemeItem(JSONObject json) {
        super(json);
    }
}
