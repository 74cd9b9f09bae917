/* Stand-in for the Twitter kit's sign-in callback: the result is the signed-in user name. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    /**
     * Takes T itself, where the Twitter kit passes a Result<T>.
     */
    public abstract void success(T result);

    public abstract void failure(TwitterAuthException exception);
}
