/*
 * Shows one checkbox, built in code, that mirrors the app lock flag kept by PasswordLockChecker,
 * and writes every change straight back to it.
 */
package com.talsabex.camera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.gallery.view.PasswordLockChecker;

/**
 * The app lock setting: one switch, saved at once.
 */
public class AppLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gal_app_lock);
        CheckBox lockSwitch = new CheckBox(this);
        lockSwitch.setText(R.string.gal_app_lock_hint);
        lockSwitch.setChecked(PasswordLockChecker.isAppLockEnabled());
        // The listener is attached after setChecked, so showing the stored value does not write it
        // back. Each later toggle saves at once, with no confirmation.
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PasswordLockChecker.setAppLockEnabled(isChecked);
            }
        });
        setContentView(lockSwitch);
    }
}
