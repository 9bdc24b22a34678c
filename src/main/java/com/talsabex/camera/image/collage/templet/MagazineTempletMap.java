/*
 * Builds the whole map once, when the class loads. For each image count it takes that count's spec
 * list from TempletMap and makes three pages. The i-th page uses the i-th ratio, colour and top
 * margin.
 */
package com.talsabex.camera.image.collage.templet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The magazine templets for 1 to 9 images: three pages a count, laid out like the first classic
 * templets of that count. The lists hold CollageTemplet2 items and are raw, so the collage screen
 * reads them as CollageTemplet2 and the editor as MagazineTemplet.
 */
public class MagazineTempletMap {
    private static final float[] RATIOS = {0.75f, 1f, 0.75f};
    private static final int[] COLORS = {0xFFF4E1C1, 0xFF263238, 0xFFC62828};
    private static final float[] TOPS = {0.2f, 0.12f, 0.28f};

    @SuppressWarnings("rawtypes")
    public static final HashMap<Integer, ArrayList> TEMPLETS = new HashMap<>();

    static {
        for (int n = 1; n <= TempletMap.SPECS.length; n++) {
            String[] specs = TempletMap.SPECS[n - 1];
            ArrayList<CollageTemplet2> list = new ArrayList<>();
            for (int i = 0; i < RATIOS.length; i++) {
                // If a count has fewer than three specs they repeat; with one spec, all three
                // pages share its layout.
                list.add(new CollageTemplet2(specs[i % specs.length], RATIOS[i], COLORS[i], TOPS[i]));
            }
            TEMPLETS.put(n, list);
        }
    }
}
