/*
 * Application subclass that installs MultiDex while the base context is attached, before onCreate
 * runs. On creation it calls the DexBridge hook before the superclass, then sets up AppsFlyer ad
 * revenue once through LogAdRevenue's singleton.
 */
package com.meldaro.framework;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.meldaro.ads.common.LogAdRevenue;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes held in secondary dex files can be loaded by everything
        // that starts afterwards.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/meldaro/framework/GameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        LogAdRevenue.getInstance().initAppsFlyerAdRevenue(this);
    }
}
