/*
 * Stand-in for Amazon APS's DTBAdResponse (not the real SDK): a successful bid for the sizes of
 * the request.
 */
package com.amazon.device.ads;

public class DTBAdResponse {

    private final DTBAdSize[] sizes;

    DTBAdResponse(DTBAdSize[] sizes) {
        this.sizes = sizes;
    }
}
