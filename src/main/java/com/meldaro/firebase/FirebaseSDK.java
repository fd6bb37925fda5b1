/*
 * Singleton through which the game's Java side logs Firebase Analytics events for the running
 * game activity.
 */
package com.meldaro.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

public class FirebaseSDK {
    private static FirebaseSDK _instance;

    public static FirebaseSDK getInstance() {
        if (_instance == null) {
            _instance = new FirebaseSDK();
        }
        return _instance;
    }

    public void logEventBundle(String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity.getApplicationContext()).logEvent(eventName, bundle);
    }
}
