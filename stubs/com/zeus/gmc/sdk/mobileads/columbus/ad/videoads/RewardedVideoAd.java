/*
 * Stand-in for Xiaomi's com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd (not the
 * real SDK). loadAd answers onAdLoaded, or onAdError when the SDK is not initialised or the
 * placement id is empty. show of a loaded ad answers onAdPresent, onRewardedVideoCompleted,
 * onReward and onAdClosed, after which the ad is no longer loaded; show of an ad that is not
 * loaded does nothing. Every answer is posted to the main looper and goes to the listener set at
 * that time.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.AdError;
import com.zeus.gmc.sdk.mobileads.columbus.common.ColumbusSdk;

public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private IRewardedVideoAdListener listener;
    private String bid;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(IRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (!ColumbusSdk.isInitialized()) {
                if (listener != null) {
                    listener.onAdError(new AdError("sdk not initialized"), this);
                }
                return;
            }
            if (TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onAdError(new AdError("placement id is empty"), this);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdPresent(this);
                listener.onRewardedVideoCompleted(this);
                listener.onReward(this);
                listener.onAdClosed(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
