/*
 * Stand-in for HyperBid MCSDK's MCAdListener (not the real SDK): the load and show events of one
 * ad, delivered on the main thread.
 */
package com.mcsdk.core.api;

public interface MCAdListener {

    void onAdLoaded(MCAdInfo adInfo);

    void onAdLoadFailed(MCError error);

    void onAdDisplayed(MCAdInfo adInfo);

    void onAdHidden(MCAdInfo adInfo);

    void onAdClicked(MCAdInfo adInfo);

    void onAdDisplayFailed(MCAdInfo adInfo, MCError error);
}
