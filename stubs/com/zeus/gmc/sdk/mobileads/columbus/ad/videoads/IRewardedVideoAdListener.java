/*
 * Stand-in for Xiaomi's com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.IRewardedVideoAdListener
 * (not the real SDK): the events of a RewardedVideoAd.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad.videoads;

import com.zeus.gmc.sdk.mobileads.columbus.ad.AdError;

public interface IRewardedVideoAdListener {

    void onAdClicked(RewardedVideoAd rewardedVideoAd);

    void onAdClosed(RewardedVideoAd rewardedVideoAd);

    void onAdError(AdError adError, RewardedVideoAd rewardedVideoAd);

    void onAdLoaded(RewardedVideoAd rewardedVideoAd);

    void onAdPresent(RewardedVideoAd rewardedVideoAd);

    void onAdSkipped(RewardedVideoAd rewardedVideoAd);

    void onReward(RewardedVideoAd rewardedVideoAd);

    void onRewardedVideoCompleted(RewardedVideoAd rewardedVideoAd);
}
