// Stand-in for Google Play's purchase screen: shows the product, its price and the account, and
// on "Buy" asks the stand-in billing service (PlayBilling) for payment, which it declines unless a
// test made it answer paid. The result goes back to the app with PlayBilling.EXTRA_PURCHASED.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PlayPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String sku = getIntent().getStringExtra(PlayBilling.EXTRA_SKU);
        final String account = getIntent().getStringExtra(PlayBilling.EXTRA_ACCOUNT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(this);
        text.setText(sku + "\n" + PlayBilling.priceOf(sku) + "\n" + account);
        root.addView(text);
        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setId(android.R.id.button1);
        buy.setOnClickListener(v -> {
            boolean paid = PlayBilling.priceOf(sku) != null && PlayBilling.answersPaid(this);
            if (paid) {
                PlayBilling.recordPurchase(this, account, sku);
            }
            setResult(RESULT_OK, new Intent().putExtra(PlayBilling.EXTRA_SKU, sku)
                    .putExtra(PlayBilling.EXTRA_PURCHASED, paid));
            finish();
        });
        root.addView(buy);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }
}
