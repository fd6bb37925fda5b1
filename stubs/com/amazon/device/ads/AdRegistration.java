/*
 * Stand-in for Amazon APS's AdRegistration (not the real SDK). getInstance registers the app by
 * keeping its app id and returns the single instance; the static setters only keep their values.
 * DTBAdRequest asks it whether an app is registered.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.text.TextUtils;

public class AdRegistration {

    private static final AdRegistration INSTANCE = new AdRegistration();

    private static String appId;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;
    private static boolean logging;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appId, Context context) {
        AdRegistration.appId = appId;
        return INSTANCE;
    }

    static boolean isRegistered() {
        return !TextUtils.isEmpty(appId);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
