/*
 * Stand-in for Play Billing's com.android.billingclient.api.InAppMessageParams (not the real
 * library). The stand-in shows no messages, so the categories asked for are not kept.
 */
package com.android.billingclient.api;

public class InAppMessageParams {

    private InAppMessageParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder addInAppMessageCategoryToShow(int inAppMessageCategoryId) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
