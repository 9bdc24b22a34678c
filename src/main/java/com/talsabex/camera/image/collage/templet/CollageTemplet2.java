/*
 * Adds nothing to MagazineTemplet; its constructor passes the spec, ratio, colour and top margin
 * straight through.
 */
package com.talsabex.camera.image.collage.templet;

/**
 * The collage screen's name for a magazine templet; the magazine templet map holds these, so
 * they serve both the collage screen and the editor (which reads them as MagazineTemplet).
 */
public class CollageTemplet2 extends MagazineTemplet {
    public CollageTemplet2(String spec, float ratio, int color, float top) {
        super(spec, ratio, color, top);
    }
}
