/*
 * Drives HyperbidSDK on a Robolectric-built game activity and moves the main looper's clock by
 * hand, so the timing of initialization, the first ad loads and the retries can be checked to the
 * millisecond. Each test builds a config, calls initalize with three recording callbacks, and then
 * reads back what arrived: callback events, banner views attached to the activity's content view,
 * and log lines written under the tags of the analytics and ad libraries. The helpers start,
 * loaded, bannerAt and logs turn these sources into values the assertions compare.
 */
package com.meldaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlanor.tilemaster3d.mUnityPlayerActivity;
import com.mcsdk.banner.api.MCAdView;
import com.mcsdk.core.api.MCSDKUtil;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.framework.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyperbidSDKTest {
    /**
     * One recorder for each ad kind, passed to initalize in the order rewarded, interstitial,
     * banner, so each test can read what each kind reported on its own.
     */
    private final Rec reward = new Rec(), inter = new Rec(), banner = new Rec();
    private ActivityController<mUnityPlayerActivity> controller;

    @Before
    public void setUp() {
        // The activity keeps only the first instance it sees as GameActivity.instance, as
        // GameActivityTest checks, so without this reset a previous test's activity would stay in
        // place.
        GameActivity.instance = null;
        // Gives the game package a one-entry signature list, which the activity's setup reads to
        // log a key hash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlanor.tilemaster3d").signatures = new Signature[]{new Signature(new byte[]{1})};
        controller = Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
    }

    private static JSONObject config() throws Exception {
        JSONObject c = new JSONObject();
        // Every key maps to its own lowercased name, so RewardUnitID becomes "rewardunitid", which
        // is the unit later reported as "loaded rewardunitid".
        for (String k : new String[]{"BannerID", "Amazon_BannerID", "TopBannerID", "Top_Amazon_BannerID", "RewardUnitID",
                "Amazon_RewardUnitID", "InterstitialID", "Amazon_InterstitialID", "Amazon_AppID", "USER_ID", "Channel", "AppID", "AppKey"})
            c.put(k, k.toLowerCase());
        return c;
    }

    /**
     * Idling for zero time runs only the tasks already due on the main looper and does not move
     * the clock, so work posted during initialization runs but the delayed loads do not.
     */
    private HyperbidSDK start(JSONObject config) {
        HyperbidSDK sdk = new HyperbidSDK();
        sdk.initalize(config.toString(), reward, inter, banner);
        idle(Duration.ZERO);
        return sdk;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Five seconds is the delay after initialization at which the first test sees every ad load,
     * so the returned SDK already holds the rewarded ad, the interstitial and both banners.
     */
    private HyperbidSDK loaded() throws Exception {
        HyperbidSDK sdk = start(config());
        idle(Duration.ofSeconds(5));
        return sdk;
    }

    /**
     * Searches only the direct children of the content view and casts each MCAdView's params to
     * FrameLayout params; a missing banner fails the test instead of returning null.
     */
    private View bannerAt(int gravity) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof MCAdView && ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity == gravity) return v;
        }
        throw new AssertionError("no banner at " + gravity);
    }

    /**
     * Matches the fragment anywhere in each message under the tag, so callers can count either an
     * event name or a quoted property value.
     */
    private static long logs(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }

    @Test
    public void fullConfigLoadsEveryAdFiveSecondsAfterInit() throws Exception {
        HyperbidSDK sdk = start(config());
        assertEquals(1, logs("HyperbidSDK", "init success mediation: [1]"));
        // loads asked for before the Amazon round are dropped
        assertFalse(sdk.isReadyRewardAd(false));
        assertFalse(sdk.isReadyInterstitial(false));
        // At 4999 ms nothing has loaded and no Ads_Request was tracked; the next millisecond
        // reaches 5000 ms and all loads finish in that one step.
        idle(Duration.ofMillis(4999));
        assertEquals(List.of(), reward.events);
        assertEquals(List.of(), inter.events);
        assertEquals(List.of(), banner.events);
        assertEquals(0, logs("ThinkingAnalytics", "Ads_Request"));
        idle(Duration.ofMillis(1));
        assertEquals(List.of("loaded rewardunitid"), reward.events);
        assertEquals(List.of("loaded interstitialid"), inter.events);
        // Two banner loads arrive, one for the bottom unit and one for the top unit.
        assertEquals(2, banner.events.stream().filter(e -> e.startsWith("loaded")).count());
        assertTrue(sdk.isReadyRewardAd(true));
        assertTrue(sdk.isReadyInterstitial(true));
    }

    @Test
    public void bannersShowAndHideAtTheirEdge() throws Exception {
        HyperbidSDK sdk = loaded();
        // Both banners exist after loading but start hidden, and each show or hide call changes
        // only its own edge, as the following steps check in turn.
        View bottom = bannerAt(Gravity.BOTTOM), top = bannerAt(Gravity.TOP);
        // the size extras stay beside the Amazon bid result
        assertEquals(MCSDKUtil.dpToPx(controller.get(), 320), bottom.getMinimumWidth());
        assertEquals(MCSDKUtil.dpToPx(controller.get(), 50), top.getMinimumHeight());
        assertEquals(View.GONE, bottom.getVisibility());
        sdk.showBanner();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        sdk.showBannerTop();
        assertEquals(View.VISIBLE, top.getVisibility());
        sdk.hideBanner();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());
        sdk.hideBannerTop();
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void interstitialShowsThenClosesWithThePlacement() throws Exception {
        HyperbidSDK sdk = loaded();
        // Drops the earlier "loaded" entry so the show event sits at index 0 and the impression at
        // index 1.
        inter.events.clear();
        sdk.showInterstitialAds("shop");
        idle(Duration.ZERO);
        // The impression entry begins with the 11-character "impression " prefix, which is cut off
        // below before its JSON is parsed.
        assertEquals("show", inter.events.get(0));
        // the shown ad's network, though the next load started at display
        assertEquals("stand-in", new JSONObject(inter.events.get(1).substring(11)).getString("Mediation"));
        JSONObject close = inter.close(0);
        assertEquals("shop", close.getString("Placement"));
        assertEquals("succ", close.getString("Status"));
        assertEquals("stand-in", close.getString("Mediation"));
    }

    @Test
    public void rewardedClosesSuccAfterTheRewardAndFailWithout() throws Exception {
        HyperbidSDK sdk = start(config());
        // A show requested before the 5-second load never displays anything; the SDK still reports
        // a close, with status fail, that carries the placement.
        sdk.showRewardAds("early");
        idle(Duration.ZERO);
        assertFalse(reward.events.contains("show"));
        assertEquals("early", reward.close(0).getString("Placement"));
        assertEquals("fail", reward.close(0).getString("Status"));
        // After the loads, the second close (index 1) belongs to the ad that was shown, and it
        // reports succ.
        idle(Duration.ofSeconds(5));
        sdk.showRewardAds("shop");
        idle(Duration.ZERO);
        assertTrue(reward.events.contains("show"));
        assertEquals("shop", reward.close(1).getString("Placement"));
        assertEquals("succ", reward.close(1).getString("Status"));
        assertEquals("stand-in", reward.close(1).getString("Mediation"));
    }

    @Test
    public void testSuiteOpensOnlyWithGmYes() throws Exception {
        // putOpt with a null value leaves gm out entirely, so the loop covers both a missing flag
        // and "no"; log counts build up over both passes, so zeros at the end prove that neither
        // pass opened anything.
        for (Object gm : new Object[]{null, "no"}) {
            HyperbidSDK sdk = start(config().putOpt("gm", gm));
            sdk.showMediaTestSuite("Topon");
            sdk.showMediaTestSuite("Max");
            assertEquals(0, ShadowLog.getLogsForTag("MCSDK").size());
            assertEquals(0, logs("AppLovinSdk", "mediation debugger"));
        }
        // Only "yes" opens a suite: "Max" writes the AppLovin mediation debugger log and "Topon"
        // writes one MCSDK log, and neither call triggers the other.
        HyperbidSDK sdk = start(config().put("gm", "yes"));
        sdk.showMediaTestSuite("Max");
        assertEquals(1, logs("AppLovinSdk", "mediation debugger"));
        assertEquals(0, ShadowLog.getLogsForTag("MCSDK").size());
        sdk.showMediaTestSuite("Topon");
        assertEquals(1, ShadowLog.getLogsForTag("MCSDK").size());
    }

    @Test
    public void missingKeyKeepsEarlierWrappersAndLeavesTheRestNull() throws Exception {
        JSONObject c = config();
        c.remove("Amazon_InterstitialID");
        HyperbidSDK sdk = start(c);
        sdk.showRewardAds("a");
        sdk.showInterstitialAds("b");
        // Even at ten seconds, twice the load delay, the rewarded show has closed with fail, the
        // interstitial reports nothing and the mediation init callback was never logged.
        idle(Duration.ofSeconds(10));
        assertEquals("fail", reward.close(0).getString("Status"));
        assertFalse(sdk.isReadyInterstitial(true));
        assertEquals(List.of(), inter.events);
        assertEquals(0, logs("HyperbidSDK", "onMediationInitFinished"));
        sdk.showMediaTestSuite("Max"); // no gm flag was read: nothing opens
        assertEquals(0, logs("AppLovinSdk", "mediation debugger"));
    }

    @Test
    public void isReadyWithCacheAnswersFromTheFlags() throws Exception {
        HyperbidSDK sdk = loaded();
        sdk.load(); // a reload while the SDK still holds an ad
        // With true the answer comes from the load flags, which the reload cleared; with false it
        // comes from the SDK, which still holds the earlier ad.
        assertFalse(sdk.isReadyRewardAd(true));
        assertTrue(sdk.isReadyRewardAd(false));
        assertFalse(sdk.isReadyInterstitial(true));
        assertTrue(sdk.isReadyInterstitial(false));
        idle(Duration.ZERO);
        sdk.showRewardAds("a"); // the SDK's ad is used up, the flags still say loaded
        sdk.showInterstitialAds("b");
        // The two answers have now swapped places.
        assertTrue(sdk.isReadyRewardAd(true));
        assertFalse(sdk.isReadyRewardAd(false));
        assertTrue(sdk.isReadyInterstitial(true));
        assertFalse(sdk.isReadyInterstitial(false));
    }

    @Test
    public void failedLoadIsRetriedAfterFifteenSeconds() throws Exception {
        // Empty unit IDs make the rewarded and interstitial loads fail, and that failure starts
        // the retry timed here.
        HyperbidSDK sdk = start(config().put("RewardUnitID", "").put("InterstitialID", ""));
        idle(Duration.ofSeconds(5));
        assertEquals(1, logs("ThinkingAnalytics", "\"Rewarded\""));
        assertEquals(1, logs("ThinkingAnalytics", "\"Interstitial\""));
        // Five seconds plus 14,999 ms is one millisecond short of the retry; the next millisecond
        // reaches 20 s, which is 15 s after the failed load, and each kind logs a second request.
        idle(Duration.ofMillis(14_999));
        assertEquals(1, logs("ThinkingAnalytics", "\"Rewarded\""));
        assertEquals(1, logs("ThinkingAnalytics", "\"Interstitial\""));
        idle(Duration.ofMillis(1));
        assertEquals(2, logs("ThinkingAnalytics", "\"Rewarded\""));
        assertEquals(2, logs("ThinkingAnalytics", "\"Interstitial\""));
    }

    @Test
    public void destroyThroughLifeCycleHidesBothBanners() throws Exception {
        HyperbidSDK sdk = loaded();
        sdk.showBanner();
        sdk.showBannerTop();
        // The destroy reaches the SDK through the activity's lifecycle; zero-time idling then runs
        // whatever was posted, and both banners end up hidden even though both were shown.
        controller.pause().stop().destroy();
        idle(Duration.ZERO);
        assertEquals(View.GONE, bannerAt(Gravity.BOTTOM).getVisibility());
        assertEquals(View.GONE, bannerAt(Gravity.TOP).getVisibility());
    }

    /**
     * Records every callback as one line of text in arrival order and puts the event kind in front
     * of each payload, so tests can compare whole lists or pull out the JSON.
     */
    private static class Rec implements AdsCallback {
        final List<String> events = new ArrayList<>();

        /**
         * Returns the n-th close payload, counting from zero, with its 6-character "close " prefix
         * removed before parsing; if there are fewer closes it fails the test and prints every
         * recorded event.
         */
        JSONObject close(int n) throws Exception {
            return new JSONObject(events.stream().filter(e -> e.startsWith("close ")).skip(n).findFirst()
                    .orElseThrow(() -> new AssertionError("no close " + n + " in " + events)).substring(6));
        }

        public void onAdLoaded(String adUnit) { events.add("loaded " + adUnit); }
        public void onAdShow() { events.add("show"); }
        public void onAdClose(String data) { events.add("close " + data); }
        public void onImpression(String data) { events.add("impression " + data); }
    }
}
