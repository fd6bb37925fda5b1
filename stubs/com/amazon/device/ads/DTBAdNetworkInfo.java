/*
 * Stand-in for Amazon APS's DTBAdNetworkInfo (not the real SDK): names the mediation network a
 * bid request is made for.
 */
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class DTBAdNetworkInfo {

    private final ApsAdNetwork adNetwork;

    public DTBAdNetworkInfo(ApsAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }
}
