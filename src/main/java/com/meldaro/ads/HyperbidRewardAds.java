/*
 * Wraps one MCRewardedAd for the Unity game. It tracks whether an ad is loading or loaded, fetches
 * a DTB bid once before the very first load, and turns the SDK's listener events into AdsCallback
 * messages and revenue logs. loadAmazon must run before load does anything, because load returns
 * while isFirstLoad is still true. After that, load runs again after display, hide, display
 * failure, a negative readiness check and, 15 seconds late, a load failure. show records the
 * placement, and invokeShowCallback packs it with the reward flag and network name into the close
 * message, then resets all three.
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
import com.mcsdk.core.api.MCAdRevenueListener;
import com.mcsdk.core.api.MCError;
import com.mcsdk.core.api.MCReward;
import com.mcsdk.reward.api.MCRewardedAd;
import com.mcsdk.reward.api.MCRewardedAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HyperbidRewardAds implements MCRewardedAdListener, MCAdRevenueListener {
    /**
     * Set true only by onUserRewarded and cleared on display, on display failure and after every
     * close report, so it decides whether the close message says "succ" or "fail".
     */
    private boolean _isReward;
    private String _placement;
    private String _adUnitId;
    private String _mediation;
    /**
     * Together with _isLoadSuccess this is the cached state that isReady(true) reads: load sets
     * (true, false), onAdLoaded sets (false, true), and onAdLoadFailed or a throwing loadAd sets
     * (false, false).
     */
    private boolean _isLoading;
    private MCRewardedAd _rewardAds;
    private boolean _isLoadSuccess;
    private String TAG = "Hyperbid RewardedVideo";
    private AdsCallback _adsCallback;
    private boolean isFirstLoad = true;
    private String _amazonId;

    /**
     * Needs UnityPlayer.currentActivity to be set. Registering this object as both listeners
     * routes every ad, reward and revenue event of this one MCRewardedAd to the methods below.
     */
    HyperbidRewardAds(String adUnitId, String amazonId, AdsCallback adsCallback) {
        this._adUnitId = adUnitId;
        this._isReward = false;
        this._isLoading = false;
        this._isLoadSuccess = false;
        this._adsCallback = adsCallback;
        this._placement = "";
        this._mediation = "reward-null";
        this._amazonId = amazonId;
        this._rewardAds = new MCRewardedAd(UnityPlayer.currentActivity, this._adUnitId);
        this._rewardAds.setListener(this);
        this._rewardAds.setRevenueListener(this);
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("bigoads_age", 20);
        serverExtra.put("bigoads_gender", 1);
        this._rewardAds.setLoadExtraParameter(serverExtra);
    }

    public void loadAmazon() {
        // Only the first call sends the DTB request. The flag is cleared before the request so
        // that the load made inside either callback passes the isFirstLoad guard. Success and
        // failure both attach their result as a load extra and then load, so the first mediation
        // load always waits for the bid round.
        if (isFirstLoad){
            isFirstLoad = false;

            DTBAdRequest dtbAdRequest = new DTBAdRequest(
                    UnityPlayer.currentActivity,
                    new DTBAdNetworkInfo(ApsAdNetwork.MAX)
            );
            dtbAdRequest.setSizes(new DTBAdSize.DTBVideo(320, 480, this._amazonId));

            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("amazon_ad_response", dtbAdResponse);
                    _rewardAds.setLoadExtraParameter(map);

                    load();
                }

                @Override
                public void onFailure(AdError adError) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("amazon_ad_error", adError);
                    _rewardAds.setLoadExtraParameter(map);

                    load();
                }
            });
        }else{
            load();
        }
    }

    public void load() {
        try {
            // Calls before the first bid round has started are dropped, and calls while a request
            // is in flight collapse into it, so the many event paths that call load never stack
            // requests.
            if (isFirstLoad || _isLoading) {
                return;
            }
            // The network name is reset to "reward-null" until onAdLoaded names the network of
            // the new ad; a shown ad's close and revenue messages name its own network.
            this._mediation = "reward-null";
            this._isLoading = true;
            this._isLoadSuccess = false;
            this._rewardAds.loadAd();
            LogAdRevenue.Ads_Request("Rewarded");
        }catch (Exception ex){
            // If loadAd throws, both flags are cleared so a later load can pass the guard; no
            // retry is scheduled from here.
            this._isLoading = false;
            this._isLoadSuccess = false;
        }
    }

    public void show(final String placement) {
        // The placement is stored on the UI thread before showAd so that revenue and close events
        // for this display carry it.
        UnityPlayer.currentActivity.runOnUiThread( () -> {
            _placement = placement;
            try {
                _rewardAds.showAd(UnityPlayer.currentActivity, null);
            }catch (Exception ex){
                // When showAd throws, the close message is sent at once so the game still gets an
                // answer, with status "fail" unless a reward was already recorded; then a new load
                // starts.
                invokeShowCallback();//释放当前广告的回调
                load();
            }
        });
    }

    /**
     * With onlyCache true, the cached flags answer when loading (false) or loaded (true). After a
     * failure both flags are false, so the call falls through to the SDK's own isReady, as it
     * always does with onlyCache false.
     */
    public boolean isReady(boolean onlyCache) {
        if (onlyCache) {
            if (_isLoading) return false;
            if (_isLoadSuccess) return true;
        }
        boolean isAdReady = _rewardAds.isReady();
        // A negative answer also triggers a load on the UI thread; the guard in load makes
        // repeated checks harmless.
        if (!isAdReady)
            UnityPlayer.currentActivity.runOnUiThread( () -> load());

        return isAdReady;
    }

    /**
     * Builds for example {"Placement":"shop","Status":"succ","Mediation":"<network>"}, then resets
     * the fields so the next show starts from "fail".
     */
    private void invokeShowCallback() {
        Map<String, Object> map = new HashMap<>();
        map.put("Placement", _placement);
        map.put("Status", _isReward ? "succ" : "fail");
        map.put("Mediation", _mediation);
        _isReward = false;
        _mediation = "reward-null";
        _placement = "";
        String message = (new JSONObject(map)).toString();
        _adsCallback.onAdClose(message);
    }

    @Override
    public void onUserRewarded(MCAdInfo mcAdInfo, MCReward mcReward) {
        Log.d(TAG, "onUserRewarded: ");
        _isReward = true;
    }

    @Override
    public void onUserRewardFailed(MCAdInfo mcAdInfo) {

    }

    @Override
    public void onAdLoaded(MCAdInfo mcAdInfo) {
        Log.d(TAG, "onAdLoaded: ");
        _isLoading = false;
        _isLoadSuccess = true;
        // The network firm name is kept until the next load resets it.
        _mediation = mcAdInfo.getNetworkFirmName();
        _adsCallback.onAdLoaded(getCreativeId(mcAdInfo));
        LogAdRevenue.Ads_Response("Rewarded", mcAdInfo.getMediationId(), _mediation, mcAdInfo);
    }

    @Override
    public void onAdLoadFailed(MCError mcError) {
        Log.d(TAG, "onAdLoadFailed: ");
        _isLoading = false;
        _isLoadSuccess = false;
        //延迟15s,进行重新刷新
        long delay = TimeUnit.SECONDS.toMillis(15);
        // A Handler created without arguments posts to the Looper of the thread delivering this
        // callback; the retry runs 15 000 ms later through the usual load guards.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, delay);
    }

    @Override
    public void onAdDisplayed(MCAdInfo mcAdInfo) {
        Log.d(TAG, "onAdDisplayed: ");
        // The reward flag is cleared at display so a reward from an earlier show cannot count. A
        // load starts right away to prepare the next ad while this one is on screen.
        _isReward = false;
        _adsCallback.onAdShow();
        load();
    }

    @Override
    public void onAdHidden(MCAdInfo mcAdInfo) {
        Log.d(TAG, "onAdHidden: ");
        _mediation = mcAdInfo.getNetworkFirmName();
        invokeShowCallback();
        load();
    }

    @Override
    public void onAdClicked(MCAdInfo mcAdInfo) {
        Log.d(TAG, "onAdClicked: ");
        LogAdRevenue.Click_Ads("Rewarded", mcAdInfo.getMediationId());
    }

    @Override
    public void onAdDisplayFailed(MCAdInfo mcAdInfo, MCError mcError) {
        Log.d(TAG, "onAdDisplayFailed: ");
        // Forcing the flag false makes the close message report "fail" before the reload.
        _isReward = false;
        invokeShowCallback();
        load();
    }

    @Override
    public void onAdRevenuePaid(MCAdInfo mcAdInfo) {
        Log.d(TAG, "onAdRevenuePaid: ");
        // Any exception while building or sending the report is swallowed so it never propagates
        // back into the SDK callback. The currency is always reported as "USD".
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("AdsType", "Rewarded");
            map.put("MediationId", mcAdInfo.getMediationId());
            map.put("Mediation", mcAdInfo.getNetworkFirmName());
            map.put("AdUnit", getCreativeId(mcAdInfo));
            map.put("Value", mcAdInfo.getRevenue());
            map.put("Precision", mcAdInfo.getRevenuePrecision());
            map.put("Placement", _placement);
            map.put("CurrencyCode", "USD");
            LogAdRevenue.getInstance().log(map);
            String message = (new JSONObject(map)).toString();
            _adsCallback.onImpression(message);
            LogAdRevenue.Ads_Return_Value(map);
        }
        catch (Exception ignore){

        }
    }

    /**
     * Falls back to "undefined" when the SDK gives no mediation placement id.
     */
    private String getCreativeId(MCAdInfo mcAdInfo) {
        String adId = mcAdInfo.getMediationPlacementId();
        if (adId != null)
            return adId;
        return "undefined";
    }

    @Override
    public void onRewardedVideoCompleted(MCAdInfo mcAdInfo) {

    }

    @Override
    public void onRewardedVideoStarted(MCAdInfo mcAdInfo) {

    }
}
