/*
 * Stand-in for the ThinkingAnalytics SDK's TDAnalytics, which no registry serves. The game's own
 * side sets the SDK up; here track records each event with its properties in the log, under the
 * tag ThinkingAnalytics, and sends nothing.
 */
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

public class TDAnalytics {
    public static void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalytics", eventName + " " + properties);
    }
}
