/*
 * Binds the screen-lock switch and the pictures row to ScreenLockSettings. The switch writes
 * through on each toggle. The row opens the gallery and shows how many background pictures are
 * stored, refreshed on every resume.
 */
package com.talsabex.camera.screenlock.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.ui.CustomSwitchCompat;

/**
 * The screen-lock settings screen: turns the screen lock on or off, and opens the gallery to
 * choose its background pictures (the ones chosen before come preselected).
 */
public class ScreenLockSettingActivity extends AppCompatActivity {
    private TextView picturesRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_screen_lock);
        setTitle(R.string.sv_screen_lock_settings);
        CustomSwitchCompat enabledSwitch = (CustomSwitchCompat) findViewById(R.id.sv_screen_lock_switch);
        // The stored state is set before the listener is attached, so this first check writes
        // nothing back.
        enabledSwitch.setChecked(ScreenLockSettings.getInstance().isEnabled());
        enabledSwitch.setOnCheckedChangeListener((button, checked) -> ScreenLockSettings.getInstance().setEnabled(checked));
        picturesRow = (TextView) findViewById(R.id.sv_screen_lock_pictures);
        // The gallery is started by class name with its own action. It gets the current background
        // URIs under the URI array extra.
        picturesRow.setOnClickListener(v -> startActivity(new Intent("com.talsabex.camera.action.SELECT_SCREEN_LOCK_BG")
                .setClassName(this, "com.talsabex.camera.gallery.common.GalleryActivity")
                .putParcelableArrayListExtra("com.jb.zcamera.extra.URI_ARRAY", ScreenLockSettings.getInstance().getBackgroundUris())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on each resume picks up pictures chosen in the gallery once it returns here.
        picturesRow.setText(getString(R.string.sv_screen_lock_pictures, ScreenLockSettings.getInstance().getBackgroundUris().size()));
    }
}
