/*
 * Stand-in for HyperBid MCSDK's MCReward (not the real SDK): the reward handed to
 * onUserRewarded; it carries nothing.
 */
package com.mcsdk.core.api;

public class MCReward {
}
