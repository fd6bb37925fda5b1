/*
 * Stand-in for the Xiaomi ad SDK's entry point (not the real SDK): init with an app id, bid
 * tokens, user consent and the SDK version. init fails when the app id is empty; a bid token is
 * built from the app id, a counter and a random UUID, and fails when the SDK is not initialised.
 * Callbacks are posted to the main looper.
 */
package com.zeus.gmc.sdk.mobileads.columbus.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class ColumbusSdk {

    public interface InitCallback {
        void onSuccess();

        void onFailed(String message);
    }

    public interface BidTokenCallback {
        void onSuccess(String bidToken);

        void onFailed(String message);
    }

    private static final String SDK_VERSION = "1.0.0-standin";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static boolean initialized;
    private static String appId;
    private static int tokenCount;
    private static boolean userConsent;
    private static boolean euTraffic;

    public static void init(Context context, String appId, InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            MAIN_HANDLER.post(() -> callback.onFailed("app id is empty"));
            return;
        }
        ColumbusSdk.appId = appId;
        initialized = true;
        MAIN_HANDLER.post(callback::onSuccess);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void getBidToken(Context context, BidTokenCallback callback) {
        if (!initialized) {
            MAIN_HANDLER.post(() -> callback.onFailed("sdk not initialized"));
            return;
        }
        tokenCount++;
        String token = appId + "-" + tokenCount + "-" + UUID.randomUUID();
        MAIN_HANDLER.post(() -> callback.onSuccess(token));
    }

    public static void setUserConsent(boolean consent, boolean isEUTraffic) {
        userConsent = consent;
        euTraffic = isEUTraffic;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
