// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk): the outcome of a login,
// invite or share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
