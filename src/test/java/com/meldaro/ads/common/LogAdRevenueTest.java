/*
 * Checks how LogAdRevenue fans one ad impression out to AppsFlyer, a Firebase line,
 * ThinkingAnalytics and a Unity type/value line, by reading what each reporter wrote to the log
 * under its tag. Most tests call LogAdRevenue directly with a map built by impression; one runs a
 * full HyperbidSDK startup so that a banner impression from the SDK flows through. The static
 * recordConfig string is read on every call and is reset after each test.
 */
package com.meldaro.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.ixlanor.tilemaster3d.mUnityPlayerActivity;
import com.meldaro.ads.HyperbidSDK;
import com.unity3d.player.UnityPlayer;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.framework.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogAdRevenueTest {

    @Before
    public void setUp() {
        // Cleared because the activity keeps the first instance it sees, so a previous test's
        // activity would otherwise remain.
        GameActivity.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlanor.tilemaster3d").signatures = new Signature[]{new Signature(new byte[]{1})};
        Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        // One test sets this static JSON string, and resetting it keeps those extra fields out of
        // later tests.
        LogAdRevenue.recordConfig = "";
    }

    @Test
    public void bannerRevenueReachesEveryReporter() throws Exception {
        // Ignores every callback, because here only the log output is checked.
        AdsCallback quiet = new AdsCallback() {
            public void onAdLoaded(String adUnit) {}
            public void onAdShow() {}
            public void onAdClose(String data) {}
            public void onImpression(String data) {}
        };
        new HyperbidSDK().initalize(new JSONObject().put("BannerID", "b1").put("Amazon_BannerID", "ab1")
                .put("TopBannerID", "b2").put("Top_Amazon_BannerID", "ab2").put("RewardUnitID", "r")
                .put("Amazon_RewardUnitID", "ar").put("InterstitialID", "i").put("Amazon_InterstitialID", "ai")
                .put("Amazon_AppID", "app").put("USER_ID", "u").put("Channel", "c").put("AppID", "a")
                .put("AppKey", "k").toString(), quiet, quiet, quiet);
        // Six seconds passes the 5-second load delay, so a banner loads and its impression revenue
        // gets logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        JSONObject af = event("AppsFlyerAdRevenue", "af_ad_revenue");
        assertEquals("Banner", af.getString("ad_type"));
        assertTrue(unity().contains("KGUtils.NativeLog: Firebase ad_impression"));
        assertEquals("Banner", event("ThinkingAnalytics", "Topon_sdk_postbacks").getString("ad_format"));
        assertTrue(event("ThinkingAnalytics", "Ads_Banner_value").has("adNetwork"));
        // For this SDK-driven banner the Unity line carries the value 0.01.
        assertTrue(unity().contains("KGUtils.NativeLog: type:Banner value:0.01"));
    }

    @Test
    public void rewardedGoesToAppsFlyerDoubledAndOthersRaw() throws Exception {
        // Mediation id 1 is named Topon: AppsFlyer receives 0.25 doubled to 0.5, both as the
        // number af_revenue and as the string Value, while ThinkingAnalytics and the Unity line
        // keep the raw 0.25.
        LogAdRevenue.getInstance().log(impression("Rewarded", 1));
        JSONObject af = event("AppsFlyerAdRevenue", "af_ad_revenue");
        assertEquals(0.5, af.getDouble("af_revenue"), 0);
        assertEquals("0.5", af.getString("Value"));
        assertEquals("Topon", af.getString("af_adrev_mediated_network_name"));
        assertEquals(0.25, event("ThinkingAnalytics", "Topon_sdk_postbacks").getDouble("value"), 0);
        assertTrue(unity().contains("KGUtils.NativeLog: type:Rewarded value:0.25"));
    }

    @Test
    public void otherMediationIdsAreMax() throws Exception {
        // Id 0 is named applovinmax for AppsFlyer and Max in the ThinkingAnalytics event name, and
        // this interstitial's 0.25 reaches AppsFlyer unchanged.
        LogAdRevenue.getInstance().log(impression("Interstitial", 0));
        JSONObject af = event("AppsFlyerAdRevenue", "af_ad_revenue");
        assertEquals("applovinmax", af.getString("af_adrev_mediated_network_name"));
        assertEquals(0.25, af.getDouble("af_revenue"), 0);
        assertEquals(0.25, event("ThinkingAnalytics", "Max_sdk_postbacks").getDouble("value"), 0);
    }

    @Test
    public void failingFirebaseStillTracksThinkingAnalytics() throws Exception {
        // Clearing the current activity makes the Firebase step fail, which the missing Firebase
        // line shows, yet ThinkingAnalytics and the type/value line still arrive.
        UnityPlayer.currentActivity = null;
        LogAdRevenue.getInstance().log(impression("Banner", 1));
        assertFalse(unity().contains("KGUtils.NativeLog: Firebase ad_impression"));
        event("ThinkingAnalytics", "Topon_sdk_postbacks");
        assertTrue(unity().contains("KGUtils.NativeLog: type:Banner value:0.25"));
    }

    @Test
    public void incompleteMapThrowsBeforeSending() {
        Map<String, Object> data = impression("Banner", 1);
        // Without Placement, log throws NullPointerException while every reporter's tag is still
        // empty, so the failure happens before anything is sent.
        data.remove("Placement");
        try {
            LogAdRevenue.getInstance().log(data);
            fail();
        } catch (NullPointerException expected) {
        }
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerAdRevenue").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("ThinkingAnalytics").isEmpty());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void trackersAddTheRecordConfig() throws Exception {
        // With no record config, the event's AdsType holds the impression's placement "shop" and
        // there is no Level_ID.
        LogAdRevenue.Ads_interstitial_Value(impression("Interstitial", 1));
        JSONObject plain = event("ThinkingAnalytics", "Ads_Interstitial_value");
        assertEquals("shop", plain.getString("AdsType"));
        assertFalse(plain.has("Level_ID"));

        // Each event picks its own keys from this config: InterstitialAdCount becomes Times on the
        // interstitial event, BannerAdCount becomes Times on the banner event, OpenUi appears on
        // the return event, and the banner event has no AdsType.
        LogAdRevenue.recordConfig = "{\"Level_ID\":\"12\",\"IsNew\":\"1\",\"InterstitialAdCount\":\"3\","
                + "\"OpenUi\":\"store\",\"BannerAdCount\":\"5\"}";
        LogAdRevenue.Ads_interstitial_Value(impression("Interstitial", 1));
        JSONObject full = event("ThinkingAnalytics", "Ads_Interstitial_value");
        assertEquals("12", full.getString("Level_ID"));
        assertEquals("1", full.getString("IsNew"));
        assertEquals("3", full.getString("Times"));
        LogAdRevenue.Ads_Return_Value(impression("Rewarded", 1));
        assertEquals("store", event("ThinkingAnalytics", "Ads_Return_value").getString("OpenUi"));
        LogAdRevenue.Ads_Banner_Value(impression("Banner", 1));
        JSONObject banner = event("ThinkingAnalytics", "Ads_Banner_value");
        assertEquals("5", banner.getString("Times"));
        assertFalse(banner.has("AdsType"));

        // A config holding only Level_ID adds just that key, and keys it lacks are left off the
        // event rather than written empty.
        LogAdRevenue.recordConfig = "{\"Level_ID\":\"12\"}";
        LogAdRevenue.Ads_Return_Value(impression("Rewarded", 1));
        JSONObject partial = event("ThinkingAnalytics", "Ads_Return_value");
        assertEquals("12", partial.getString("Level_ID"));
        assertFalse(partial.has("IsNew"));
        assertFalse(partial.has("OpenUi"));
    }

    @Test
    public void responseAndClickNameThePlatform() throws Exception {
        // Id 1 names Topon and id 2 names MAX; a request event, which is given no id, names
        // unknown.
        LogAdRevenue.Click_Ads("Rewarded", 1);
        assertEquals("Topon", event("ThinkingAnalytics", "Click_ads").getString("Mediation_Platform"));
        LogAdRevenue.Click_Ads("Rewarded", 2);
        assertEquals("MAX", event("ThinkingAnalytics", "Click_ads").getString("Mediation_Platform"));
        LogAdRevenue.Ads_Request("Interstitial");
        assertEquals("unknown", event("ThinkingAnalytics", "Ads_Request").getString("Mediation_Platform"));
    }

    /**
     * Value 0.25 is the figure that the revenue assertions expect to see either doubled or kept as
     * is.
     */
    private static Map<String, Object> impression(String type, int mediationId) {
        Map<String, Object> data = new HashMap<>();
        data.put("AdsType", type);
        data.put("MediationId", mediationId);
        data.put("Mediation", "net");
        data.put("AdUnit", "unit");
        data.put("Value", 0.25);
        data.put("Precision", "exact");
        data.put("Placement", "shop");
        data.put("CurrencyCode", "USD");
        return data;
    }

    /** The properties of the last event of that name logged under the tag. */
    private static JSONObject event(String tag, String name) throws Exception {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages read as the name, a space, then JSON, so the name length plus one is cut
            // off, which for "Click_ads" is 10 characters; requiring the space keeps a name from
            // matching a longer name that starts with it.
            if (item.msg.startsWith(name + " ")) {
                found = new JSONObject(item.msg.substring(name.length() + 1));
            }
        }
        if (found == null) {
            fail("no " + name + " under " + tag);
        }
        return found;
    }

    private static List<String> unity() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
