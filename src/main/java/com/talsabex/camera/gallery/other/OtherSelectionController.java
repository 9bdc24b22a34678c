/*
 * Adds no behaviour; the listener and the change callback go straight to SelectionController.
 */
package com.talsabex.camera.gallery.other;

import com.talsabex.camera.gallery.common.SelectionController;
import com.talsabex.camera.gallery.util.SelectionListener;

/**
 * Select mode of the other-albums tab, inside one folder.
 */
public class OtherSelectionController extends SelectionController {

    public OtherSelectionController(SelectionListener listener, Runnable onChanged) {
        super(listener, onChanged);
    }
}
