/*
 * Delivers a one-shot store result code together with its data.
 */
package com.talsabex.camera.extra.util;

/** The answer to a store request: resultCode 1 and the data on success. */
public interface ResultCallback<T> {
    void onResult(int resultCode, T data);
}
