/*
 * Holds the pickable primary colours in insertion order, each mapped to its row of four emphasis
 * colours. The index methods turn stored colours back into dialog positions and fall back to 0 for
 * colours they do not know.
 */
package com.talsabex.camera.theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The theme colours a person can pick: each primary colour with its four emphasis colours, in the
 * order the colour dialog shows them. The first row holds the default colours.
 */
public class ThemeColors {
    public static final int DEFAULT_PRIMARY = 0xFF1E88E5;
    public static final int DEFAULT_EMPHASIS = 0xFFE91E63;

    /**
     * LinkedHashMap keeps the order of the puts below, and indexOfPrimary's positions follow that
     * order.
     */
    public static final Map<Integer, int[]> colorMap = new LinkedHashMap<Integer, int[]>();

    static {
        colorMap.put(DEFAULT_PRIMARY, new int[] {DEFAULT_EMPHASIS, 0xFFFF6F00, 0xFF00897B, 0xFF5E35B1});
        colorMap.put(0xFF00897B, new int[] {0xFFE53935, 0xFFFF8F00, 0xFF3949AB, 0xFF6D4C41});
        colorMap.put(0xFFE53935, new int[] {0xFF1E88E5, 0xFF43A047, 0xFF8E24AA, 0xFF546E7A});
        colorMap.put(0xFF8E24AA, new int[] {0xFFFF6F00, 0xFF00ACC1, 0xFFD81B60, 0xFF7CB342});
        colorMap.put(0xFFF57C00, new int[] {0xFF3949AB, 0xFF00897B, 0xFFC2185B, 0xFF5D4037});
        colorMap.put(0xFF37474F, new int[] {0xFFFF5722, 0xFF26A69A, 0xFFFFB300, 0xFFEC407A});
    }

    /**
     * @return the position of the primary colour in colorMap, or 0 (the default row) if it is
     *         not one of them
     */
    public static int indexOfPrimary(int color) {
        // The key set is copied into a list to get positions. indexOf compares boxed values with
        // equals, so 0xFFE53935 gives 2, and an unknown colour gives -1, which is raised to 0.
        int index = new ArrayList<Integer>(colorMap.keySet()).indexOf(color);
        return Math.max(0, index);
    }

    /**
     * @return the position of the emphasis colour in the primary colour's row, or 0 if it is not
     *         in that row
     */
    public static int indexOfEmphasis(int primary, int emphasis) {
        // A primary that is not a key gives a null row, so the loop never runs and 0 comes back.
        int[] row = colorMap.get(primary);
        for (int i = 0; row != null && i < row.length; i++) {
            if (row[i] == emphasis) {
                return i;
            }
        }
        return 0;
    }
}
