/*
 * Singleton through which the game's Java side tracks ThinkingAnalytics events: each one goes to
 * the ThinkingAnalytics SDK with its properties.
 */
package com.weldanix.sdk.thinkingAnalytics;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static ThinkingAnalyticsSDK _instance;

    public static ThinkingAnalyticsSDK getInstance() {
        if (_instance == null) {
            _instance = new ThinkingAnalyticsSDK();
        }
        return _instance;
    }

    public void track(String eventName, JSONObject properties) {
        TDAnalytics.track(eventName, properties);
    }
}
