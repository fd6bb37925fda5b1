/*
 * Stand-in for HyperBid MCSDK's MCAdView (not the real SDK): a banner view, an empty FrameLayout
 * that loadAd sizes to the key_width and key_height load extras (0 when missing). loadAd answers
 * onAdLoaded and then onAdRevenuePaid (to the revenue listener) for the banner's impression, or
 * onAdLoadFailed when the ad unit id is empty. Every answer is posted to the main looper.
 */
package com.mcsdk.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.StandInAd;

import java.util.Map;

public class MCAdView extends FrameLayout {

    private final StandInAd ad;
    private MCAdViewAdListener listener;
    private Map<String, Object> loadExtraParameter = Map.of();

    public MCAdView(Context context, String adUnitId) {
        super(context);
        ad = new StandInAd(adUnitId);
    }

    public void setListener(MCAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MCAdRevenueListener revenueListener) {
        ad.setRevenueListener(revenueListener);
    }

    public void setLoadExtraParameter(Map<String, Object> loadExtraParameter) {
        this.loadExtraParameter = loadExtraParameter;
    }

    public void loadAd() {
        setMinimumWidth((Integer) loadExtraParameter.getOrDefault("key_width", 0));
        setMinimumHeight((Integer) loadExtraParameter.getOrDefault("key_height", 0));
        ad.load(listener, ad::payRevenue);
    }
}
