/*
 * Holds one FilterInfo as a row of a filter list; the item is fixed once the wrapper is built.
 */
package com.talsabex.camera.filterstore.bean;

import java.io.Serializable;

/** One row of a filter list from the server. */
public class FilterItemWrapper implements Serializable {
    private final FilterInfo filterInfo;

    public FilterItemWrapper(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }
}
