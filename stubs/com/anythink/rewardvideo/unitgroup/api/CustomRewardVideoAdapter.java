/*
 * Stand-in for TopOn's com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter (not the
 * real SDK). TopOn's side drives an adapter through internalLoad, which sets mLoadListener and then
 * calls loadCustomNetworkAd, and internalShow, which sets mImpressListener and then calls show.
 */
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATCustomLoadListener;

import java.util.Map;

public abstract class CustomRewardVideoAdapter {

    protected ATCustomLoadListener mLoadListener;
    protected CustomRewardedVideoEventListener mImpressListener;

    public void internalLoad(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATCustomLoadListener loadListener) {
        mLoadListener = loadListener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
    }

    public void internalShow(Activity activity, CustomRewardedVideoEventListener impressListener) {
        mImpressListener = impressListener;
        show(activity);
    }

    public abstract void show(Activity activity);

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    public abstract boolean isAdReady();

    public abstract boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic);

    public abstract void getBidRequestInfo(Context context, Map<String, Object> serverExtra, Map<String, Object> serverExtraLocal, ATBidRequestInfoListener listener);
}
