/*
 * Shows the VIP price and buys VIP through InappPurchaser. onCreate decides once whether the sale
 * price applies, asks for that single id's price and wires the buy button. The purchase screen's
 * result arrives in onActivityResult, goes into the purchaser and then reaches the button's
 * callback. onDestroy disposes the purchaser, so late callbacks never touch the finished screen.
 */
package com.talsabex.camera.vip.subscription;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mini.ygy.photo.four.R;
import com.talsabex.camera.background.account.AccountUtils;
import com.talsabex.camera.utils.PromoUtils;
import com.talsabex.camera.vip.InappPurchaser;
import com.talsabex.camera.vip.PurchaseParams;
import com.talsabex.camera.vip.SkuDetail;

import java.util.ArrayList;

/**
 * The VIP offer: its price (the sale price while a sale is on) and a button that buys VIP with the
 * device's first Google account. From another screen it is started for a result (request 1003),
 * which is 1001 with "vip_result" true once VIP is bought.
 */
public class SVipActivity extends AppCompatActivity {
    public static final int REQUEST_SVIP = 1003;
    public static final int RESULT_VIP = 1001;
    private static final String SKU = "com.talsabex.camera.combo.normal";
    private static final String SKU_SALE = "com.talsabex.camera.combo.sale";

    private InappPurchaser purchaser;

    /**
     * @param entrance where the offer was opened from
     * @param flag     unused by the offer itself
     */
    public static void startSVipActivity(Context context, int entrance, boolean flag) {
        Intent intent = new Intent(context, SVipActivity.class).putExtra("entrance", entrance);
        // Only an activity can start another for a result. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_SVIP);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_svip);
        // Read once, so the price shown and the item bought always agree, even if the config
        // changes while the screen is open.
        final boolean sale = PromoUtils.isSaleActive();
        final TextView priceText = (TextView) findViewById(R.id.sv_svip_price);
        final Button buyButton = (Button) findViewById(R.id.sv_svip_buy);
        purchaser = new InappPurchaser(this);
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sale ? SKU_SALE : SKU);
        purchaser.setSkus(skus);
        purchaser.querySkuDetails(details -> {
            for (SkuDetail detail : details) {
                // Each detail overwrites the text, so with several details the last one wins. If
                // the lookup returned nothing, the layout's text stays.
                priceText.setText(detail.getPrice());
            }
        });
        buyButton.setOnClickListener(v -> {
            Object[] accounts = AccountUtils.getAccounts(this);
            // With no account there is nothing to buy with, so a long toast is shown and no
            // purchase starts.
            if (accounts == null || accounts.length == 0) {
                Toast.makeText(this, R.string.ue, Toast.LENGTH_LONG).show();
                return;
            }
            // Type 1 maps to the VIP ids in InappPurchaser, and with sale true it buys the sale
            // id.
            purchaser.setParams(PurchaseParams.create(1, sale, ((Account) accounts[0]).name));
            purchaser.purchase(success -> {
                Toast.makeText(this, success ? R.string.tv : R.string.tt, Toast.LENGTH_SHORT).show();
                if (success) {
                    // The caller sees RESULT_VIP with vip_result true. On failure the screen stays
                    // open for another try.
                    setResult(RESULT_VIP, new Intent().putExtra("vip_result", true));
                    finish();
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the purchaser ignores request codes other than its own.
        purchaser.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        purchaser.dispose();
    }
}
