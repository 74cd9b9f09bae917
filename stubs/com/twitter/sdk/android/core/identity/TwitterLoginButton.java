/*
 * Stand-in for the Twitter kit's login button (a sign-in service, not served here). No Twitter
 * server is called: a click answers failure, unless a test's own call to signInForTest has named
 * the user that signs in.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthException;

public class TwitterLoginButton extends Button {

    private static String testUser = null;
    private Callback<String> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    /** Only for tests: the user that the next clicks sign in, or null for failure. */
    public static void signInForTest(String userName) {
        testUser = userName;
    }

    public void setCallback(Callback<String> callback) {
        this.callback = callback;
    }

    /**
     * Answers the callback at once on click, whereas the kit's button starts an authorization flow
     * whose answer arrives through onActivityResult.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (testUser != null) {
            callback.success(testUser);
        } else {
            callback.failure(new TwitterAuthException("Twitter sign-in is not available"));
        }
        return true;
    }

    /** The stand-in answers in performClick, so no activity result is its. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
