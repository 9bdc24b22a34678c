/*
 * Each screen tracks ThemeSettings' change stamp. onCreate records it. onResume compares it with
 * the current stamp and calls onThemeChanged, then onColorChanged, when the two differ. The colour
 * setters write through ThemeSettings and refresh the recorded stamp. The lookup methods map the
 * themed resource ids to the person's colours.
 */
package com.talsabex.camera.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.mini.ygy.photo.four.R;

/**
 * Base of the themed screens. On the default theme the primary_color drawable and colour and the
 * accent_color colour are the person's theme colours; the second id of the two-id lookups is the
 * default theme's resource. Subclasses call onThemeChanged() themselves once their views exist;
 * a screen that comes back to the front after the colours or the theme changed repaints.
 */
public class CustomThemeActivity extends AppCompatActivity {
    private int themeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stamp is recorded at creation, so a screen never repaints for changes made before it
        // existed.
        themeStamp = ThemeSettings.getInstance().getStamp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        int stamp = ThemeSettings.getInstance().getStamp();
        if (stamp != themeStamp) {
            themeStamp = stamp;
            // Both hooks run on any stamp change, theme before colour, even when only a colour
            // changed.
            onThemeChanged();
            onColorChanged();
        }
    }

    public int getPrimaryColor() {
        return ThemeSettings.getInstance().getPrimaryColor();
    }

    public int getEmphasisColor() {
        return ThemeSettings.getInstance().getEmphasisColor();
    }

    public void setPrimaryColor(int color) {
        ThemeSettings.getInstance().setPrimaryColor(color);
        // Taking the new stamp here keeps the screen that set the colour from repainting on its
        // next resume. Other open screens still see the change.
        themeStamp = ThemeSettings.getInstance().getStamp();
    }

    public void setEmphasisColor(int color) {
        ThemeSettings.getInstance().setEmphasisColor(color);
        themeStamp = ThemeSettings.getInstance().getStamp();
    }

    public boolean isDefaultTheme() {
        return ThemeManager.getInstance().isDefaultTheme();
    }

    public Drawable getThemeDrawable(int resId) {
        if (resId == R.drawable.primary_color) {
            // The primary_color drawable becomes a plain ColorDrawable of the current primary
            // colour. Every other id is loaded unchanged.
            return new ColorDrawable(getPrimaryColor());
        }
        return ContextCompat.getDrawable(this, resId);
    }

    public Drawable getThemeDrawable(int resId, int defaultResId) {
        // On the default theme the second id wins. getThemeDrawable(x, R.drawable.primary_color)
        // gives the primary colour there, and x's own drawable on any other theme.
        return getThemeDrawable(isDefaultTheme() ? defaultResId : resId);
    }

    public int getThemeColor(int resId) {
        if (resId == R.color.primary_color) {
            return getPrimaryColor();
        } else if (resId == R.color.accent_color) {
            return getEmphasisColor();
        }
        // Ids other than the two theme colours come straight from resources.
        return ContextCompat.getColor(this, resId);
    }

    public int getThemeColor(int resId, int defaultResId) {
        return getThemeColor(isDefaultTheme() ? defaultResId : resId);
    }

    /** The theme colours changed; subclasses repaint. */
    public void onColorChanged() {
    }

    /** The theme changed; subclasses reload their themed drawables and colours. */
    public void onThemeChanged() {
    }
}
