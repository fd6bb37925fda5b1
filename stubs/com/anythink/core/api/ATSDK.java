/*
 * Stand-in for TopOn's ATSDK (not the real SDK): the two static settings the game makes, which it
 * only keeps.
 */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    private static String localStrategyAssetPath;
    private static boolean networkLogDebug;

    public static void setLocalStrategyAssetPath(Context context, String path) {
        localStrategyAssetPath = path;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }
}
