/*
 * Treats the user as signed in exactly when the community account id is neither null nor empty.
 */
package com.talsabex.camera.background.account;

import android.content.Context;
import android.text.TextUtils;

import com.talsabex.camera.community.utils.CommunityUtils;

/**
 * Whether an account is signed in to the app's community.
 */
public class LoginChecker {
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(CommunityUtils.getAccountId());
    }
}
