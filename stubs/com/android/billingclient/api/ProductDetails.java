/*
 * Stand-in for Play Billing's com.android.billingclient.api.ProductDetails (not the real library),
 * built from one entry of the stand-in's catalogue.json. An in-app product has a one-time offer and
 * no subscription offers; a subscription has no one-time offer and one subscription offer with one
 * pricing phase. Both carry the entry's price.
 */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {

    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(JSONObject entry) throws JSONException {
        productId = entry.getString("productId");
        productType = entry.getString("type");
        title = entry.getString("title");
        description = entry.getString("description");
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimePurchaseOfferDetails = null;
            subscriptionOfferDetails = List.of(new SubscriptionOfferDetails(new PricingPhase(entry)));
        } else {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(entry);
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** Null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** The price getters that a one-time offer and a pricing phase share. */
    static class Price {
        private final String formattedPrice;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;

        Price(JSONObject entry) throws JSONException {
            formattedPrice = entry.getString("formattedPrice");
            priceCurrencyCode = entry.getString("priceCurrencyCode");
            priceAmountMicros = entry.getLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    /**
     * Here this offer and PricingPhase take their getters from the shared Price class; in Play
     * Billing they have no common superclass.
     */
    public static class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject entry) throws JSONException {
            super(entry);
        }
    }

    /**
     * Carries only a price here; Play Billing's pricing phase also gives the billing period, the
     * billing cycle count and the recurrence mode.
     */
    public static class PricingPhase extends Price {
        PricingPhase(JSONObject entry) throws JSONException {
            super(entry);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Has no offer token here, unlike Play Billing's getOfferToken, which a subscription's billing
     * flow needs.
     */
    public static class SubscriptionOfferDetails {
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(PricingPhase pricingPhase) {
            pricingPhases = new PricingPhases(List.of(pricingPhase));
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
