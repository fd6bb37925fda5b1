/*
 * Contract for an ad provider: set up with an ID and three callbacks, show or hide interstitial,
 * rewarded and banner ads, check readiness, and open a test suite.
 */
package com.weldanix.sdk.ads.common;

public interface IAdvertising {

    void initalize(String adsId, AdsCallback rewardAdsCallback, AdsCallback interstitialAdsCallback, AdsCallback bannerAdsCallback);

    void showInterstitialAds(String scene);

    void showRewardAds(String scene);

    void showBannerTop();

    void hideBannerTop();

    void showBanner();

    void hideBanner();

    boolean isReadyInterstitial(boolean isRequest);

    boolean isReadyRewardAd(boolean isRequest);

    void showMediaTestSuite(String scene);
}
