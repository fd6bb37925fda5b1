/*
 * Not part of HyperBid MCSDK: the load and show behaviour shared by the stand-in MCAdView,
 * MCInterstitialAd and MCRewardedAd. Every answer is posted to the main looper. A load answers
 * onAdLoadFailed when the ad unit id is empty, otherwise it marks the ad ready and answers
 * onAdLoaded. A show of a ready ad clears the ready mark and answers onAdDisplayed,
 * onAdRevenuePaid, the caller's extra step and onAdHidden; with nothing ready it answers
 * onAdDisplayFailed.
 */
package com.mcsdk.core.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;
import java.util.function.Consumer;

public final class StandInAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MCAdRevenueListener revenueListener;
    private Map<String, Object> loadExtraParameter;
    private boolean ready;

    public StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MCAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLoadExtraParameter(Map<String, Object> loadExtraParameter) {
        this.loadExtraParameter = loadExtraParameter;
    }

    public boolean isReady() {
        return ready;
    }

    /** afterLoaded runs right after onAdLoaded, in the same posted step. */
    public void load(MCAdListener listener, Consumer<MCAdInfo> afterLoaded) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(new MCError(MCError.LOAD_FAILED, "ad unit id is empty"));
                return;
            }
            ready = true;
            MCAdInfo adInfo = new MCAdInfo(adUnitId, null);
            listener.onAdLoaded(adInfo);
            afterLoaded.accept(adInfo);
        });
    }

    /** whileShown runs between onAdRevenuePaid and onAdHidden, in the same posted step. */
    public void show(MCAdListener listener, String scenario, Consumer<MCAdInfo> whileShown) {
        MCAdInfo adInfo = new MCAdInfo(adUnitId, scenario);
        if (!ready) {
            mainHandler.post(() -> listener.onAdDisplayFailed(adInfo, new MCError(MCError.NOT_READY, "no ad is loaded")));
            return;
        }
        ready = false;
        mainHandler.post(() -> {
            listener.onAdDisplayed(adInfo);
            payRevenue(adInfo);
            whileShown.accept(adInfo);
            listener.onAdHidden(adInfo);
        });
    }

    public void payRevenue(MCAdInfo adInfo) {
        revenueListener.onAdRevenuePaid(adInfo);
    }
}
