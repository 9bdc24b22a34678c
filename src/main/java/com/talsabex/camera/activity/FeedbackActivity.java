/*
 * Reads a message from the feedback layout. On Send it hands the message to a mail app through a
 * mailto intent, with the app name in the subject, and the screen closes once a mail app takes it.
 */
package com.talsabex.camera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.mini.ygy.photo.four.R;

/**
 * Feedback: the person writes a message, which goes out through their mail app.
 */
public class FeedbackActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_feedback);
        setTitle(R.string.sv_feedback);
        final EditText message = (EditText) findViewById(R.id.sv_feedback_text);
        Button send = (Button) findViewById(R.id.sv_feedback_send);
        send.setOnClickListener(v -> {
            String text = message.getText().toString().trim();
            // Blank or whitespace-only text shows the hint as an error and sends nothing.
            if (TextUtils.isEmpty(text)) {
                message.setError(getString(R.string.sv_feedback_hint));
                return;
            }
            // ACTION_SENDTO with a mailto URI is answered only by mail apps. This URI carries no
            // recipient.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.sv_feedback))
                    .putExtra(Intent.EXTRA_TEXT, text);
            try {
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                // When no mail app is installed, the exception message is shown on the field and
                // the screen stays open.
                message.setError(e.getMessage());
            }
        });
    }
}
