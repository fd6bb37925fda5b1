/*
 * Loads and shows AdMob interstitials for the Unity activity and reports their lifecycle to an
 * AdsCallback as JSON strings. load() starts an asynchronous request, and the load callback stores
 * the ad, attaches the show and paid-event listeners and caches its response details.
 * show(placement) runs on the UI thread. Every ending of a show attempt, whether not ready, threw,
 * failed or dismissed, goes through invokeShowCallback, which sends onAdClose and clears the
 * cached state, and is then followed by a new load(). Paid events are forwarded to the MBridge
 * revenue tracker and, as an impression record, to the callback.
 */
package com.weldanix.sdk.ads.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.appsflyer.AppsflyerSDK;
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager;
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForAdmob;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AdmobInterstitial {

    private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // Clearing the flag first lets the reload after this ad is shown get past the guard in
            // load().
            _isLoading = false;
            _interstitialAds = interstitialAd;
            _interstitialAds.setFullScreenContentCallback(fullScreenContentCallback);
            //and set onpaid listener
            _interstitialAds.setOnPaidEventListener(onPaidEventListener);

            //get more unit
            _responseInfo = _interstitialAds.getResponseInfo().toString();
            // The response id and adapter class name are cached here because the paid listener and
            // invokeShowCallback read these fields, not the ad object.
            _adUnit = _interstitialAds.getResponseInfo().getResponseId();
            _mediation = _interstitialAds.getResponseInfo().getMediationAdapterClassName();

            _adsCallback.onAdLoaded(interstitialAd.getResponseInfo().getResponseId());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // A failed load sends no game callback and does not retry. The ad stays null, so
            // isReady() is false until load() is called again.
            _isLoading = false;
        }
    };
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            // Drops the ad so isReady() turns false, sends onAdClose and starts a reload.
            _interstitialAds = null;
            invokeShowCallback();
            load();

        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            _adsCallback.onAdShow();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // invokeShowCallback must run before load(), because load() resets _mediation to its
            // placeholder, and the close report would otherwise lose the shown ad's adapter name.
            invokeShowCallback();
            //start load a new ads
            load();
        }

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

                float microValue = adValue.getValueMicros() / 1000000f;
                Map<String, Object> data = new HashMap<>();
                data.put("AdsType", "Interstitial");
                data.put("Mediation", _mediation);
                data.put("AdUnit", _adUnit);
                data.put("Value", microValue);
                data.put("Precision", adValue.getPrecisionType());
                // Placement is the value that show() stored just before showing the ad.
                data.put("Placement", _placement);
                data.put("CurrencyCode", adValue.getCurrencyCode());

                _adsCallback.onImpression(new JSONObject(data).toString());
            } catch (Exception ex) {

            }


        }
    };

    private String _adUnitId;
    private AdsCallback _adsCallback;
    private String _placement;
    private InterstitialAd _interstitialAds;
    private String _mediation;
    private String _adUnit;
    private boolean _isLoading;
    private String _responseInfo;

    AdmobInterstitial(String adUnitId, AdsCallback adsCallback) {

        _adUnitId = adUnitId;
        _placement = "";
        _interstitialAds = null;
        // This placeholder is what onAdClose reports as Mediation whenever no ad has loaded.
        _mediation = "interstital-null";
        _adUnit = "";
        _adsCallback = adsCallback;
        _isLoading = false;
        _responseInfo = "";
    }

    public void load() {

        try {

            // A second call while a request is pending is ignored, so at most one request is in
            // flight.
            if (_isLoading) {
                return;
            }
            // Dropping the current ad before the request makes isReady() false until the new one
            // arrives, and discards any loaded ad that was never shown.
            _interstitialAds = null;
            _mediation = "interstital-null";
            _adUnit = "";
            _responseInfo = "";

            _isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(UnityPlayer.currentActivity, _adUnitId, adRequest, interstitialAdLoadCallback);//is async
        } catch (Exception ex) {
            // If the request throws before it is issued, the flag is cleared so the next call can
            // retry.
            _isLoading = false;
        }


    }

    public void show(String placement) {
        //checking is ready
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // The caller still gets onAdClose when nothing is loaded, and a load starts for next
            // time. That report does not carry the placement passed in, because _placement is set
            // only after this check.
            if (!isReady()) {
                invokeShowCallback();
                load();
                return;
            }
            _placement = placement;
            try {
                _interstitialAds.show(UnityPlayer.currentActivity);
            } catch (Exception ex) {
                invokeShowCallback();
                load();
            }


        });
    }

    /**
     * This stays true while the ad is on screen, until the dismiss or failure callback clears it.
     */
    public boolean isReady() {
        return _interstitialAds != null;
    }

    /**
     * The JSON is built before the fields are reset so that it carries the ended show's placement
     * and mediation. Status is the literal "succ" on every path.
     */
    private void invokeShowCallback() {

        Map<String, Object> data = new HashMap<>();
        data.put("Placement", _placement);
        data.put("Status", "succ");
        data.put("Mediation", _mediation);
        _interstitialAds = null;
        _mediation = "interstital-null";
        _adUnit = "";
        _placement = "";
        _responseInfo = "";

        // The game is notified only after the state is reset, so a show() called from this
        // callback starts from a clean state.
        _adsCallback.onAdClose(new JSONObject(data).toString());

    }


}
