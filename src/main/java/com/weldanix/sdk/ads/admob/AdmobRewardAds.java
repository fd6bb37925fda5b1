/*
 * Loads and shows AdMob rewarded ads for the Unity activity and reports whether the reward was
 * earned through an AdsCallback. load() starts an asynchronous request, and the load callback
 * stores the ad, attaches the show and paid-event listeners and caches its response details.
 * show(placement) runs on the UI thread and passes a listener that sets _isReward when the user
 * earns the reward. Every ending of a show attempt goes through invokeShowCallback, which sends
 * onAdClose with Status "succ" or "fail" based on _isReward, clears the state, and is then
 * followed by a new load(). Paid events are forwarded to the MBridge revenue tracker and to the
 * callback as a JSON impression record.
 */
package com.weldanix.sdk.ads.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.appsflyer.AppsflyerSDK;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForAdmob;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdmobRewardAds {
    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            // Clearing the flag first lets the reload after this ad is shown get past the guard in
            // load().
            _isLoading = false;
            _rewardAds = rewardedAd;
            _rewardAds.setFullScreenContentCallback(fullScreenContentCallback);
            //and set onpaid listener
            _rewardAds.setOnPaidEventListener(onPaidEventListener);

            _responseInfo = _rewardAds.getResponseInfo().toString();
            // These fields are cached because the paid listener and invokeShowCallback read them
            // after the ad object may already be cleared.
            _adUnit = _rewardAds.getResponseInfo().getResponseId();
            _mediation = _rewardAds.getResponseInfo().getMediationAdapterClassName();

            _adsCallback.onAdLoaded(rewardedAd.getResponseInfo().getResponseId());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // No retry or game callback follows a failed load. isReady() stays false until load()
            // is called again.
            _isLoading = false;
        }
    };
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // A failed show earns nothing. The game gets onAdClose with Status "fail", the spent
            // ad is cleared and the next one is requested.
            _isReward = false;
            invokeShowCallback();
            load();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The reward flag resets when the ad goes on screen, so only a reward earned during
            // this showing can turn the close status into "succ".
            _isReward = false;
            _adsCallback.onAdShow();
        }

        @Override
        public void onAdDismissedFullScreenContent() {//not means reward
            super.onAdDismissedFullScreenContent();
            // This must run before load(), which would reset _mediation before the close report
            // reads it.
            invokeShowCallback();
            //start load new ads
            load();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();

        }

    };
    /**
     * The earned reward is only recorded here. It is reported when the ad closes, so a dismiss
     * after earning gives "succ" and a dismiss before earning gives "fail".
     */
    private OnUserEarnedRewardListener onUserEarnedRewardListener = rewardItem -> {
        _isReward = true;

    };
    private OnPaidEventListener onPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {

            try {
                String appsflyer_userId = AppsflyerSDK.getInstance().GetAppsflyerId();
                MBridgeRevenueParamsEntityForAdmob paramsEntityForAdmob = new MBridgeRevenueParamsEntityForAdmob("AppsFlyer", appsflyer_userId);
                paramsEntityForAdmob.setAdmobRevenueInfo(adValue.getPrecisionType(), adValue.getValueMicros(), adValue.getCurrencyCode());
                // This is the response info cached on load, so it still refers to the ad being
                // shown.
                paramsEntityForAdmob.setAdmobResponseInfo(_responseInfo);
                MBridgeRevenueManager.track(UnityPlayer.currentActivity, paramsEntityForAdmob);

                // For example, 250000 micros becomes 0.25 in the currency below.
                float microValue = adValue.getValueMicros() / 1000000f;
                Map<String, Object> data = new HashMap<>();
                data.put("AdsType", "Rewarded");
                data.put("Mediation", _mediation);
                data.put("AdUnit", _adUnit);
                data.put("Value", microValue);
                data.put("Precision", adValue.getPrecisionType());
                data.put("Placement", _placement);
                data.put("CurrencyCode", adValue.getCurrencyCode());

                _adsCallback.onImpression(new JSONObject(data).toString());

            } catch (Exception ex) {

            }

        }
    };

    private String _adUnitId;
    /**
     * This is set by the reward listener and read once by invokeShowCallback, which then resets
     * it.
     */
    private boolean _isReward;
    private boolean _isLoading;
    private AdsCallback _adsCallback;
    private String _placement;
    private String _mediation;
    private String _adUnit;
    private RewardedAd _rewardAds;
    private String _responseInfo;

    AdmobRewardAds(String adUnitId, AdsCallback adsCallback) {
        _adUnitId = adUnitId;
        _isReward = false;
        _isLoading = false;
        _adsCallback = adsCallback;
        _placement = "";
        // This placeholder is reported as Mediation whenever no ad has loaded.
        _mediation = "rewardAds-null";
        _adUnit = "";
        _rewardAds = null;
        _responseInfo = "";
    }

    public void load() {

        try {

            // A pending request makes further calls no-ops, so at most one request is in flight.
            if (_isLoading) {
                return;
            }
            // Dropping the current ad first makes isReady() false until the new ad arrives, and
            // discards any ad that was loaded but not shown.
            _rewardAds = null;
            _mediation = "rewardAds-null";
            _adUnit = "";
            _responseInfo = "";
            _isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(UnityPlayer.currentActivity, _adUnitId, adRequest, rewardedAdLoadCallback);//is async
        } catch (Exception ex) {
            // If the request throws before it is issued, the flag is cleared so a later call can
            // retry.
            _isLoading = false;
        }

    }

    public void show(String placement) {
        //checking is ready
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // When nothing is loaded the caller still gets onAdClose, with Status "fail" because
            // _isReward is false at that point, and a load starts.
            if (!isReady()) {
                invokeShowCallback();
                load();
                return;
            }
            _placement = placement;
            try {
                // The reward listener passed here is the only place that sets _isReward to true.
                _rewardAds.show(UnityPlayer.currentActivity, onUserEarnedRewardListener);

            } catch (Exception ex) {
                invokeShowCallback();
                load();
            }


        });
    }

    public boolean isReady() {
        return _rewardAds != null;
    }

    private void invokeShowCallback() {
        Map<String, Object> data = new HashMap<>();
        data.put("Placement", _placement);
        // For example, if the user earns the reward and then dismisses, _isReward is true and
        // Status is "succ". A failed or skipped show gives "fail".
        data.put("Status", _isReward ? "succ" : "fail");
        data.put("Mediation", _mediation);
        _isReward = false;
        _rewardAds = null;
        _mediation = "rewardAds-null";
        _adUnit = "";
        _placement = "";
        _responseInfo = "";

        // The game is notified after the reset, so a show() or load() called from this callback
        // starts from a clean state.
        _adsCallback.onAdClose(new JSONObject(data).toString());

    }


}
