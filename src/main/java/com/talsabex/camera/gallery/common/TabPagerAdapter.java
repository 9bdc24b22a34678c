/*
 * Hands the pager the GalleryTab instances from a list built by the caller. Position n is
 * tabs.get(n), so page order and page count follow that list, which is stored as given.
 */
package com.talsabex.camera.gallery.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages the gallery's tab fragments, in the order given.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<GalleryTab> tabs;

    public TabPagerAdapter(FragmentManager fm, ArrayList<GalleryTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
