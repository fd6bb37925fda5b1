/*
 * Tests GoogleBilling's bridge to Unity under Robolectric. Every result is read back from "Unity"
 * log entries that start with "StoreUtility.", as "Method: message". setUp gives the package a
 * signature, runs a game activity and empties BillingClient's STORE. tearDown destroys the billing
 * singleton and clears the public key, so no test inherits another's connection or key. Private
 * fields are reached by reflection: GoogleBilling's _instance and payListener, and BillingClient's
 * static STORE, which lets tests hand purchases straight to the listener.
 */
package com.meldaro.StoreKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixlanor.tilemaster3d.mUnityPlayerActivity;
import com.weldanix.sdk.framework.GameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

    @Before
    public void setUp() throws Exception {
        // Clears the static game-activity reference left by an earlier test before a new one is
        // built.
        GameActivity.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlanor.tilemaster3d").signatures = new Signature[]{new Signature(new byte[]{1})};
        Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
        // Purchases left in STORE by an earlier test would otherwise appear in order queries and
        // lookups by token.
        store().clear();
    }

    @After
    public void tearDown() {
        GoogleBilling.Destroy();
        GoogleBilling.setPublicKey("");
    }

    @Test
    public void initConnects() {
        connect();
        // A successful connect is reported with an empty message.
        assertEquals(List.of("OnGooglePlayConnectSuccess: "), events());
    }

    @Test
    public void queriesReportInAppAndSubscriptionPrices() throws Exception {
        connect();
        GoogleBilling.queryInAppProducts(new String[]{"coins_100"});
        idle();
        JSONArray inApp = new JSONArray(payload("OnQueryProductSuccess"));
        assertEquals(1, inApp.length());
        assertEquals("coins_100", inApp.getJSONObject(0).getString("ID"));
        assertEquals("inapp", inApp.getJSONObject(0).getString("Type"));
        // PriceAmount is compared as a double with a tolerance, while the subscription check below
        // compares the formatted Price string.
        assertEquals(0.99, inApp.getJSONObject(0).getDouble("PriceAmount"), 1e-9);
        GoogleBilling.querySubscribeProducts(new String[]{"vip_weekly"});
        idle();
        JSONObject subs = new JSONArray(payload("OnQueryProductSuccess")).getJSONObject(0);
        assertEquals("vip_weekly", subs.getString("ID"));
        assertEquals("subs", subs.getString("Type"));
        assertEquals("$1.99", subs.getString("Price"));
    }

    @Test
    public void pendingPurchaseFailsEmptyAndIsListedIncomplete() throws Exception {
        connect();
        GoogleBilling.queryInAppProducts(new String[]{"coins_100"});
        idle();
        GoogleBilling.purchase("coins_100", "player-7");
        idle();
        // A pending purchase fails with an empty message but stays listed as incomplete, with
        // purchaseState "2" reported as a string.
        assertEquals("", payload("OnPurchaseFailed"));
        GoogleBilling.queryIncompleteOrder();
        idle();
        JSONArray orders = new JSONArray(payload("OnQueryIncompleteOrderFinish"));
        assertEquals(1, orders.length());
        assertEquals("2", orders.getJSONObject(0).getString("purchaseState"));
        assertEquals("coins_100", orders.getJSONObject(0).getString("productId"));
    }

    @Test
    public void paidPurchaseIsAcknowledgedThenConsumed() throws Exception {
        connect();
        // Acknowledging and consuming both report through OnConsumeSuccess, so the count goes from
        // 1 to 2.
        deliver(paidJson("paid-1"), "");
        GoogleBilling.acknowledgePurchaseAsync("paid-1");
        idle();
        assertEquals(1, count("OnConsumeSuccess"));
        GoogleBilling.consumePurchaseAsync("paid-1");
        idle();
        assertEquals(2, count("OnConsumeSuccess"));
        assertEquals(0, count("OnConsumeFailed"));
    }

    @Test
    public void signatureFlagTellsGoodFromTampered() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        GoogleBilling.setPublicKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // Uses the same SHA1withRSA algorithm as Security, over the UTF-8 bytes of exactly the
        // JSON that is delivered.
        java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        String json = paidJson("paid-1");
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        connect();

        deliver(json, signature);
        JSONObject good = new JSONObject(payload("OnPurchaseSuccess"));
        assertEquals("true", good.getString("SignatureFlag"));
        assertEquals("paid-1", good.getString("PurchaseToken"));
        assertEquals("coins_100", good.getString("ProductID"));
        assertEquals("player-7", good.getString("ObfuscatedAccountId"));

        // The signature made for "paid-1" does not match the JSON for "paid-2". The purchase still
        // reaches OnPurchaseSuccess, but its SignatureFlag is "false".
        deliver(paidJson("paid-2"), signature);
        assertEquals("false", new JSONObject(payload("OnPurchaseSuccess")).getString("SignatureFlag"));
    }

    @Test
    public void callsBeforeInitAnswerNotInit() {
        GoogleBilling.connectGoogleStore();
        GoogleBilling.queryInAppProducts(new String[]{"coins_100"});
        GoogleBilling.purchase("coins_100", "player-7");
        GoogleBilling.acknowledgePurchaseAsync("token-1");
        GoogleBilling.consumePurchaseAsync("token-1");
        GoogleBilling.queryIncompleteOrder();
        GoogleBilling.querySubscribeOrder();
        idle();
        // Before init each call answers at once with "billing not init", one event per call and in
        // call order. Acknowledge and consume both answer OnConsumeFailed, and the two order
        // queries finish with an empty message instead of failing.
        assertEquals(List.of("OnGooglePlayConnectFailed: billing not init", "OnQueryProductFailed: billing not init",
                "OnPurchaseFailed: billing not init", "OnConsumeFailed: billing not init",
                "OnConsumeFailed: billing not init", "OnQueryIncompleteOrderFinish: ", "OnQuerySubscribeFinish: "), events());
    }

    @Test
    public void unknownIdsFailTheQuery() {
        connect();
        // An id that the catalog does not know fails the whole query, and no success is sent.
        GoogleBilling.queryInAppProducts(new String[]{"gems_999"});
        idle();
        assertEquals(1, count("OnQueryProductFailed"));
        assertEquals(0, count("OnQueryProductSuccess"));
    }

    @Test
    public void buyingBeforeAnyQueryFindsNoSku() {
        connect();
        GoogleBilling.purchase("coins_100", "player-7");
        idle();
        // A purchase needs product details from an earlier query.
        assertEquals("sku not found! please contact developer", payload("OnPurchaseFailed"));
    }

    @Test
    public void failedFlowsAnswerCancelOrFailure() throws Exception {
        connect();
        PurchasesUpdatedListener listener = payListener();
        // The five results go straight to the listener; events index 0 is the connect success,
        // hence 6 events. Canceled and already-owned results, and developer errors, get fixed
        // texts. Other codes print as "BillingResult [code]: debug message", so ITEM_UNAVAILABLE
        // with "gone" gives "BillingResult [4]: gone". An OK result with a null list also fails.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, ""), null);
        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        listener.onPurchasesUpdated(result(BillingResponseCode.DEVELOPER_ERROR, ""), null);
        listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE, "gone"), null);
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), null);
        List<String> events = events();
        assertEquals(6, events.size());
        assertEquals("OnPurchaseCanceled: ", events.get(1));
        assertEquals("OnPurchaseFailed: onPurchasesUpdated: The user already owns this item", events.get(2));
        assertTrue(events.get(3).startsWith("OnPurchaseFailed: onPurchasesUpdated: Developer error means"));
        assertEquals("OnPurchaseFailed: BillingResult [4]: gone", events.get(4));
        assertEquals("OnPurchaseFailed: Null Purchase List Returned from OK response!", events.get(5));
    }

    @Test
    public void acknowledgingAnUnknownTokenSendsNothing() {
        connect();
        GoogleBilling.acknowledgePurchaseAsync("nobody");
        idle();
        // An acknowledge for a token not in STORE produces no event at all; only the connect
        // success is logged.
        assertEquals(List.of("OnGooglePlayConnectSuccess: "), events());
    }

    @Test
    public void destroyThenInitConnectsAnew() {
        connect();
        GoogleBilling.Destroy();
        connect();
        // After Destroy, init builds a new connection and reports a second success.
        assertEquals(2, count("OnGooglePlayConnectSuccess"));
    }

    private static void connect() {
        GoogleBilling.init();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** Play's JSON of a paid (state 0), unacknowledged coins_100 purchase. */
    private static String paidJson(String token) throws Exception {
        // Token "paid-1" gives orderId "GPA.paid-1"; state 0 and acknowledged false make the
        // purchase paid but not yet acknowledged.
        return new JSONObject().put("orderId", "GPA." + token).put("productId", "coins_100").put("purchaseToken", token)
                .put("purchaseState", 0).put("acknowledged", false).put("obfuscatedAccountId", "player-7").toString();
    }

    // Test-only plumbing: the stand-in never makes a paid purchase, so the test keeps one in its
    // STORE and hands it to the listener GoogleBilling gave the BillingClient builder.

    private static void deliver(String json, String signature) throws Exception {
        // STORE is keyed by purchase token so later acknowledge, consume and order queries can
        // find the purchase; it then reaches the listener as an OK update.
        Purchase purchase = new Purchase(json, signature);
        store().put(purchase.getPurchaseToken(), purchase);
        payListener().onPurchasesUpdated(result(BillingResponseCode.OK, ""), List.of(purchase));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Purchase> store() throws Exception {
        Field store = BillingClient.class.getDeclaredField("STORE");
        store.setAccessible(true);
        // STORE is static, so it is read with a null receiver.
        return (Map<String, Purchase>) store.get(null);
    }

    private static PurchasesUpdatedListener payListener() throws Exception {
        Field instance = GoogleBilling.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        Field listener = GoogleBilling.class.getDeclaredField("payListener");
        listener.setAccessible(true);
        // Reads the listener off the current singleton, so init must have run first.
        return (PurchasesUpdatedListener) listener.get(instance.get(null));
    }

    /** What reached Unity's StoreUtility, as "Method: message". */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps only StoreUtility messages and strips the prefix, leaving "Method: message".
            if (item.msg.startsWith("StoreUtility.")) {
                events.add(item.msg.substring("StoreUtility.".length()));
            }
        }
        return events;
    }

    private static int count(String method) {
        int n = 0;
        for (String event : events()) {
            // Matches "method: " including the colon and space, so counting "OnConsume" does not
            // also count "OnConsumeSuccess".
            if (event.startsWith(method + ": ")) {
                n++;
            }
        }
        return n;
    }

    /** The message of the last event sent to method. */
    private static String payload(String method) {
        String found = null;
        for (String event : events()) {
            if (event.startsWith(method + ": ")) {
                // The last match wins. The cut skips the method name plus ": ", so
                // "OnPurchaseFailed: gone" yields "gone".
                found = event.substring(method.length() + 2);
            }
        }
        if (found == null) {
            // fail throws, so null is never returned.
            fail("no " + method + " in " + events());
        }
        return found;
    }
}
