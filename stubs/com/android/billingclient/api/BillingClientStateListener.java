/*
 * Stand-in for Play Billing's com.android.billingclient.api.BillingClientStateListener (not the real
 * library): told when startConnection has finished or the connection is lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
