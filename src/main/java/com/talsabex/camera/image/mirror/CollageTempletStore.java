/*
 * Holds the mirror tool's three templets in one static list that every user shares, so a change to
 * the list or to a templet is seen everywhere.
 */
package com.talsabex.camera.image.mirror;

import com.talsabex.camera.image.collage.templet.CollageTemplet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The mirror tool's templets: the picture beside its mirror image, above it, and in four.
 */
public class CollageTempletStore {
    public static final ArrayList<CollageTemplet> TEMPLETS = new ArrayList<CollageTemplet>(Arrays.asList(
            new CollageTemplet("c1,1"), new CollageTemplet("r1,1"), new CollageTemplet("c2,2")));
}
