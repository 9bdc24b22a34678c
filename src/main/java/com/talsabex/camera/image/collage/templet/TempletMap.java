/*
 * Builds, once when the class loads, a map from an image count to its collage templets, each made
 * from one spec string; every caller shares these same templet objects.
 */
package com.talsabex.camera.image.collage.templet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The classic collage templets for 1 to 9 images (specs as in CollageTemplet).
 */
public class TempletMap {
    static final String[][] SPECS = {
            {"r1"},
            {"r2", "r1,1"},
            {"r3", "r1,1,1", "r1,2", "r2,1", "c1,2", "c2,1"},
            {"r2,2", "r4", "r1,3", "r3,1", "c1,3", "c3,1", "r1,1,1,1"},
            {"r2,3", "r3,2", "c2,3", "c3,2", "r1,2,2", "r2,1,2"},
            {"r3,3", "r2,2,2", "c3,3", "r1,2,3", "r3,2,1", "c2,2,2"},
            {"r3,4", "r4,3", "r2,3,2", "r3,1,3", "c3,4"},
            {"r4,4", "r3,2,3", "r2,2,2,2", "c4,4"},
            {"r3,3,3", "r2,3,4", "r4,1,4", "c3,3,3"},
    };

    public static final HashMap<Integer, ArrayList<CollageTemplet>> TEMPLETS = new HashMap<>();

    static {
        // Keys run from 1 to SPECS.length, with row n-1 giving the specs for n images, so a count
        // of 0 or above 9 finds no list.
        for (int n = 1; n <= SPECS.length; n++) {
            ArrayList<CollageTemplet> list = new ArrayList<>();
            for (String spec : SPECS[n - 1]) {
                list.add(new CollageTemplet(spec));
            }
            TEMPLETS.put(n, list);
        }
    }
}
