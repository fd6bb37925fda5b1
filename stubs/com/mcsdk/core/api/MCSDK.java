/*
 * Stand-in for HyperBid MCSDK's MCSDK (not the real SDK). init answers onMediationInitFinished on
 * the main looper: with an error message and the stand-in's mediation listed as failed when the
 * app id or app key is empty, otherwise with the stand-in's mediation id as the only success. The
 * setters only keep their values, and showMediationDebugger only logs.
 */
package com.mcsdk.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class MCSDK {

    private static final String TAG = "MCSDK";

    private static String localStrategyAssetPath;
    private static boolean logDebug;
    private static String channel;

    public static void init(Context context, String appId, String appKey, MCInitListener listener) {
        MCInitResult result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = MCInitResult.failed("app id or app key is empty");
        } else {
            result = MCInitResult.succeeded();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onMediationInitFinished(result));
    }

    public static void setLocalStrategyAssetPath(Context context, String path) {
        localStrategyAssetPath = path;
    }

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }

    public static void setChannel(String channel) {
        MCSDK.channel = channel;
    }

    public static void showMediationDebugger(int mediationId) {
        Log.i(TAG, "showMediationDebugger: mediation " + mediationId);
    }
}
