/*
 * Stand-in for Play Billing's com.android.billingclient.api.ConsumeResponseListener (not the real
 * library): the answer to consumeAsync, with the token that was asked for.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
