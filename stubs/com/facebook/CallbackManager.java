// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk): hands the activity results
// of the stand-in Facebook screens to the callbacks registered for their request codes.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** What a Facebook screen's result is handed to. */
    interface ResultCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Registry implements CallbackManager {
        private final SparseArray<ResultCallback> callbacks = new SparseArray<ResultCallback>();

        public void registerCallback(int requestCode, ResultCallback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultCallback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
