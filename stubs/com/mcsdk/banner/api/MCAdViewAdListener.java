/*
 * Stand-in for HyperBid MCSDK's MCAdViewAdListener (not the real SDK): the MCAdListener events
 * plus a banner's expand and collapse.
 */
package com.mcsdk.banner.api;

import com.mcsdk.core.api.MCAdInfo;
import com.mcsdk.core.api.MCAdListener;

public interface MCAdViewAdListener extends MCAdListener {

    void onAdExpanded(MCAdInfo adInfo);

    void onAdCollapsed(MCAdInfo adInfo);
}
