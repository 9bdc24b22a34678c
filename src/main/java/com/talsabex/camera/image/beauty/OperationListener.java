/*
 * BigEyesView calls it after each tap, undo and reset, passing its stack size.
 */
package com.talsabex.camera.image.beauty;

/**
 * Told the number of operations on the undo stack whenever it changes.
 */
public interface OperationListener {
    void onOperationChanged(int count);
}
