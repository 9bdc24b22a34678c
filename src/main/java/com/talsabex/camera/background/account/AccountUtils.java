/*
 * Lists the device's Google-type accounts through the application context's AccountManager and
 * returns that array typed as Object[].
 */
package com.talsabex.camera.background.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The Google accounts on the device, which purchases are made with.
 */
public class AccountUtils {
    public static Object[] getAccounts(Context context) {
        Account[] accounts = AccountManager.get(context.getApplicationContext()).getAccountsByType("com.google");
        return accounts;
    }
}
