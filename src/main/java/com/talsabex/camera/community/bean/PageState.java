/*
 * Mutable paging record for one list, read and written by the screen that pages through it.
 */
package com.talsabex.camera.community.bean;

/**
 * Paging of one list: the last page received, the server's page count, and whether a request is
 * in flight.
 */
public class PageState {
    private int page;
    private int totalPages;
    /**
     * Set while a page request runs, so a caller can skip a second request for the same list until
     * the flag clears.
     */
    private boolean loading;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
