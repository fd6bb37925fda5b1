/*
 * Manages one mediation interstitial for a Unity activity, loaded after a single Amazon video bid
 * and then kept preloaded. The constructor creates the ad with fixed extras and listeners.
 * loadAmazon sends the Amazon request once and loads on its result, and load refuses to run until
 * that first request has gone out. The code calls load again after a display, a close or a failed
 * show, after a failed load with a 15-second delay, and from isReady when nothing is ready.
 * _placement carries context from show into the close callback and the revenue record, which name
 * the network of the shown ad; _placement and _mediation are reset after each close report.
 */
package com.meldaro.ads;

import android.os.Handler;
import android.util.Log;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.meldaro.ads.common.LogAdRevenue;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdListener;
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCError;
import com.mcsdk.interstitial.api.MCInterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class HyperbidInterstitial implements MCAdListener, MCAdRevenueListener {
    private String TAG = "Hyperbid Interstitial";
    private MCInterstitialAd _interstitialAds;
    private String _adUnitId;
    private String _placement;
    private String _mediation;
    private boolean _isLoading;
    private boolean _isLoadSuccess;
    private AdsCallback _adsCallback;
    private final String _amazonId;
    /**
     * Stays true until loadAmazon first runs; while it is true, load returns at once.
     */
    private boolean isFirstLoad = true;

    HyperbidInterstitial(String adUnitId, String amazonId, AdsCallback adsCallback) {
        _adUnitId = adUnitId;
        _adsCallback = adsCallback;
        _placement = "";
        _mediation = "interstitial-null";
        _isLoading = false;
        _isLoadSuccess = false;
        this._amazonId = amazonId;

        _interstitialAds = new MCInterstitialAd(UnityPlayer.currentActivity, _adUnitId);
        Map<String, Object> localExtra = new HashMap<String, Object>();
        // The same constant age and gender values are sent for every user.
        localExtra.put("bigoads_age", 20); // User's age
        localExtra.put("bigoads_gender", 1); // User's gender
        _interstitialAds.setLoadExtraParameter(localExtra);
        _interstitialAds.setListener(this); // Set the interface callback listener
        _interstitialAds.setRevenueListener(this); // Set the ad revenue callback listener
    }

    public void loadAmazon() {
        if (isFirstLoad) {
            isFirstLoad = false;
            DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);
            DTBAdRequest dtbAdRequest = new DTBAdRequest(UnityPlayer.currentActivity, networkInfo);
            // The Amazon slot is a 320x480 video size paired with _amazonId.
            dtbAdRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, _amazonId));
            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Map<String, Object> map = new HashMap<>();
                    // Either outcome is stored as a load extra and followed by load, which now
                    // passes the first-load check.
                    map.put("amazon_ad_response", dtbAdResponse);
                    _interstitialAds.setLoadExtraParameter(map);
                    load();
                }

                @Override
                public void onFailure(AdError adError) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("amazon_ad_error", adError);
                    _interstitialAds.setLoadExtraParameter(map);
                    load();
                }
            });
        } else {
            // After the first call, loadAmazon is simply load.
            load();
        }
    }

    public void load() {
        try {
            // _isLoading blocks overlapping loads; onAdLoaded, onAdLoadFailed or an exception from
            // loadAd clears it.
            if (isFirstLoad || _isLoading) return;
            // Reset before each request; onAdLoaded replaces it with the network name.
            _mediation = "interstitial-null";
            _isLoading = true;
            _isLoadSuccess = false;
            _interstitialAds.loadAd();
            LogAdRevenue.Ads_Request("Interstitial");
        } catch (Exception e) {
            _isLoading = false;
            _isLoadSuccess = false;
        }
    }

    public void show(String placement) {
        // The work is posted to the UI thread, so _placement is set when the post runs, not when
        // show is called.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            _placement = placement;
            try {
                _interstitialAds.showAd(UnityPlayer.currentActivity, null);
            } catch (Exception e) {
                // If showAd throws, the caller still receives an onAdClose report, and a new load
                // starts.
                invokeShowCallback();
                load();
            }
        });
    }

    public boolean isReady(boolean onlyCache) {
        // Example: isReady(true) returns false while loading, and after onAdLoaded it returns true
        // without asking the SDK. With false, or when neither flag is set, the SDK is asked and a
        // load is posted if nothing is ready.
        if (onlyCache) {
            if (_isLoading) return false;
            if (_isLoadSuccess) return true;
        }
        boolean isAdReady = _interstitialAds.isReady();
        if (!isAdReady) {
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                load();
            });
        }
        return isAdReady;
    }

    private void invokeShowCallback() {
        Map map = new HashMap();
        map.put("Placement", _placement);
        // Status is always "succ", including after a failed show.
        map.put("Status", "succ");
        map.put("Mediation", _mediation);
        // Clearing both values after the report keeps them out of the next close record.
        _mediation = "interstitial-null";
        _placement = "";
        String data = new JSONObject(map).toString();
        _adsCallback.onAdClose(data);
    }

    @Override
    public void onAdLoaded(MCAdInfo adInfo) {
        Log.d(TAG, "onAdLoaded: ");
        _isLoading = false;
        _isLoadSuccess = true;
        _mediation = adInfo.getNetworkFirmName();
        _adsCallback.onAdLoaded(getCreativeId(adInfo));
        LogAdRevenue.Ads_Response("Interstitial", adInfo.getMediationId(), _mediation, adInfo);
    }

    @Override
    public void onAdLoadFailed(MCError mcError) {
        Log.d(TAG, "onAdLoadFailed: ");
        _isLoading = false;
        _isLoadSuccess = false;
        // 15 seconds converts to 15000 ms, and the retry Handler is bound to the Looper of the
        // thread running this callback.
        long delayTime = TimeUnit.SECONDS.toMillis(15);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                load();
            }
        }, delayTime);
    }

    @Override
    public void onAdDisplayed(MCAdInfo adInfo) {
        Log.d(TAG, "onAdDisplayed: ");
        _adsCallback.onAdShow();
        // Loading of the next ad starts as soon as this one is displayed.
        load();
    }

    @Override
    public void onAdHidden(MCAdInfo adInfo) {
        Log.d(TAG, "onAdHidden: ");
        _mediation = adInfo.getNetworkFirmName();
        invokeShowCallback();
        // The close report goes out first, then a new load begins.
        load();
    }

    @Override
    public void onAdClicked(MCAdInfo adInfo) {
        Log.d(TAG, "onAdClicked: ");
        LogAdRevenue.Click_Ads("Interstitial", adInfo.getMediationId());
    }

    @Override
    public void onAdDisplayFailed(MCAdInfo adInfo, MCError mcError) {
        Log.d(TAG, "onAdDisplayFailed: ");
        invokeShowCallback();
        load();
    }

    @Override
    public void onAdRevenuePaid(MCAdInfo adInfo) {
        Log.d(TAG, "onAdRevenuePaid: ");
        // Any exception while building or sending the record is swallowed, so the steps after it
        // are silently skipped.
        try {
            Map map = new HashMap();
            map.put("AdsType", "Interstitial");
            map.put("MediationId", adInfo.getMediationId());
            // Mediation is the network of the ad that paid, not the one loading meanwhile.
            map.put("Mediation", adInfo.getNetworkFirmName());
            map.put("AdUnit", getCreativeId(adInfo));
            map.put("Value", adInfo.getRevenue());
            map.put("Precision", adInfo.getRevenuePrecision());
            // Placement is the value set by the most recent show, until the close report clears
            // it.
            map.put("Placement", _placement);
            map.put("CurrencyCode", "USD");
            LogAdRevenue.getInstance().log(map);
            String data = new JSONObject(map).toString();
            _adsCallback.onImpression(data);
            LogAdRevenue.Ads_interstitial_Value(map);
        } catch (Exception e) {
        }
    }

    private String getCreativeId(MCAdInfo adInfo) {
        String adId = adInfo.getMediationPlacementId();
        // A null mediation placement id is reported as "undefined".
        if (adId != null) {
            return adId;
        } else {
            return "undefined";
        }
    }
}
