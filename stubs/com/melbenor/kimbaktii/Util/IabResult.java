/* Stand-in for the billing helper's result (see IabHelper). */
package com.melbenor.kimbaktii.Util;

public class IabResult {

    private boolean success;

    /**
     * Holds only a success flag, not the usual response code and message.
     */
    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
