/*
 * Plays the whole app as one scripted Robolectric run: launcher and game activity, then
 * HyperbidSDK ads, then GoogleBilling, then the Xiaomi adapter. It makes no assertions; the output
 * is the printed log. Each step first drains the main looper and prints any log entries left over,
 * so lines appear under the heading of the step that caused them. The printed counter marks how
 * far ShadowLog has been printed, and it is shared by every call during the run.
 */
package com.ixlanor.tilemaster3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;
import com.meldaro.StoreKit.GoogleBilling;
import com.mcsdk.banner.api.MCAdView;
import com.meldaro.ads.HyperbidSDK;
import com.weldanix.sdk.ads.common.AdsCallback;
import com.weldanix.sdk.ads.common.IAdvertising;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the game under Robolectric and plays the part of the game's C# side and of TopOn. The
 * app's log lines are printed as they come (Unity's are what reaches the game), without the
 * framework's and Firebase's own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        step("start: the device's signing certificate, then the launcher");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlanor.tilemaster3d").signatures =
                new Signature[]{new Signature("308201a2".getBytes())};
        // The launcher does not show the game itself. It starts mUnityPlayerActivity through an
        // intent, which Robolectric records rather than launches, so the game activity is built
        // from that same intent.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        idle(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("LaunchActivity started " + started.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(mUnityPlayerActivity.class, started).setup().get();
        idle(0);
        say("game activity running: " + game + ", country " + ((mUnityPlayerActivity) game).getCountryZipCode());

        step("ads: initalize, then 5 s for the first loads");
        IAdvertising ads = new HyperbidSDK();
        // Each ad format gets its own logging callback named after the format, so the log shows
        // which format each event belongs to.
        ads.initalize(new JSONObject().put("BannerID", "banner-bottom").put("Amazon_BannerID", "aps-banner")
                .put("TopBannerID", "banner-top").put("Top_Amazon_BannerID", "aps-banner-top")
                .put("RewardUnitID", "rewarded").put("Amazon_RewardUnitID", "aps-rewarded")
                .put("InterstitialID", "interstitial").put("Amazon_InterstitialID", "aps-interstitial")
                .put("Amazon_AppID", "aps-app").put("USER_ID", "player-1").put("Channel", "google")
                .put("AppID", "hb-app").put("AppKey", "hb-key").put("gm", "yes").toString(),
                callback("rewarded"), callback("interstitial"), callback("banner"));
        // Advances the simulated clock by 5 s so the first loads and any timers they post can run.
        idle(5);
        step("banners");
        ads.showBanner();
        ads.showBannerTop();
        idle(0);
        // Banners are listed after showing both and again after hiding the top one, so the log
        // records each banner's visibility before and after hideBannerTop.
        banners(game);
        ads.hideBannerTop();
        idle(0);
        banners(game);
        step("interstitial");
        say("isReadyInterstitial: " + ads.isReadyInterstitial(true));
        ads.showInterstitialAds("level_end");
        idle(0);
        step("rewarded");
        say("isReadyRewardAd: " + ads.isReadyRewardAd(true));
        ads.showRewardAds("double_coins");
        idle(0);
        step("mediation test suite");
        ads.showMediaTestSuite("Topon");
        idle(0);
        step("a rewarded unit with an empty id: its load fails and is tried again 15 s later");
        new HyperbidSDK().initalize(new JSONObject().put("BannerID", "b").put("Amazon_BannerID", "ab")
                .put("TopBannerID", "t").put("Top_Amazon_BannerID", "at").put("RewardUnitID", "")
                .put("Amazon_RewardUnitID", "ar").put("InterstitialID", "i").put("Amazon_InterstitialID", "ai")
                .put("Amazon_AppID", "aps-app").put("USER_ID", "player-1").put("Channel", "google")
                .put("AppID", "hb-app").put("AppKey", "hb-key").toString(),
                callback("rewarded 2"), callback("interstitial 2"), callback("banner 2"));
        // The first idle covers the failed initial load. The second moves the clock another 15 s
        // so the retry named in the step title falls due and logs.
        idle(5);
        idle(15);

        step("store: connect, products, purchase, orders");
        // init comes first: GoogleBillingTest shows that calls made before init answer "billing
        // not init".
        GoogleBilling.init();
        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(2048);
        // The key's X.509 encoding is Base64 without line breaks, the form Security.verifyPurchase
        // decodes with Base64.DEFAULT.
        GoogleBilling.setPublicKey(Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        idle(0);
        GoogleBilling.queryInAppProducts(new String[]{"coins_100", "remove_ads"});
        idle(0);
        GoogleBilling.querySubscribeProducts(new String[]{"vip_weekly"});
        idle(0);
        // coins_100 is queried again just before the purchase; in GoogleBillingTest, buying an id
        // that has not been queried fails with "sku not found".
        GoogleBilling.queryInAppProducts(new String[]{"coins_100"});
        idle(0);
        GoogleBilling.purchase("coins_100", "player-1");
        idle(0);
        GoogleBilling.queryIncompleteOrder();
        idle(0);
        GoogleBilling.querySubscribeOrder();
        // No idle follows these two; the next step's opening idle(0) runs them and prints their
        // output.
        GoogleBilling.queryInAppProducts(new String[]{"no_such_product"});

        step("Xiaomi rewarded video, driven as TopOn drives it");
        CustomRewardVideoAdapter adapter = (CustomRewardVideoAdapter)
                Class.forName("com.anythink.network.xiaomi.XMATRewardedVideoAdapter").getDeclaredConstructor().newInstance();
        Map<String, Object> serverExtra = new HashMap<>();
        serverExtra.put("position_id", "xm-reward-1");
        serverExtra.put("app_id", "xm-app");
        // Both bid values are non-empty, so getBid returns "bid-payload" as the bid for this load.
        serverExtra.put("payload", "bid-payload");
        serverExtra.put("bidtoken", "bid-token");
        adapter.internalLoad(game, serverExtra, new HashMap<>(), loadListener());
        idle(0);
        say("Xiaomi isAdReady: " + adapter.isAdReady());
        adapter.internalShow(game, new CustomRewardedVideoEventListener() {
            public void onRewardedVideoAdShow() { say("Xiaomi impress: show"); }
            public void onRewardedVideoAdPlayClicked() { say("Xiaomi impress: clicked"); }
            public void onRewardedVideoAdClosed() { say("Xiaomi impress: closed"); }
            public void onReward() { say("Xiaomi impress: reward"); }
            public void onRewardedVideoAdPlayEnd() { say("Xiaomi impress: play end"); }
        });
        idle(0);
        // The same adapter reloads with an empty position id, so this load ends in a load error.
        serverExtra.put("position_id", "");
        adapter.internalLoad(game, serverExtra, new HashMap<>(), loadListener());
        idle(0);
    }

    /**
     * Log tags that are left out of the printed output.
     */
    private static final List<String> QUIET = List.of("LifecycleMonitor", "FA", "DynamiteModule", "PackageManager");
    /**
     * Index of the first ShadowLog entry not yet printed.
     */
    private static int printed;

    private static void say(String line) {
        Log.i("Example", line);
    }

    /**
     * Idles before printing the heading, so output still pending from the previous step prints
     * under that step's heading.
     */
    private static void step(String title) {
        idle(0);
        System.out.println("\n=== " + title);
    }

    /**
     * idleFor moves the looper clock forward and runs the tasks due in that span; with 0 it runs
     * only tasks already due. Each new entry prints bare when its tag is "Example"; otherwise it
     * gets a "tag: " prefix, so a "Unity" entry "x" prints as "Unity: x".
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (!QUIET.contains(item.tag)) {
                System.out.println(("Example".equals(item.tag) ? "" : item.tag + ": ") + item.msg.trim());
            }
        }
    }

    /**
     * Only MCAdView children of the content view are listed. A banner counts as top only when its
     * gravity is exactly Gravity.TOP; any other gravity prints as bottom.
     */
    private static void banners(Activity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof MCAdView) {
                boolean top = ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity == Gravity.TOP;
                say((top ? "top" : "bottom") + " banner " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            }
        }
    }

    private static AdsCallback callback(String format) {
        return new AdsCallback() {
            public void onAdLoaded(String adUnit) { say(format + " AdsCallback.onAdLoaded " + adUnit); }
            public void onAdShow() { say(format + " AdsCallback.onAdShow"); }
            public void onAdClose(String data) { say(format + " AdsCallback.onAdClose " + data); }
            public void onImpression(String data) { say(format + " AdsCallback.onImpression " + data); }
        };
    }

    private static ATCustomLoadListener loadListener() {
        return new ATCustomLoadListener() {
            public void onAdCacheLoaded() { say("Xiaomi load: cache loaded"); }
            public void onAdLoadError(String code, String message) { say("Xiaomi load: error '" + code + "' " + message); }
        };
    }
}
