/*
 * Bridges the game's IAdvertising calls to the ad wrappers. initalize parses a JSON config, builds
 * bottom and top banners and the rewarded and interstitial wrappers, and sets up DTB registration
 * and MCSDK. Five seconds after MCSDK reports that mediation init finished, it calls load, which
 * runs loadAmazon on every wrapper. The show and readiness methods forward to the wrappers and do
 * nothing, or return false, for any wrapper initalize did not create. The object registers with
 * LifeCycle for pause, resume and destroy events, and the "gm" config flag turns on debug logging,
 * test mode and access to the mediation debuggers.
 */
package com.meldaro.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.anythink.core.api.ATSDK;
import com.applovin.sdk.AppLovinSdk;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.ads.common.IAdvertising;
import com.weldanix.sdk.framework.ILifeCycle;
import com.weldanix.sdk.framework.LifeCycle;
import com.mcsdk.core.api.MCInitListener;
import com.mcsdk.core.api.MCInitResult;
import com.mcsdk.core.api.MCSDK;
import com.taurusx.tax.log.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperbidSDK extends ILifeCycle implements IAdvertising {
    private static final String TAG = "HyperbidSDK";
    private HyperbidBanner _banner;
    private HyperbidBanner _bannerTop;
    private HyperbidRewardAds _rewardAds;
    private HyperbidInterstitial _interstitialAds;
    private EnableGMWrapper _enableGMWrapper;
    private CountDownTimer _countDownTimer;
    private boolean _gamePaused;

    /**
     * Holds the "gm" flag; it is created inside initalize only after every wrapper and the USER_ID
     * setting succeeded.
     */
    class EnableGMWrapper {
        public boolean value;
    }

    @Override
    public void initalize(String adsId, AdsCallback rewardAdsCallback, AdsCallback interstitialAdsCallback, AdsCallback bannerAdsCallback) {
        try {
            // Every getString throws JSONException on a missing key and jumps to the catch.
            // Wrappers already built are kept, later ones stay null, and MCSDK.init is never
            // reached. For example, a missing "Amazon_InterstitialID" leaves _interstitialAds
            // null, so isReadyInterstitial returns false.
            JSONObject object = new JSONObject(adsId);
            _banner = new HyperbidBanner(Gravity.BOTTOM, object.getString("BannerID"), object.getString("Amazon_BannerID"), bannerAdsCallback);
            _bannerTop = new HyperbidBanner(Gravity.TOP, object.getString("TopBannerID"), object.getString("Top_Amazon_BannerID"), bannerAdsCallback);
            _rewardAds = new HyperbidRewardAds(object.getString("RewardUnitID"), object.getString("Amazon_RewardUnitID"), rewardAdsCallback);
            _interstitialAds = new HyperbidInterstitial(object.getString("InterstitialID"), object.getString("Amazon_InterstitialID"), interstitialAdsCallback);

            // Both SDKs are pointed at the asset folder "localStrategy" before MCSDK.init runs.
            MCSDK.setLocalStrategyAssetPath(UnityPlayer.currentActivity, "localStrategy");//读取本地assets中的配置文件
            ATSDK.setLocalStrategyAssetPath(UnityPlayer.currentActivity, "localStrategy");//读取本地assets中的配置文件
            // DTB registration happens here, well before the wrappers' first loadAmazon, which
            // only runs from the delayed load after mediation init.
            AdRegistration.getInstance(object.getString("Amazon_AppID"), UnityPlayer.currentActivity);
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            AppLovinSdk.getInstance(UnityPlayer.currentActivity).getSettings().setUserIdentifier(object.getString("USER_ID"));
            _enableGMWrapper = new EnableGMWrapper();
            _enableGMWrapper.value = false;
            // "gm" is optional: a missing key is caught and leaves the flag false, and only the
            // exact value "yes" turns it on.
            try {
                String enableGM = object.getString("gm");
                _enableGMWrapper.value = "yes".equals(enableGM);
                Log.e("ApplovinMaxSDK", "initalize EnableGM = " + _enableGMWrapper.value);
            }catch (JSONException ex){}
            if (_enableGMWrapper.value){
                /*正式环境中，请不要开启如下测试模式*/
                AdRegistration.enableTesting(true); //测试模式
                AdRegistration.enableLogging(true); //日志
                LogUtil.setLogEnable(true);//TaurusX 开启日志
                MCSDK.setLogDebug(true);//HyperBid 调试日志
                ATSDK.setNetworkLogDebug(true);//Topon 打开日志
            }
            // The channel is set before init so it applies to this init call.
            MCSDK.setChannel(object.getString("Channel"));
            MCSDK.init(UnityPlayer.currentActivity, object.getString("AppID"), object.getString("AppKey"), new MCInitListener() {
                @Override
                public void onMediationInitFinished(MCInitResult mcInitResult) {
                    // The result is only logged; the delayed load is scheduled whether or not any
                    // mediation initialised.
                    Log.i(TAG, "onMediationInitFinished: error msg: " + mcInitResult.getErrorMsg());
                    Log.i(TAG, "onMediationInitFinished: init success mediation: " + mcInitResult.getSuccessMediationIdList());
                    Log.e(TAG, "onMediationInitFinished: init failed mediation: " + mcInitResult.getFailedMediationIdMap());

                    //初始化完成后等待5秒，进行广告加载
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    }, 5000);
                }
            });
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        // This sits outside the try, so lifecycle registration happens even when the config fails
        // to parse.
        LifeCycle.getInstance().add(this);
    }

    @Override
    public void showRewardAds(String placement) {
        if (_rewardAds != null)
            _rewardAds.show(placement);
    }

    @Override
    public boolean isReadyRewardAd(boolean onlyCache) {
        if (_rewardAds != null) {
            return _rewardAds.isReady(onlyCache);
        }
        return false;
    }

    @Override
    public void showInterstitialAds(String placement) {
        if (_interstitialAds != null)
            _interstitialAds.show(placement);
    }

    @Override
    public boolean isReadyInterstitial(boolean onlyCache) {
        if (_interstitialAds != null)
            return _interstitialAds.isReady(onlyCache);

        return false;
    }

    @Override
    public void showBanner() {
        if (_banner != null)
            _banner.show();
    }

    @Override
    public void hideBanner() {
        if (_banner != null)
            _banner.hide();
    }

    @Override
    public void showBannerTop() {
        if (_bannerTop != null)
            _bannerTop.show();
    }

    @Override
    public void hideBannerTop() {
        if (_bannerTop != null)
            _bannerTop.hide();
    }

    @Override
    public void showMediaTestSuite(String platform) {
        // Only with "gm" enabled: "Max" opens the AppLovin mediation debugger and "Topon" opens
        // the MCSDK one; any other name is ignored.
        if (_enableGMWrapper != null && _enableGMWrapper.value) {
            if (platform.equals("Max")){
                AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
            }else if (platform.equals("Topon")){
                MCSDK.showMediationDebugger(1);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        // The timer is cancelled only if one exists.
        _gamePaused = true;
        if (_countDownTimer != null)
            _countDownTimer.cancel();
    }

    @Override
    public void onResume(Activity activity) {
        if (_gamePaused){
            _gamePaused = false;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (_banner != null)
            _banner.destroy();
        if (_bannerTop != null)
            _bannerTop.destroy();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Each wrapper sends its DTB request on its first call and plain loads afterwards; a missing
     * wrapper is skipped.
     */
    public void load() {
        if (_banner != null)
            _banner.loadAmazon();
        if (_bannerTop != null)
            _bannerTop.loadAmazon();
        if (_rewardAds != null)
            _rewardAds.loadAmazon();
        if (_interstitialAds != null)
            _interstitialAds.loadAmazon();
    }
}
