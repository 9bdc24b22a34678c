package com.talsabex.camera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mini.ygy.photo.four.R;

/**
 * Promotes the duplicate-photo cleaner app: a word about it and a button that opens its store
 * page (extra "com.jb.zcamera.extra.GA_LINK").
 */
public class GOSpeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gal_go_speed_title);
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
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // no store app on this device
                }
                finish();
            }
        });
        page.addView(getButton);
        setContentView(page);
    }
}
