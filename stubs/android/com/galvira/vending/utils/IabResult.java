/* Stand-in for the in-app billing result. */
package com.galvira.vending.utils;

public class IabResult {
    private final boolean mSuccess;
    private final String mMessage;

    public IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns the bare message, whereas the billing sample's IabResult prefixes it with
     * "IabResult: ".
     */
    @Override
    public String toString() {
        return mMessage;
    }
}
