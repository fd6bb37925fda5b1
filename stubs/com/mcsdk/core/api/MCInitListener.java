/*
 * Stand-in for HyperBid MCSDK's MCInitListener (not the real SDK): told once when MCSDK.init has
 * finished.
 */
package com.mcsdk.core.api;

public interface MCInitListener {

    void onMediationInitFinished(MCInitResult result);
}
