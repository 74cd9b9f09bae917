/* Stand-in for the Twitter kit's sign-in failure (a sign-in service, not served here). */
package com.twitter.sdk.android.core;

/**
 * Extends RuntimeException directly, not the kit's TwitterException.
 */
public class TwitterAuthException extends RuntimeException {

    public TwitterAuthException(String message) {
        super(message);
    }
}
