/*
 * Stand-in for TopOn's com.anythink.core.api.ATBidRequestInfoListener (not the real SDK): receives
 * the bid token an adapter's getBidRequestInfo produced, or why it could not.
 */
package com.anythink.core.api;

public interface ATBidRequestInfoListener {

    void onSuccess(String bidToken);

    void onFailed(String errorMsg);
}
