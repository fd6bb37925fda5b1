/*
 * Stand-in for Play Billing's com.android.billingclient.api.InAppMessageResponseListener (not the
 * real library): the answer to showInAppMessages.
 */
package com.android.billingclient.api;

public interface InAppMessageResponseListener {

    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
