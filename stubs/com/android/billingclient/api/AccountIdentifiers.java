/*
 * Stand-in for Play Billing's com.android.billingclient.api.AccountIdentifiers (not the real
 * library): the obfuscated account id that was given when the purchase was made.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** Null when no id was given. */
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
