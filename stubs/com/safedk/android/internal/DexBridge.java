/*
 * Stand-in for SafeDK's DexBridge: the hook the application calls before its onCreate runs. There
 * is no SafeDK monitoring here, so it only logs the call.
 */
package com.safedk.android.internal;

import android.app.Application;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Logger.d("DexBridge: appClassOnCreateBefore " + application.getClass().getName());
    }
}
