/*
 * Lists the store's themes through ExtraPageView, which calls back here to parse each JSON entry
 * into a ThemeItem, to pick its row picture and to act on a theme. Opening a row applies the theme
 * only when it is installed. Its colours are read from the theme.json in its installed folder and
 * set on the hosting CustomThemeActivity.
 */
package com.talsabex.camera.filterstore.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.talsabex.camera.extra.util.ShareDataStore;
import com.talsabex.camera.filterstore.ExtraPageView;
import com.talsabex.camera.theme.CustomThemeActivity;
import com.talsabex.camera.theme.ThemeManager;
import com.talsabex.camera.theme.ZipInstalledNotifyActivity;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/** The store's themes; an installed theme is put in use from its row. */
public class ThemePageView extends ExtraPageView<ThemeItem> {
    public ThemePageView(Context context, AttributeSet attrs) {
        super(context, attrs, ShareDataStore.TYPE_THEME);
    }

    @Override
    protected ThemeItem parse(JSONObject json) {
        return new ThemeItem(json);
    }

    @Override
    protected String pictureOf(ThemeItem item) {
        // The first preview is the row's picture, so an empty previews array would throw here.
        return item.getPreviews()[0];
    }

    /** Puts the installed theme in use: its colours from its theme.json. */
    @Override
    protected void apply(ThemeItem item) {
        try {
            ShareDataStore.Entry entry = ShareDataStore.getInstance().find(item.getPackageName(), ShareDataStore.TYPE_THEME);
            JSONObject theme = new JSONObject(new String(Files.readAllBytes(
                    new File(entry.getPath(), "theme.json").toPath()), "UTF-8"));
            CustomThemeActivity activity = (CustomThemeActivity) getContext();
            // Finding the entry, reading theme.json and the cast all come before this call, so a
            // missing or unreadable theme leaves the current theme unchanged. A colour string that
            // Color.parseColor rejects throws only after the theme has already been set.
            ThemeManager.getInstance().setCurrentTheme(item.getPackageName(), false);
            activity.setPrimaryColor(Color.parseColor(theme.getString("primary")));
            activity.setEmphasisColor(Color.parseColor(theme.getString("emphasis")));
            ZipInstalledNotifyActivity.notifyThemeUpdated(item.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void open(ThemeItem item) {
        // Rows of themes that are not yet installed do nothing here.
        if (isInstalled(item)) {
            apply(item);
        }
    }
}
