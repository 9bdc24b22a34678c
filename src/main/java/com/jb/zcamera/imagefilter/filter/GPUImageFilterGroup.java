/*
 * Chains filters: each added filter runs in insertion order on the output of the one before it,
 * all on one shared pixel array. An empty group leaves the pixels unchanged.
 */
package com.jb.zcamera.imagefilter.filter;

import java.util.ArrayList;
import java.util.List;

/** Runs its filters one after another on the same pixels. */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            filter.applyPixels(pixels, width, height);
        }
    }
}
