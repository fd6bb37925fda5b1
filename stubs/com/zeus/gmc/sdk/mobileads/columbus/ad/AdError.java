/*
 * Stand-in for Xiaomi's com.zeus.gmc.sdk.mobileads.columbus.ad.AdError (not the real SDK): the
 * error an ad hands its listener.
 */
package com.zeus.gmc.sdk.mobileads.columbus.ad;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
