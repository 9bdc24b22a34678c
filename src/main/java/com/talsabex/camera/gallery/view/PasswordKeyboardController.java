/*
 * Turns keypad presses into a four-digit string and Handler messages; the buffer is read with
 * getInput and emptied with clear. Until clear runs, digits after the fourth are ignored, though
 * delete still works.
 */
package com.talsabex.camera.gallery.view;

import android.app.Activity;
import android.os.Handler;

/**
 * Collects up to four digits from the keypad and tells the screen's handler: 1 when a digit was
 * added, 4 when one was deleted, and 2 (confirm) once the fourth digit is in.
 */
public class PasswordKeyboardController implements PasswordEntryKeyboardView.OnKeyPressListener {
    private static final int ADD_NUMBER = 1;
    private static final int CONFIRM_PASSWORD = 2;
    private static final int DELETE_NUMBER = 4;
    private static final int LENGTH = 4;
    private final Handler handler;
    private final StringBuilder input = new StringBuilder();

    public PasswordKeyboardController(Activity activity, PasswordEntryKeyboardView keyboardView, Handler handler) {
        this.handler = handler;
        keyboardView.setOnKeyPressListener(this);
    }

    @Override
    public void onKeyPress(int key) {
        if (key == PasswordEntryKeyboardView.KEY_DELETE) {
            // Delete on an empty buffer changes nothing and sends no message.
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                handler.sendEmptyMessage(DELETE_NUMBER);
            }
        } else if (input.length() < LENGTH) {
            input.append(key);
            handler.sendEmptyMessage(ADD_NUMBER);
            // ADD_NUMBER is queued before CONFIRM_PASSWORD. Pressing 1, 2, 3, 4 sends 1, 1, 1, 1
            // and then 2, with the input "1234".
            if (input.length() == LENGTH) {
                handler.sendEmptyMessage(CONFIRM_PASSWORD);
            }
        }
    }

    public String getInput() {
        return input.toString();
    }

    public void clear() {
        input.setLength(0);
    }
}
