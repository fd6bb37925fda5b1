/*
 * Bridges Unity game code to the Google Play Billing library. Each public static entry point
 * checks for the singleton, posts the work to the current activity's UI thread and forwards it to
 * a private instance method. Results go back through UnitySendMessage to the "StoreUtility"
 * object, using the callback-name constants as method names. init must run first: it builds the
 * shared BillingClient with payListener as its purchase listener and starts the connection. A
 * product query caches ProductDetails by id, and purchase reads that cache to launch the billing
 * flow. Purchases reported by payListener or by the in-app query are kept by token in _purchases
 * until Unity acknowledges or consumes them.
 */
package com.meldaro.StoreKit;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one instance in _instance; the client and public key are static, so they outlive Destroy
 * until replaced or cleared.
 */
public class GoogleBilling {
    /**
     * Each constant is passed as the method name to UnitySendMessage, so the Unity object must
     * declare methods with exactly these names.
     */
    public final static String GOOGLE_PLAY_CONNECT_SUCCESS = "OnGooglePlayConnectSuccess";
    public final static String GOOGLE_PLAY_CONNECT_FAILED = "OnGooglePlayConnectFailed";
    public final static String QUERY_PRODUCT_SUCCESS = "OnQueryProductSuccess";
    public final static String QUERY_PRODUCT_FAILED = "OnQueryProductFailed";
    public final static String PURCHASE_SUCCESS = "OnPurchaseSuccess";
    public final static String PURCHASE_FAILED = "OnPurchaseFailed";
    public final static String PURCHASE_CANCEL = "OnPurchaseCanceled";
    public final static String CONSUME_SUCCESS = "OnConsumeSuccess";
    public final static String CONSUME_FAILED = "OnConsumeFailed";
    public final static String QUERY_INCOMPLETE_ORDER_FINISH = "OnQueryIncompleteOrderFinish";

    public final static String QUERY_SUBSCRIBE_FINISH = "OnQuerySubscribeFinish";

    /**
     * Read on every signature check in createPurchaseInfo, so setPublicKey should be called before
     * purchases are reported.
     */
    private static String _base64PublicKey = "";
    /**
     * volatile so the double-checked locking in init publishes a fully constructed instance to
     * other threads.
     */
    private static volatile GoogleBilling _instance;
    /**
     * Created by initInternal and set to null by onDestroy, but only when the client was ready at
     * that time.
     */
    private static BillingClient _billingClient;

    /**
     * Keyed by purchase token. handlePurchase adds unacknowledged PURCHASED items and the in-app
     * order query adds every PURCHASED one. An acknowledge only finds tokens stored here, and a
     * successful acknowledge or consume removes them.
     */
    private Map<String, Purchase> _purchases = new HashMap<>();
    /**
     * Replaced whole by each successful product query, so only products from the latest query can
     * be bought; a query with no results leaves an empty map.
     */
    private MutableLiveData<Map<String, ProductDetails>> _productWithProductDetails = new MutableLiveData<>();

    private static final String LOG_TAG = "GoogleBilling";

    /**
     * Every Unity callback passes through here and is also logged under LOG_TAG with the method
     * name and message.
     */
    public static void sendMessageToUnity(final String methodName, final String message) {
        Log.d(LOG_TAG, methodName + ":" + message);
        UnityPlayer.UnitySendMessage("StoreUtility", methodName, message);
    }

    /**
     * Unity's current activity serves both as the billing client context and as the target for
     * runOnUiThread.
     */
    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Only the caller that finds _instance null at entry builds the client. Later calls do nothing
     * until Destroy clears the instance; after that, a new call builds a fresh one.
     */
    public static void init() {
        if (_instance == null) {
            synchronized (GoogleBilling.class) {
                if (_instance == null) {
                    _instance = new GoogleBilling();
                }
            }
            _instance.initInternal();
        }
    }

    /**
     * payListener is a field initializer, so it is already set when this runs after construction.
     * enablePendingPurchases lets pending purchases reach payListener, where handlePurchase
     * reports them.
     */
    public void initInternal() {
        _billingClient = BillingClient.newBuilder(getActivity())
                .setListener(payListener)
                .enablePendingPurchases()  // for one-time products, and subscription prepaid plans
                .build();
        // 建立连接
        connectGoogleStore();
    }

    public static void setPublicKey(String key) {
        _base64PublicKey = key;
    }

    /**
     * 建立Google Play连接
     */
    public static void connectGoogleStore() {
        // Also the way to reconnect after onBillingServiceDisconnected, since the class does not
        // retry by itself.
        if (_instance != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    _instance.connectGoogleStoreInternal();
                }
            });
        } else {
            sendMessageToUnity(GOOGLE_PLAY_CONNECT_FAILED, "billing not init");
        }
    }

    private void connectGoogleStoreInternal() {
        // startConnection returns at once; the outcome arrives later in the listener below.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Success is reported to Unity before the in-app message request. The outcome of
                // that request is only logged and never changes what Unity receives.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    sendMessageToUnity(GOOGLE_PLAY_CONNECT_SUCCESS, "");
                    // 可以在商店是程序内首面使用 InAppMessageParams
                    InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
                            .addInAppMessageCategoryToShow(4)
                            .build();
                    // The immediate BillingResult and the later InAppMessageResult are both only
                    // logged.
                    BillingResult result = _billingClient.showInAppMessages(getActivity(), inAppMessageParams,
                            new InAppMessageResponseListener() {
                                @Override
                                public void onInAppMessageResponse(InAppMessageResult inAppMessageResult) {
                                    Log.d(LOG_TAG, "onInAppMessageResponse: " + inAppMessageResult.getResponseCode());
                                }
                            });
                    Log.d(LOG_TAG, "onInAppMessageResponse: " + result.toString());

                } else {
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(LOG_TAG, debugMessage);
                    // The library's debug message is forwarded as-is, so Unity gets free text
                    // rather than a code.
                    sendMessageToUnity(GOOGLE_PLAY_CONNECT_FAILED, debugMessage);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.d(LOG_TAG, "disconnected");
                // Unity receives the same failure callback as for a failed setup, with
                // "disconnected" as the message, and must call connectGoogleStore again.
                sendMessageToUnity(GOOGLE_PLAY_CONNECT_FAILED, "disconnected");
            }
        });
    }

    public static void queryInAppProducts(final String[] productIDs) {
        queryProducts(BillingClient.ProductType.INAPP, productIDs);
    }

    public static void querySubscribeProducts(final String[] productIDs) {
        queryProducts(BillingClient.ProductType.SUBS, productIDs);
    }

    /**
     * payType must be one of the BillingClient.ProductType strings; all ids in one call share that
     * type.
     */
    public static void queryProducts(final String payType, final String[] productIDs) {

        if (_instance != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    _instance.queryProductsInternal(payType, productIDs);
                }
            });
        } else {
            sendMessageToUnity(QUERY_PRODUCT_FAILED, "billing not init");
        }
    }

    /**
     * 查询商品(内购，订阅)
     *
     * @param payType    商品类型
     * @param productIDs 商品id
     */
    private void queryProductsInternal(final String payType, final String[] productIDs) {

        // Query item details.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // One Product entry per id, in the order given.
        for (String productId : productIDs) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(payType)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The query is asynchronous; the callback later fills the cache and reports success or
        // failure to Unity.
        _billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // A null result is only logged, so Unity gets no callback for this request.
                if (null == billingResult) {
                    Log.wtf(LOG_TAG, "onSkuDetailsResponse: null BillingResult");
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                // An OK code with a null list falls to the else branch and is reported as
                // "queryProducts error:0"-style text with the OK code.
                if (responseCode == BillingClient.BillingResponseCode.OK && null != list) {
                    Log.d(LOG_TAG, "onSkuDetailsResponse result count:" + list.size());
                    // Clearing the cache here means products from an earlier query can no longer
                    // be bought after an empty result.
                    if (list.size() == 0) {
                        _productWithProductDetails.postValue(Collections.emptyMap());
                        Log.d(LOG_TAG, "未查询到商品信息,请检查传入的商品id,或者配置是否生效");
                        sendMessageToUnity(QUERY_PRODUCT_FAILED, "未查询到商品信息,请检查传入的商品id,或者配置是否生效");
                        return;
                    }
                    Map<String, ProductDetails> productDetailsMap = new HashMap<>();
                    JSONArray productDetailsJsonArray = new JSONArray();
                    // The cache map and the JSON array for Unity are filled in the same pass, one
                    // entry per returned product.
                    for (ProductDetails details : list) {
                        productDetailsMap.put(details.getProductId(), details);

                        JSONObject productDetailsJson = new JSONObject();
                        // If a put throws, the partly filled object is still added to the array
                        // below.
                        try {
                            productDetailsJson.put("ID", details.getProductId());
                            productDetailsJson.put("Description", details.getDescription());
                            productDetailsJson.put("Title", details.getTitle());
                            productDetailsJson.put("Type", payType);
                            // A subscription has no one-time offer; its first offer's first pricing phase has the price.
                            ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
                            // For a one-time product phase stays null and every price field reads
                            // oneTime; otherwise all three read the first subscription pricing
                            // phase.
                            ProductDetails.PricingPhase phase = oneTime != null ? null
                                    : details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                            productDetailsJson.put("Price", oneTime != null ? oneTime.getFormattedPrice() : phase.getFormattedPrice());
                            productDetailsJson.put("PriceCurrencyCode", oneTime != null ? oneTime.getPriceCurrencyCode() : phase.getPriceCurrencyCode());
                            // Micros are scaled to units as a double, so 1990000 micros gives
                            // 1.99, possibly with floating-point rounding.
                            productDetailsJson.put("PriceAmount", (oneTime != null ? oneTime.getPriceAmountMicros() : phase.getPriceAmountMicros()) * 0.000001);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        productDetailsJsonArray.put(productDetailsJson);
                    }
                    // The cache is posted only after the loop, so it never holds a partial result.
                    _productWithProductDetails.postValue(productDetailsMap);
                    Log.d(LOG_TAG, productDetailsJsonArray.toString());
                    sendMessageToUnity(QUERY_PRODUCT_SUCCESS, productDetailsJsonArray.toString());
                } else {
                    String message = "queryProducts error:" + responseCode;
                    Log.d(LOG_TAG, message);
                    sendMessageToUnity(QUERY_PRODUCT_FAILED, message);
                }
            }
        });
    }

    /**
     * 购买商品
     *
     * @param productId id
     * @param customMsg 自定义字符串
     */
    public static void purchase(final String productId, String customMsg) {
        if (null != _instance) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    _instance.purchaseInternal(productId, customMsg);
                }
            });
        } else {
            sendMessageToUnity(PURCHASE_FAILED, "billing not init");
        }
    }


    private void purchaseInternal(final String productId, String customMsg) {
        // Reads whatever map the most recent product query posted.
        Map<String, ProductDetails> detailsMap = _productWithProductDetails.getValue();

        // The map is unset until a product query has delivered its result
        ProductDetails productDetails = detailsMap == null ? null : detailsMap.get(productId);
        // Fails for an id missing from the latest query and for any purchase made before a query
        // has delivered.
        if (null == productDetails) {
            sendMessageToUnity(PURCHASE_FAILED, "sku not found! please contact developer");
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();

        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(customMsg)
                .build();

        // Launch the billing flow
        BillingResult billingResult = _billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        // Only a launch failure is reported here. The purchase outcome itself arrives later
        // through payListener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            String message = "Billing failed with code:" + billingResult.getResponseCode() + ", message: "
                    + billingResult.getDebugMessage();
            Log.d(LOG_TAG, message);
            sendMessageToUnity(PURCHASE_FAILED, message);
        }
    }

    /**
     * Builds the purchase JSON shared by purchase success and both order queries.
     */
    private JSONObject createPurchaseInfo(Purchase purchase) {
        JSONObject purchaseInfo = new JSONObject();
        try {
            purchaseInfo.put("TransactionID", purchase.getOrderId());
            purchaseInfo.put("PurchaseToken", purchase.getPurchaseToken());
            purchaseInfo.put("IsAcknowledged", purchase.isAcknowledged());
            purchaseInfo.put("ObfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());  // 传递したobfuscatedAccountId
            final String signature = purchase.getSignature();
            // The flag is the string form of the boolean from the signature check over the
            // purchase's original JSON, so Unity receives "true" or "false".
            purchaseInfo.put("SignatureFlag", "" + verifyValidSignature(purchase.getOriginalJson(), signature));
            ArrayList<String> records = purchase.getSkus();
            // Only the first product id is reported; an empty list leaves ProductID out.
            if (records.size() > 0) {
                purchaseInfo.put("ProductID", records.get(0));
            }
            // put购买状态值
            purchaseInfo.put("PurchaseState",purchase.getPurchaseState());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseInfo;
    }

    /**
     * parse purchase information
     *
     * @param purchase the purchase model
     */
    private void handlePurchase(Purchase purchase) {
        // Only unacknowledged purchases are kept for later acknowledgement. Success is reported to
        // Unity either way, so Unity receives already acknowledged purchases too.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 交易成功
            // 如果未校验，增加到集合
            if (!purchase.isAcknowledged()) {
                _purchases.put(purchase.getPurchaseToken(), purchase);
            }
            sendMessageToUnity(PURCHASE_SUCCESS, createPurchaseInfo(purchase).toString());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 交易失败
            sendMessageToUnity(PURCHASE_FAILED, "");
        } else {
            sendMessageToUnity(PURCHASE_FAILED, "purchase failed with unspecified state");
        }
    }

    /**
     * Acknowledgement results reuse the consume callback names, so Unity cannot tell which of the
     * two calls a result belongs to.
     */
    public static void acknowledgePurchaseAsync(final String purchaseToken) {
        if (_instance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _instance.acknowledgePurchaseAsyncInternal(purchaseToken);
                }
            });
        } else {
            sendMessageToUnity(CONSUME_FAILED, "billing not init");
        }
    }

    private void acknowledgePurchaseAsyncInternal(final String purchaseToken) {
        Purchase purchase = _purchases.get(purchaseToken);
        // Only unacknowledged purchases are kept, so an unknown token has nothing to acknowledge
        if (purchase == null) {
            return;
        }
        // A stored purchase that is not PURCHASED or is already acknowledged ends here without any
        // Unity callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                _billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        // The token is removed only on OK, so after a failure Unity can retry with
                        // the same token.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 确认成功
                            Log.d(LOG_TAG, "订阅成功...");
                            // 移除已经确认的
                            _purchases.remove(purchaseToken);
                            sendMessageToUnity(CONSUME_SUCCESS, "");
                        } else {
                            // 失败直接回调
                            Log.d(LOG_TAG, "订阅失败...");
                            sendMessageToUnity(CONSUME_FAILED, "");
                        }
                    }
                });
            }
        }
    }

    public static void consumePurchaseAsync(final String purchaseToken) {
        if (_instance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _instance.consumePurchaseAsyncInternal(purchaseToken);
                }
            });
        } else {
            sendMessageToUnity(CONSUME_FAILED, "billing not init");
        }
    }

    /**
     * Unlike acknowledge, this does not look up _purchases; any token is sent to the library, and
     * removal from the map only happens on success.
     */
    private void consumePurchaseAsyncInternal(final String purchaseToken) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The callback gets the token back as outToken, but removal uses the captured
        // purchaseToken.
        _billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                _purchases.remove(purchaseToken);
                sendMessageToUnity(CONSUME_SUCCESS, "");
            } else {
                sendMessageToUnity(CONSUME_FAILED, "");
            }

        });

    }

    /**
     * Without an instance Unity still gets the finish callback, but with an empty message instead
     * of a JSON array, the same as query failures below.
     */
    public static void queryIncompleteOrder() {
        if (_instance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _instance.queryIncompleteOrderInternal();
                }
            });
        } else {
            sendMessageToUnity(QUERY_INCOMPLETE_ORDER_FINISH, "");
        }
    }

    private void queryIncompleteOrderInternal() {
        // The static field is copied so the null check and the call use the same client.
        BillingClient billingClient = _billingClient;
        if (billingClient == null) {
            Log.d(LOG_TAG, "queryPurchases billingClient is null");
            sendMessageToUnity(QUERY_INCOMPLETE_ORDER_FINISH, "");
            return;
        }

        // Only in-app products are queried here; subscriptions go through querySubscribeOrder.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.d(LOG_TAG, "Billing client was null or result code is:" + billingResult.getDebugMessage());
                            sendMessageToUnity(QUERY_INCOMPLETE_ORDER_FINISH, "");
                            return;
                        }

                        JSONArray jsonArray = new JSONArray();

                        // PURCHASED items are stored even when already acknowledged and reported
                        // in full. PENDING items get a minimal object with lowercase keys, and
                        // other states are skipped. For example, one purchased and one pending
                        // order give an array of two objects with different key sets.
                        for (final Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                _purchases.put(purchase.getPurchaseToken(), purchase);
                                jsonArray.put(createPurchaseInfo(purchase));
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                final ArrayList<String> records = purchase.getSkus();
                                JSONObject purchaseInfo = new JSONObject();
                                try {
                                    // The state is written as the string "2", not as the library's
                                    // integer used under "PurchaseState".
                                    purchaseInfo.put("purchaseState", "2");
                                    if (records.size() > 0) {
                                        purchaseInfo.put("productId", records.get(0));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(LOG_TAG, "queryPurchasesAsync");
                                jsonArray.put(purchaseInfo);
                            }
                        }
                        sendMessageToUnity(QUERY_INCOMPLETE_ORDER_FINISH, jsonArray.toString());
                    }
                }
        );

    }

    public static void querySubscribeOrder() {
        if (_instance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    _instance.querySubscribeOrderInternal();
                }
            });
        } else {
            sendMessageToUnity(QUERY_SUBSCRIBE_FINISH, "");
        }
    }

    /**
     * Same flow as the in-app query but for subscriptions, with a lighter result.
     */
    private void querySubscribeOrderInternal() {
        BillingClient billingClient = _billingClient;
        if (billingClient == null) {
            Log.d(LOG_TAG, "queryPurchases billingClient is null");
            sendMessageToUnity(QUERY_SUBSCRIBE_FINISH, "");
            return;
        }

        // Uses the overload that takes the product type string directly instead of a params
        // object.
        billingClient.queryPurchasesAsync(
                BillingClient.ProductType.SUBS,
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.d(LOG_TAG, "Billing client was null or result code is:" + billingResult.getDebugMessage());
                        sendMessageToUnity(QUERY_SUBSCRIBE_FINISH, "");
                        return;
                    }
                    JSONArray jsonArray = new JSONArray();
                    // Subscriptions found here are not stored in _purchases, so
                    // acknowledgePurchaseAsync acts on them only if payListener stored them
                    // earlier.
                    for (final Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            jsonArray.put(createPurchaseInfo(purchase));
                        }

                    }
                    Log.d(LOG_TAG, "\u8ba2\u9605\u72b6\u6001\u67e5\u8be2" + " " + jsonArray.toString());
                    sendMessageToUnity(QUERY_SUBSCRIBE_FINISH, jsonArray.toString());
                }
        );

    }

    /**
     * Passes the stored key, the signed JSON and the signature to Security.verifyPurchase and
     * returns its boolean.
     */
    private boolean verifyValidSignature(final String signedData, final String signature) {
        return Security.verifyPurchase(_base64PublicKey, signedData, signature);
    }

    /**
     * Clears the singleton even when onDestroy kept the client, so the next init builds a new
     * client.
     */
    public static void Destroy() {
        if (_instance != null) {
            _instance.onDestroy();
            _instance = null;
        }
    }

    public void onDestroy() {
        // The connection is ended and the client cleared only when it reports ready; otherwise the
        // old client reference stays.
        if (_billingClient != null && _billingClient.isReady()) {
            _billingClient.endConnection();
            _billingClient = null;
        }
    }

    /**
     * Receives every result of launchBillingFlow, because initInternal registers it on the client.
     */
    private PurchasesUpdatedListener payListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    // Each purchase in the list is handled on its own, so Unity may receive
                    // several callbacks for one update.
                    if (list != null) {
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    } else {
                        final String errorMessage = "Null Purchase List Returned from OK response!";
                        Log.d(LOG_TAG, errorMessage);
                        sendMessageToUnity(PURCHASE_FAILED, errorMessage);
                    }
                    break;
                // Tells Unity the item is already owned; the in-app order query can then find the
                // unfinished purchase.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    sendMessageToUnity(PURCHASE_FAILED, "onPurchasesUpdated: The user already owns this item");
                    break;
                // The library's debug message goes only to the log; Unity receives a fixed
                // explanation.
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.e(LOG_TAG, billingResult.getDebugMessage());
                    sendMessageToUnity(PURCHASE_FAILED, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                    break;
                // Cancellation has its own callback, so Unity can tell it apart from a failure.
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // Handle an error caused by a user cancelling the purchase flow.
                    Log.i(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
                    sendMessageToUnity(PURCHASE_CANCEL, "");
                    break;
                default:
                    // Handle any other error codes.
                    final String errorMessage = "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage();
                    Log.d(LOG_TAG, errorMessage);
                    sendMessageToUnity(PURCHASE_FAILED, errorMessage);
                    break;
            }
        }
    };

}
