/*
 * Stand-in for HyperBid MCSDK's MCRewardedAd (not the real SDK). loadAd answers onAdLoaded, or
 * onAdLoadFailed when the ad unit id is empty; isReady is true from a successful load until the ad
 * is shown. showAd of a loaded ad answers onAdDisplayed, onAdRevenuePaid (to the revenue
 * listener), onRewardedVideoStarted, onRewardedVideoCompleted, onUserRewarded and onAdHidden;
 * showAd with nothing loaded answers onAdDisplayFailed. Every answer is posted to the main looper.
 */
package com.mcsdk.reward.api;

import android.app.Activity;
import android.content.Context;

import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCReward;
import com.mcsdk.core.api.StandInAd;

import java.util.Map;

public class MCRewardedAd {

    private final StandInAd ad;
    private MCRewardedAdListener listener;

    public MCRewardedAd(Context context, String adUnitId) {
        ad = new StandInAd(adUnitId);
    }

    public void setListener(MCRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MCAdRevenueListener revenueListener) {
        ad.setRevenueListener(revenueListener);
    }

    public void setLoadExtraParameter(Map<String, Object> loadExtraParameter) {
        ad.setLoadExtraParameter(loadExtraParameter);
    }

    public void loadAd() {
        ad.load(listener, adInfo -> { });
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void showAd(Activity activity, String scenario) {
        MCRewardedAdListener showListener = listener;
        ad.show(showListener, scenario, adInfo -> {
            showListener.onRewardedVideoStarted(adInfo);
            showListener.onRewardedVideoCompleted(adInfo);
            showListener.onUserRewarded(adInfo, new MCReward());
        });
    }
}
