/*
 * Sends one ad revenue report to AppsFlyer, Firebase and ThinkingAnalytics, and echoes short lines
 * to Unity's KGUtils object. log parses the map once, then calls the three senders in order:
 * AppsFlyer, Firebase, ThinkingAnalytics. Only the Firebase step catches its own exceptions, so a
 * failure in parsing, AppsFlyer or ThinkingAnalytics stops the steps after it. The static helpers
 * track interstitial, rewarded and banner revenue, plus request, response and click events, to
 * ThinkingAnalytics. The revenue helpers add level details from the shared recordConfig JSON
 * string when it is set.
 */
package com.meldaro.ads.common;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.meldaro.firebase.FirebaseSDK;
import com.weldanix.sdk.thinkingAnalytics.ThinkingAnalyticsSDK;
import com.mcsdk.core.api.MCAdInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAdRevenue {
    private static String TAG =  "LogAdRevenue_java";
    private static LogAdRevenue _instance;
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static LogAdRevenue getInstance(){
        if(_instance == null){
            _instance = new LogAdRevenue();
        }
        return _instance;
    }
    /**
     * JSON text that the three static revenue trackers read for Level_ID, IsNew and a count or UI
     * field. An empty string makes them skip those extras. It must not be null, since isEmpty is
     * called on it directly.
     */
    public static String recordConfig= "";

    /**
     * Set after the first successful setup, so repeated calls to initAppsFlyerAdRevenue return at
     * once without building a second AppsFlyerAdRevenue.
     */
    private boolean isInitAppsFlyerAdRevenue = false;
    public void initAppsFlyerAdRevenue(Application application){
        if (isInitAppsFlyerAdRevenue) {
            return;
        }
        AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(application);
        AppsFlyerAdRevenue afRevenue = builder.build();
        AppsFlyerAdRevenue.initialize(afRevenue);
        isInitAppsFlyerAdRevenue = true;
        Log.d(TAG, "initAppsFlyerAdRevenue");
    }
    /**
     * Parsing runs first, so a malformed map throws before any network is told anything. The
     * summary line is sent to Unity only if all three senders returned.
     */
    public void log(Map<String, Object> data){
        AdImpressionData adImpressionData = AdImpressionData.Parse(data);
        AF_logAdRevenue(adImpressionData);
        Firebase_ad_impression(adImpressionData);
        TA_Max_sdk_postbacks(adImpressionData);
        String msg = "type:"+adImpressionData.AdsType+" value:"+adImpressionData.Value;
        Log.d(TAG, msg);
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog",msg);
    }
    private void AF_logAdRevenue(AdImpressionData adImpressionData){

        // For example, a Rewarded impression worth 0.01 is sent as 0.02, while Interstitial or
        // Banner values pass through unchanged.
        double logValue = adImpressionData.Value;
        // Rewarded revenue is reported to AppsFlyer doubled
        if("Rewarded".equals(adImpressionData.AdsType)){
            logValue = logValue * 2;
        }
        // The map carries both the capitalised keys and lowercase copies of ad unit, ad type and
        // placement. Its Value entry is the possibly doubled amount, not the raw one.
        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("AdsType", adImpressionData.AdsType);
        additionalParameters.put("Mediation", adImpressionData.Mediation);
        additionalParameters.put("AdUnit", adImpressionData.AdUnit);
        additionalParameters.put("Value", Double.toString(logValue));
        additionalParameters.put("Precision", adImpressionData.Precision);
        additionalParameters.put("Placement", adImpressionData.Placement);
        additionalParameters.put("CurrencyCode", adImpressionData.CurrencyCode);
        additionalParameters.put("ad_unit", adImpressionData.AdUnit);
        additionalParameters.put("ad_type", adImpressionData.AdsType);
        additionalParameters.put("placement", adImpressionData.Placement);
        // MediationId 1 selects Topon; any other id, including 0, falls back to applovinmax.
        MediationNetwork mediationNetwork = MediationNetwork.applovinmax;
        if(adImpressionData.MediationId == 1){
            mediationNetwork =  MediationNetwork.Topon;
        }
        // The currency passed is always the one for Locale.US, whatever the CurrencyCode field
        // holds.
        AppsFlyerAdRevenue.logAdRevenue(
                adImpressionData.Mediation,
                mediationNetwork,
                Currency.getInstance(Locale.US),
                logValue,
                additionalParameters
        );
        Log.d(TAG, "AF logAdRevenue");
        // Reports both the raw value and the amount actually sent, so the doubling can be checked
        // from Unity.
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog","AF logAdRevenue value:"+adImpressionData.Value+" value * 2:" + logValue);
    }
    private void Firebase_ad_impression(AdImpressionData adImpressionData){

        Bundle bundle = new Bundle();
        // Uses the same mapping as the AppsFlyer sender: id 1 gives Topon, anything else gives
        // ApplovinMax.
        bundle.putString("ad_platform",(adImpressionData.MediationId == 1? "Topon":"ApplovinMax"));
        bundle.putString("ad_source", adImpressionData.Mediation);
        bundle.putString("ad_unit_name", adImpressionData.AdUnit);
        bundle.putString("ad_format",adImpressionData.AdsType);
        bundle.putDouble("value", adImpressionData.Value);
        bundle.putString("currency", adImpressionData.CurrencyCode);
        bundle.putString("precision", adImpressionData.Precision);
        // The same bundle is logged under two event names. Any exception is caught and logged, so
        // log still goes on to the ThinkingAnalytics step.
        try {
            FirebaseSDK.getInstance().logEventBundle("ad_impression",bundle);
            FirebaseSDK.getInstance().logEventBundle("ad_impression_revenue",bundle);
            Log.d(TAG, "Firebase ad_impression");
            UnityPlayer.UnitySendMessage("KGUtils", "NativeLog","Firebase ad_impression");
        }catch (Exception ex){
            Log.d(TAG, "Firebase ad_impression error:" + ex.getMessage());
        }
    }
    private void TA_Max_sdk_postbacks(AdImpressionData adImpressionData){
        Map<String ,Object> props =new HashMap<>();
        props.put("ad_source",adImpressionData.Mediation);
        props.put("ad_unit_name",adImpressionData.AdUnit);
        props.put("ad_format",adImpressionData.AdsType);
        props.put("value",adImpressionData.Value);
        props.put("currency",adImpressionData.CurrencyCode);
        props.put("precision",adImpressionData.Precision);
        String event_name = "Max_sdk_postbacks";
        // Picks the event name from the same id mapping: 1 gives Topon_sdk_postbacks, anything
        // else gives Max_sdk_postbacks.
        if(adImpressionData.MediationId == 1){
            event_name = "Topon_sdk_postbacks";
        }
        ThinkingAnalyticsSDK.getInstance().track(event_name,new JSONObject(props));
        Log.d(TAG, "TA" + event_name);
        UnityPlayer.UnitySendMessage("KGUtils", "NativeLog","TA" + event_name);
    }
    //插屏 广告
    public static void Ads_interstitial_Value(Map<String, Object> data){
        // The AdsType property is filled from Placement, not from the parsed AdsType field.
        AdImpressionData adImpressionData = AdImpressionData.Parse(data);
        Map<String, Object> properties = new HashMap<>();
        properties.put("AdsType", adImpressionData.Placement);
        properties.put("adNetwork", adImpressionData.Mediation);
        properties.put("value", adImpressionData.Value);
        properties.put("precision", adImpressionData.Precision);
        properties.put("currency", adImpressionData.CurrencyCode);

        // If recordConfig parses but lacks a key, getString throws and the remaining extras are
        // skipped. Entries already added stay, so a config without IsNew still sends Level_ID but
        // neither IsNew nor Times.
        try {
            if(!recordConfig.isEmpty()){
                JSONObject jsonObjRecord = new JSONObject(recordConfig);
                properties.put("Level_ID", jsonObjRecord.getString("Level_ID"));
                properties.put("IsNew", jsonObjRecord.getString ("IsNew"));
                properties.put("Times", jsonObjRecord.getString ("InterstitialAdCount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Log", e.getMessage());
        }
        // Tracked in every case: with an empty config, with a bad one, or with partial extras.
        ThinkingAnalyticsSDK.getInstance().track("Ads_Interstitial_value", new JSONObject(properties));
    }

    //激励视频广告
    public static void Ads_Return_Value(Map<String, Object> data){
        // Follows the same steps as the interstitial tracker, but the third extra is OpenUi rather
        // than an ad count.
        AdImpressionData adImpressionData = AdImpressionData.Parse(data);
        Map<String, Object> properties = new HashMap<>();
        properties.put("AdsType", adImpressionData.Placement);
        properties.put("adNetwork", adImpressionData.Mediation);
        properties.put("value", adImpressionData.Value);
        properties.put("precision", adImpressionData.Precision);
        properties.put("currency", adImpressionData.CurrencyCode);
        try {
            if(!recordConfig.isEmpty()) {
                JSONObject jsonObjRecord = new JSONObject(recordConfig);
                properties.put("Level_ID", jsonObjRecord.getString("Level_ID"));
                properties.put("IsNew", jsonObjRecord.getString("IsNew"));
                properties.put("OpenUi", jsonObjRecord.getString("OpenUi"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Log", e.getMessage());
        }
        ThinkingAnalyticsSDK.getInstance().track("Ads_Return_value", new JSONObject(properties));
    }
    //banner广告回执
    public static void Ads_Banner_Value(Map<String, Object> data){
        // Unlike the other two trackers, it sends no AdsType property, and its count comes from
        // BannerAdCount.
        AdImpressionData adImpressionData = AdImpressionData.Parse(data);
        Map<String, Object> properties = new HashMap<>();
        properties.put("adNetwork", adImpressionData.Mediation);
        properties.put("value", adImpressionData.Value);
        properties.put("precision", adImpressionData.Precision);
        properties.put("currency", adImpressionData.CurrencyCode);
        try {
            if(!recordConfig.isEmpty()) {
                JSONObject jsonObjRecord = new JSONObject(recordConfig);
                properties.put("Level_ID", jsonObjRecord.getString("Level_ID"));
                properties.put("IsNew", jsonObjRecord.getString("IsNew"));
                properties.put("Times", jsonObjRecord.getString("BannerAdCount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Log", e.getMessage());
        }
        ThinkingAnalyticsSDK.getInstance().track("Ads_Banner_value", new JSONObject(properties));
    }
    //请求广告
    public static void Ads_Request(String AdType){
        // The platform is sent as the literal unknown, because only the ad format is passed in.
        Map<String, Object> properties = new HashMap<>();
        properties.put("ad_format", AdType);
        properties.put("Mediation_Platform", "unknown");
        ThinkingAnalyticsSDK.getInstance().track("Ads_Request", new JSONObject(properties));
    }
    //广告响应
    public static void Ads_Response(String AdType,int Platform,String network,MCAdInfo mcAdInfo){
        // Platform 1 maps to Topon and any other value to MAX. The value is taken from the
        // MCAdInfo revenue, with the currency always sent as USD.
        Map<String, Object> properties = new HashMap<>();
        properties.put("ad_format", AdType);
        properties.put("Mediation_Platform", (Platform == 1 ? "Topon" : "MAX"));
        properties.put("ad_source",network);
        properties.put("value", mcAdInfo.getRevenue());
        properties.put("currency", "USD");
        ThinkingAnalyticsSDK.getInstance().track("Ads_Response", new JSONObject(properties));
    }
    //点击广告
    public static void Click_Ads(String AdType,int Platform){
        // Uses the same platform mapping as Ads_Response and sends only the format and the
        // platform.
        Map<String, Object> properties = new HashMap<>();
        properties.put("ad_format", AdType);
        properties.put("Mediation_Platform", (Platform == 1 ? "Topon" : "MAX"));
        ThinkingAnalyticsSDK.getInstance().track("Click_ads", new JSONObject(properties));
    }
}
