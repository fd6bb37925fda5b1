/*
 * Stand-in for Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (not the real
 * library): given to the BillingClient builder, told the purchases that a billing flow produced.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
