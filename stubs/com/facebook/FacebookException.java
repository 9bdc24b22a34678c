// Stand-in for the Facebook SDK (com.facebook:facebook-android-sdk): the error its callbacks get.
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Only the message constructor exists here; the SDK's class also has others, such as one
     * taking a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
