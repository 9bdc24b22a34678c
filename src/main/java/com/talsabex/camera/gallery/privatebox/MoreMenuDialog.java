/*
 * Builds a popup menu once from a layout and sends every item's click to one listener. On each
 * showAt it decides which items are visible from the menu type and the stored password record.
 */
package com.talsabex.camera.gallery.privatebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.encrypt.PasswordStore;

/**
 * The gallery's "more" menu. Every item goes to the listener given. Type 1 (other albums) hides
 * the private box items; the others (0 my album or the private box with a password, 2 the
 * private box without one) show them, and the password items whenever a password is set.
 */
public class MoreMenuDialog {
    private static final String SETTINGS_ACTIVITY = "com.talsabex.camera.activity.SettingActivity";
    private final Activity activity;
    private final PopupWindow popup;
    private final View content;
    private final View modifyPasswordItem;
    private final View forgetPasswordItem;
    private final View extraItem;
    private int type;

    public MoreMenuDialog(Activity activity, View.OnClickListener listener, int type) {
        this.activity = activity;
        // Inflated without a parent; the root must be a ViewGroup, because the cast below assumes
        // it.
        content = LayoutInflater.from(activity).inflate(R.layout.gal_more_menu, null);
        modifyPasswordItem = content.findViewById(R.id.gal_more_modify);
        forgetPasswordItem = content.findViewById(R.id.gal_more_forget);
        extraItem = content.findViewById(R.id.gal_more_extra);
        ViewGroup items = (ViewGroup) content;
        // Only direct children of the root get the listener; an item nested deeper would not
        // respond.
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(listener);
        }
        // Focusable, so taps go to the menu while it is open; the background together with outside
        // touch lets a tap outside close it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        setType(type);
    }

    public View getModifyPasswordItem() {
        return modifyPasswordItem;
    }

    public View getForgetPasswordItem() {
        return forgetPasswordItem;
    }

    public View getExtraItem() {
        return extraItem;
    }

    /**
     * The extra item opens the app's settings.
     */
    public void onExtraItemClick() {
        // Names the settings screen by a class string, so no compile-time reference to it is
        // needed.
        activity.startActivity(new Intent().setClassName(activity, SETTINGS_ACTIVITY));
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Opens the menu with its top right corner at (x, y) of the window.
     */
    public void showAt(int x, int y) {
        // The record is read on every show, so a password set or cleared since the last show is
        // reflected; while the store is released the record is null and the password items stay
        // hidden.
        PasswordRecord record = PasswordStore.getInstance().getRecord();
        boolean passwordSet = record != null && record.isPasswordSet();
        modifyPasswordItem.setVisibility(type != 1 && passwordSet ? View.VISIBLE : View.GONE);
        forgetPasswordItem.setVisibility(type != 1 && passwordSet ? View.VISIBLE : View.GONE);
        // The a6z and a70 views depend on the type alone, not on the password.
        content.findViewById(R.id.a6z).setVisibility(type != 1 ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.a70).setVisibility(type != 1 ? View.VISIBLE : View.GONE);
        View decor = activity.getWindow().getDecorView();
        // With TOP|RIGHT the x offset counts from the right edge, so the menu's right side lands
        // at x. On a window 1080 wide, x 1000 gives offset 80; an x beyond the width clamps to 0.
        popup.showAtLocation(decor, Gravity.TOP | Gravity.RIGHT, Math.max(0, decor.getWidth() - x), y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
