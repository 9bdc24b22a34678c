/*
 * Builds a single padded text view in code that shows the app name and the installed version name.
 */
package com.talsabex.camera.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sv_about);
        // The version stays empty if the package lookup fails, so the version line is still shown.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the running app is always installed
        }
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        // sv_version is a format string that takes the version as its one argument. The padding
        // above is in pixels.
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.sv_version, version));
        setContentView(text);
    }
}
