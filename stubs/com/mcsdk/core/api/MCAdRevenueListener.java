/*
 * Stand-in for HyperBid MCSDK's MCAdRevenueListener (not the real SDK): told of each paid
 * impression, on the main thread.
 */
package com.mcsdk.core.api;

public interface MCAdRevenueListener {

    void onAdRevenuePaid(MCAdInfo adInfo);
}
