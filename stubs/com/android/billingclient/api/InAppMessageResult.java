/*
 * Stand-in for Play Billing's com.android.billingclient.api.InAppMessageResult (not the real
 * library): the response code handed to an InAppMessageResponseListener.
 */
package com.android.billingclient.api;

public class InAppMessageResult {

    public @interface InAppMessageResponseCode {
        int NO_ACTION_NEEDED = 0;
    }

    private final int responseCode;

    InAppMessageResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
