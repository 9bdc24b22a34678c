/*
 * Delivers one paged store reply. currentPage is the page the server reported, and more is true
 * while currentPage is below total.
 */
package com.talsabex.camera.extra.util;

/**
 * The answer to a paged store request, on the main thread: resultId 1 and the data on success;
 * index is the request's own number, total the number of pages, more whether pages follow.
 */
public interface ExtraDataCallback<T> {
    void onResult(int resultId, T data, int index, int total, int currentPage, boolean more);
}
