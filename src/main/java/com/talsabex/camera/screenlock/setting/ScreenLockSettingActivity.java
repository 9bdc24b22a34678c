package com.talsabex.camera.screenlock.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ui.CustomSwitchCompat;

/**
 * The screen-lock settings screen: turns the screen lock on or off.
 */
public class ScreenLockSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_screen_lock);
        setTitle(R.string.sv_screen_lock_settings);
        CustomSwitchCompat enabledSwitch = (CustomSwitchCompat) findViewById(R.id.sv_screen_lock_switch);
        enabledSwitch.setChecked(ScreenLockSettings.getInstance().isEnabled());
        enabledSwitch.setOnCheckedChangeListener((button, checked) -> ScreenLockSettings.getInstance().setEnabled(checked));
    }
}
