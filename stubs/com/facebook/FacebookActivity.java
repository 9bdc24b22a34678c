// Stand-in for the Facebook app's screens (com.facebook:facebook-android-sdk's FacebookActivity):
// the sign-in, where the person types the account to log in with, and the invite confirmation.
// Its result goes back to the caller's onActivityResult and on to the CallbackManager.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_LOGIN = "login";
    public static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean login = getIntent().getBooleanExtra(EXTRA_LOGIN, false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(login ? "Log in to Facebook" : getIntent().getStringExtra(EXTRA_MESSAGE));
        root.addView(message);
        // This stub takes the account from a typed field and returns it as a plain extra; the
        // SDK's FacebookActivity runs its own login flow instead.
        final EditText account = new EditText(this);
        account.setHint("Email or phone");
        if (login) {
            root.addView(account);
        }
        Button ok = new Button(this);
        ok.setText(login ? "Log in" : "Send");
        ok.setOnClickListener(v -> {
            String name = account.getText().toString().trim();
            if (login && TextUtils.isEmpty(name)) {
                account.setError("Type your account");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, name));
            finish();
        });
        root.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }
}
