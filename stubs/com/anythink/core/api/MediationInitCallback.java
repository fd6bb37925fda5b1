/*
 * Stand-in for TopOn's com.anythink.core.api.MediationInitCallback (not the real SDK): the result
 * of a network init manager's initSDK.
 */
package com.anythink.core.api;

public interface MediationInitCallback {

    void onSuccess();

    void onFail(String message);
}
