/*
 * Stand-in for TopOn's com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener
 * (not the real SDK): how a custom rewarded-video adapter reports events while its ad is shown.
 */
package com.anythink.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {

    void onRewardedVideoAdShow();

    void onRewardedVideoAdPlayClicked();

    void onRewardedVideoAdClosed();

    void onReward();

    void onRewardedVideoAdPlayEnd();
}
