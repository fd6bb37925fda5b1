/*
 * Stand-in for Play Billing's com.android.billingclient.api.BillingClient (not the real library):
 * a local store that answers on the main looper, as the library does. Products come from
 * catalogue.json next to this class. A billing flow never takes payment: it hands the builder's
 * listener a PENDING purchase and keeps it. Kept purchases are static, like a store account, so
 * they outlive a client that is ended and built again. Acknowledging and consuming answer OK only
 * for a kept PURCHASED token, which the stand-in itself never makes.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Catalogued products by id, in file order. */
    private static final Map<String, ProductDetails> CATALOGUE = loadCatalogue();

    /** Kept purchases by token, in purchase order. Only touched on the main looper. */
    private static final Map<String, Purchase> STORE = new LinkedHashMap<>();

    /** Numbers the order id and token of each new purchase. */
    private static int purchaseCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params,
            InAppMessageResponseListener listener) {
        mainHandler.post(() -> listener.onInAppMessageResponse(
                new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED)));
        return result(BillingResponseCode.OK);
    }

    /** Answers the catalogued products among those asked for whose type matches the one asked. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = CATALOGUE.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Buys the first product of the flow: OK now, then a new PENDING purchase to the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        if (!CATALOGUE.containsKey(productId)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        mainHandler.post(() -> {
            Purchase purchase = newPendingPurchase(productId, params.getObfuscatedAccountId());
            STORE.put(purchase.getPurchaseToken(), purchase);
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    /** Answers the kept purchases whose product is of productType. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        mainHandler.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : STORE.values()) {
                if (CATALOGUE.get(purchase.getSkus().get(0)).getProductType().equals(productType)) {
                    found.add(purchase);
                }
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            int responseCode = ownedResponseCode(token);
            if (responseCode == BillingResponseCode.OK) {
                STORE.put(token, acknowledged(STORE.get(token)));
            }
            listener.onAcknowledgePurchaseResponse(result(responseCode));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            int responseCode = ownedResponseCode(token);
            if (responseCode == BillingResponseCode.OK) {
                STORE.remove(token);
            }
            listener.onConsumeResponse(result(responseCode), token);
        });
    }

    /** OK when a PURCHASED purchase is kept under token, ITEM_NOT_OWNED otherwise. */
    private static int ownedResponseCode(String token) {
        Purchase purchase = STORE.get(token);
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** An unsigned purchase in Play's JSON with purchaseState 4 (pending). */
    private static Purchase newPendingPurchase(String productId, String obfuscatedAccountId) {
        purchaseCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", purchaseCount))
                    .put("productId", productId)
                    .put("purchaseToken", "token-" + purchaseCount)
                    .put("purchaseState", 4)
                    .put("acknowledged", false)
                    .put("obfuscatedAccountId", obfuscatedAccountId);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase acknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, ProductDetails> loadCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("catalogue.json is not on the class path");
            }
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
            for (int i = 0; i < entries.length(); i++) {
                ProductDetails details = new ProductDetails(entries.getJSONObject(i));
                catalogue.put(details.getProductId(), details);
            }
            return catalogue;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read catalogue.json", e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are the only kind the stand-in makes, so this changes nothing. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
