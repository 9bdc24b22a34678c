/*
 * Shows a fixed list of page views in a pager, leaving all of the paging work to
 * PasswordPagerAdapter.
 */
package com.talsabex.camera.filterstore.adapter;

import android.view.View;

import com.talsabex.camera.gallery.view.PasswordPagerAdapter;

import java.util.List;

/** Shows the given views, one per page. */
public class TabPageAdapter extends PasswordPagerAdapter {
    public TabPageAdapter(List<View> pages) {
        super(pages);
    }
}
