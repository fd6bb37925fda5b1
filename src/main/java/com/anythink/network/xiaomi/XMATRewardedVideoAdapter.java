/*
 * Adapts a rewarded-video SDK to the mediation framework's custom reward-video adapter. A load
 * reads the position id, payload and bid token from serverExtra and waits for the shared init
 * manager to finish SDK setup. It then builds a RewardedVideoAd, wires its listener, applies a bid
 * value if there is one, and starts loading. SDK events go to mLoadListener while loading and to
 * mImpressListener while the ad is shown. show, isAdReady and destory all act on the single ad
 * object created by the latest load.
 */
package com.anythink.network.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.IRewardedVideoAdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;

import java.util.Map;

public class XMATRewardedVideoAdapter extends CustomRewardVideoAdapter {
    /**
     * Created in loadRewardedVideoAd only after SDK init succeeds, so it stays null when
     * parameters are missing or init fails; show and isAdReady check for that.
     */
    private RewardedVideoAd rewardedVideoAd;

    private String placementId;
    /**
     * Raw server values kept from loadCustomNetworkAd so the asynchronous load started from the
     * init callback can still read them.
     */
    private String payload;
    private String bidToken;

    @Override
    public void show(Activity activity) {
        // When no ad object exists, show does nothing and reports nothing to the impression
        // listener.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
//      1. Parse the parameter
        placementId = ATInitMediation.getStringFromMap(serverExtra, "position_id");

//1.1 Check parameters
        if (TextUtils.isEmpty(placementId)) {
            // An empty or missing position_id ends the load here with an empty error code, before
            // any SDK init runs or any ad object is created.
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "xiaomi: position_id is empty");
            }
            return;
        }

        payload = ATInitMediation.getStringFromMap(serverExtra, "payload");
        bidToken = ATInitMediation.getStringFromMap(serverExtra, "bidtoken");

        // The application context, not the passed-in one, is what the deferred load and the SDK ad
        // object receive.
        final Context appContext = context.getApplicationContext();

//      2. init
        XMATInitManager.getInstance().initSDK(appContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
//          3. load
                loadRewardedVideoAd(appContext);
            }

            @Override
            public void onFail(String message) {
                // An init failure is reported as a load error carrying the init manager's message
                // and an empty code.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", message);
                }
            }
        });
    }

    private void loadRewardedVideoAd(Context context) {
        // The ad is bound to the placement id parsed in loadCustomNetworkAd, so that method must
        // have run first.
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
//      3.1. Set up listeners
        rewardedVideoAd.setAdListener(new IRewardedVideoAdListener() {
            @Override
            public void onAdClicked(RewardedVideoAd rewardedVideoAd) {
                if (mImpressListener != null) {
                    mImpressListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onAdClosed(RewardedVideoAd rewardedVideoAd) {
                if (mImpressListener != null) {
                    mImpressListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onAdError(AdError adError, RewardedVideoAd rewardedVideoAd) {
                String message = adError.getErrorMessage();
                // SDK errors are always routed to the load listener, with the message taken from
                // AdError and an empty code.
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", message);
                }

            }

            @Override
            public void onAdLoaded(RewardedVideoAd rewardedVideoAd) {
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onAdPresent(RewardedVideoAd rewardedVideoAd) {
                if (mImpressListener != null) {
                    mImpressListener.onRewardedVideoAdShow();
                }

            }

            @Override
            public void onAdSkipped(RewardedVideoAd rewardedVideoAd) {
                // A skipped video is reported to the framework in the same way as a close.
                if (mImpressListener != null) {
                    mImpressListener.onRewardedVideoAdClosed();
                }

            }

            @Override
            public void onReward(RewardedVideoAd rewardedVideoAd) {
                if (mImpressListener != null) {
                    mImpressListener.onReward();
                }
            }

            @Override
            public void onRewardedVideoCompleted(RewardedVideoAd rewardedVideoAd) {
                if (mImpressListener != null) {
                    mImpressListener.onRewardedVideoAdPlayEnd();
                }
            }
        });
//      3.2. Set up bidding
        String bidToken = XMATInitManager.getInstance().getBid(this.bidToken, payload);

        // The local bidToken shadows the field and holds the manager's getBid result for the
        // stored bid token and payload; setBid is called only when that result is non-empty.
        if (!TextUtils.isEmpty(bidToken)) {
            rewardedVideoAd.setBid(bidToken);
        }
//      3.3. load
        rewardedVideoAd.loadAd();
    }

    @Override
    public void destory() {
        if (rewardedVideoAd != null) {
            // The adapter's listener is detached before the SDK object is destroyed, and nulling
            // the field makes isAdReady return false and show do nothing.
            rewardedVideoAd.setAdListener(null);
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return XMATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return XMATInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean isAdReady() {
        // Ready only when an ad object exists and the SDK reports it as loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }


    @Override
    public boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic) {
        return XMATInitManager.getInstance().setUserDataConsent(context, result, isEUTraffic);
    }


    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtra, Map<String, Object> serverExtraLocal, ATBidRequestInfoListener listener) {
        // Bid request info comes entirely from the init manager; serverExtra and the listener are
        // passed through together with a constant false.
        XMATInitManager.getInstance().getBidRequestInfo(context, serverExtra, false, listener);
    }
}
