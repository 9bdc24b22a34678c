/*
 * Gives each page a shown flag that onShow sets and hideFragment clears. Every theme lookup casts
 * the attached activity to CustomThemeActivity and asks it. Several methods are plain aliases of
 * others, so subclasses get the same result from either name. Theme colors are applied on every
 * start; drawables only when applyTheme runs or the host asks.
 */
package com.talsabex.camera.camera.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talsabex.camera.theme.CustomThemeActivity;

/**
 * A page of MainActivity (the home page, the camera). The host shows and hides the pages, routes
 * the layouts' android:onClick to {@link #clickedButton(View)} of the shown page, and asks the
 * page to apply the theme. The host is a CustomThemeActivity, which answers the theme lookups.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * False until the page is shown; the host's showPage clears it on the page it hides.
     */
    private boolean shown;

    public void showFragment() {
        shown = true;
    }

    public void hideFragment() {
        shown = false;
    }

    public boolean isFragmentShown() {
        return shown;
    }

    /** The home page's name for {@link #showFragment()}. */
    public void onShow() {
        showFragment();
    }

    /** True while the page is already shown, so showing it again does nothing. */
    public boolean isBlocked() {
        return isFragmentShown();
    }

    /** Click sink of the layout's buttons (android:onClick, forwarded by the host). */
    public void clickedButton(View v) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Colors are applied again each time the page starts, so a color change made while it was
        // stopped shows once it returns.
        applyThemeColors();
    }

    public void applyTheme() {
        applyThemeDrawables();
        applyThemeColors();
    }

    /**
     * Empty here; pages override these two to theme their own views.
     */
    public void applyThemeColors() {
    }

    public void applyThemeDrawables() {
    }

    private CustomThemeActivity themeActivity() {
        // Works only while the page is attached, since getActivity() returns null otherwise.
        return (CustomThemeActivity) getActivity();
    }

    public Drawable getDrawableCompat(int res) {
        return themeActivity().getThemeDrawable(res);
    }

    public Drawable loadDrawable(int res) {
        return getDrawableCompat(res);
    }

    public Drawable getDrawableWithDefault(int res, int defaultRes) {
        return themeActivity().getThemeDrawable(res, defaultRes);
    }

    public Drawable selectDrawable(int themedRes, int defaultRes) {
        return getDrawableWithDefault(themedRes, defaultRes);
    }

    public int getColorCompat(int colorRes, int defaultColorRes) {
        return themeActivity().getThemeColor(colorRes, defaultColorRes);
    }

    public int selectColor(int themedRes, int defaultRes) {
        return getColorCompat(themedRes, defaultRes);
    }

    public int loadColor(int colorRes) {
        return themeActivity().getThemeColor(colorRes);
    }

    public int getThemeColor() {
        return themeActivity().getPrimaryColor();
    }

    public int getThemeAccent() {
        return themeActivity().getEmphasisColor();
    }
}
