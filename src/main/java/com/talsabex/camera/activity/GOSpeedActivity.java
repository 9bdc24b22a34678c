/*
 * Builds a vertical layout in code with a text and a button. The button passes the link from the
 * launching intent to MarketLauncher and then closes the screen.
 */
package com.talsabex.camera.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.utils.MarketLauncher;

/**
 * Promotes the duplicate-photo cleaner app: a word about it and a button that opens its store
 * page (extra "com.jb.zcamera.extra.GA_LINK").
 */
public class GOSpeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gal_go_speed_title);
        // The link is read once, at creation. It is null if the launching intent lacks the extra,
        // and it is passed on as it is.
        final String link = getIntent().getStringExtra("com.jb.zcamera.extra.GA_LINK");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(R.string.gal_go_speed_text);
        page.addView(text);
        Button getButton = new Button(this);
        getButton.setText(R.string.gal_go_speed_get);
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketLauncher.openUrl(GOSpeedActivity.this, link);
                // The screen finishes whatever openUrl does, so going back leads to the previous
                // screen.
                finish();
            }
        });
        page.addView(getButton);
        setContentView(page);
    }
}
