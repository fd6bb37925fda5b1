/*
 * Stand-in for TopOn's com.anythink.core.api.ATCustomLoadListener (not the real SDK): how a custom
 * adapter reports the outcome of a load.
 */
package com.anythink.core.api;

public interface ATCustomLoadListener {

    void onAdCacheLoaded();

    void onAdLoadError(String code, String message);
}
