package com.talsabex.camera.filterstore.theme;

import com.talsabex.camera.extra.module.ExtraModule;

import org.json.JSONObject;

/** A theme of the store: the app's two colours. */
public class ThemeItem extends ExtraModule {
    private final String primary, emphasis;

    public ThemeItem(JSONObject json) {
        super(json);
        primary = json.optString("primary");
        emphasis = json.optString("emphasis");
    }

    /** "#rrggbb" */
    public String getPrimary() { return primary; }
    public String getEmphasis() { return emphasis; }
}
