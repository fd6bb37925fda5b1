/*
 * Stand-in for Amazon APS's DTBAdRequest (not the real SDK). loadAd answers onFailure when no app
 * is registered with AdRegistration or a size's slot id is empty, otherwise onSuccess with a
 * response for the sizes set. The answer is posted to the main looper.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdRequest {

    private final DTBAdNetworkInfo networkInfo;
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String failure = findFailure();
        if (failure != null) {
            AdError error = new AdError(failure);
            mainHandler.post(() -> callback.onFailure(error));
            return;
        }
        DTBAdResponse response = new DTBAdResponse(sizes);
        mainHandler.post(() -> callback.onSuccess(response));
    }

    private String findFailure() {
        if (!AdRegistration.isRegistered()) {
            return "no app is registered";
        }
        for (DTBAdSize size : sizes) {
            if (TextUtils.isEmpty(size.getSlotUUID())) {
                return "slot id is empty";
            }
        }
        return null;
    }
}
