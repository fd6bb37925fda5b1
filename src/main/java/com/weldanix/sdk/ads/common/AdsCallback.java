/*
 * The game's receiver of one ad format's events, handed in through IAdvertising.initalize. The
 * strings are the ad unit on load, and JSON records on close and on each paid impression.
 */
package com.weldanix.sdk.ads.common;

public interface AdsCallback {

    void onAdLoaded(String adUnit);

    void onAdShow();

    void onAdClose(String data);

    void onImpression(String data);
}
