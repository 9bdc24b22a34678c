/*
 * Callbacks for a view that repaints with the given primary and emphasis colours.
 */
package com.talsabex.camera.theme;

/**
 * A view that follows the theme: its screen hands on colour and theme changes.
 */
public interface ThemeListener {
    void doColorUIChange(int primaryColor, int emphasisColor);

    void doThemeChanged(int primaryColor, int emphasisColor);
}
