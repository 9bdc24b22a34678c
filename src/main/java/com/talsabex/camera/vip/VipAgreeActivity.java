/*
 * Builds its screen in code as a padded text view holding the terms inside a scroll view, with
 * R.string.ub as the title.
 */
package com.talsabex.camera.vip;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

/**
 * The VIP terms of purchase.
 */
public class VipAgreeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ub);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.sv_vip_terms);
        // When the request_focus extra is true, the text view is made focusable and takes focus.
        // When the extra is missing it defaults to false, and neither happens.
        if (getIntent().getBooleanExtra("request_focus", false)) {
            text.setFocusable(true);
            text.requestFocus();
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
