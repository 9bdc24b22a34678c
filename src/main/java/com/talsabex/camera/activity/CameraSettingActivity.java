/*
 * Loads the settings layout, sets each switch from CameraSettings and writes every change straight
 * back through the matching setter. The save path is only displayed, formatted into a string
 * resource.
 */
package com.talsabex.camera.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.camera.CameraSettings;
import com.talsabex.camera.theme.CustomThemeActivity;

/** The camera's settings: touch to shoot, the location in pictures, HDR, and where pictures go. */
public class CameraSettingActivity extends CustomThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cam_setting_title);
        setContentView(R.layout.cam_setting_activity);
        // Each switch writes only its own setting. Changes are saved as a switch is toggled; there
        // is no save button.
        bind(R.id.cam_setting_touch, CameraSettings.isTouchCapture(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setTouchCapture(checked);
            }
        });
        bind(R.id.cam_setting_location, CameraSettings.isPositionEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setPositionEnabled(checked);
            }
        });
        bind(R.id.cam_setting_hdr, CameraSettings.isHdrOn(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setHdrOn(checked);
            }
        });
        ((TextView) findViewById(R.id.cam_setting_save_path)).setText(getString(R.string.cam_setting_save_path,
                CameraSettings.getSavePath()));
    }

    /**
     * Every id must name a CompoundButton in cam_setting_activity, or the cast fails. setChecked
     * runs before the listener is attached, so showing the stored value does not call the setter.
     */
    private void bind(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
}
