/*
 * Keeps a link to the editor's magazine page so that leaving the tool can release it.
 */
package com.talsabex.camera.image.magazine;

import android.content.Context;
import android.util.AttributeSet;

import com.talsabex.camera.image.collage.view.MagazineTempletBar;

/**
 * The editor's magazine templets (for its one picture), shown on the editor's magazine page.
 */
public class EditMagazineTempletBar extends MagazineTempletBar {
    private EditMagazineCollageRelativeLayout magazineView;

    public EditMagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagazineView(EditMagazineCollageRelativeLayout magazineView) {
        this.magazineView = magazineView;
    }

    /** Leaves the magazine tool; on finish the page's pictures go too. */
    public void onDestory(boolean finish) {
        // Without a page set, or when the tool is left without finishing, the page is kept.
        if (finish && magazineView != null) {
            magazineView.destory();
        }
    }
}
