package com.talsabex.camera.standin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsabex.camera.community.utils.CommunityUtils;
import com.talsabex.camera.filterstore.utils.ServerConnection;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in service: the person types a name, the app's server signs that account
 * in (creating it when new), the app keeps the account and the screen finishes with RESULT_OK.
 */
public class SignInActivity extends Activity {
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(this);
        name.setHint("Your name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(name.getText().toString().trim());
            }
        });
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn(final String typed) {
        if (typed.isEmpty()) {
            return;
        }
        ServerConnection.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = ServerConnection.post("/account/signin", null, "name", typed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String accountId = reply != null && reply.optInt("code") == 1 ? reply.optString("accountId") : "";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accountId.isEmpty()) {
                            Toast.makeText(SignInActivity.this, "Sign-in failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        CommunityUtils.saveAccount(accountId);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
