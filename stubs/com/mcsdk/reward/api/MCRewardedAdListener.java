/*
 * Stand-in for HyperBid MCSDK's MCRewardedAdListener (not the real SDK): the MCAdListener events
 * plus the rewarded video's progress and reward.
 */
package com.mcsdk.reward.api;

import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdListener;
import com.mcsdk.core.api.MCReward;

public interface MCRewardedAdListener extends MCAdListener {

    void onRewardedVideoStarted(MCAdInfo adInfo);

    void onRewardedVideoCompleted(MCAdInfo adInfo);

    void onUserRewarded(MCAdInfo adInfo, MCReward reward);

    void onUserRewardFailed(MCAdInfo adInfo);
}
