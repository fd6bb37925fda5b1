/*
 * Stand-in for HyperBid MCSDK's MCInterstitialAd (not the real SDK). loadAd answers onAdLoaded,
 * or onAdLoadFailed when the ad unit id is empty; isReady is true from a successful load until the
 * ad is shown. showAd of a loaded ad answers onAdDisplayed, onAdRevenuePaid (to the revenue
 * listener) and onAdHidden; showAd with nothing loaded answers onAdDisplayFailed. Every answer is
 * posted to the main looper.
 */
package com.mcsdk.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.mcsdk.core.api.MCAdListener;
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.StandInAd;

import java.util.Map;

public class MCInterstitialAd {

    private final StandInAd ad;
    private MCAdListener listener;

    public MCInterstitialAd(Context context, String adUnitId) {
        ad = new StandInAd(adUnitId);
    }

    public void setListener(MCAdListener listener) {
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
        ad.show(listener, scenario, adInfo -> { });
    }
}
