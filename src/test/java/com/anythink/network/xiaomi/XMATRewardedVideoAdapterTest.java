/*
 * Drives the Xiaomi rewarded-video adapter under Robolectric through TopOn's
 * CustomRewardVideoAdapter API, with one recorder playing every TopOn listener role. Before each
 * test a new adapter is built by class name, and XMATInitManager's private initialized flag is
 * reset so that each test starts with the SDK not initialised. Loads and shows idle the main
 * looper afterwards, so callbacks posted there arrive before the assertions run. The tests cover
 * event order on load and show, missing ids, the choice of bid, destroy, and bid-token requests.
 */
package com.anythink.network.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardedVideoEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XMATRewardedVideoAdapterTest {

    /** TopOn's side: load, impression and bid-info listener in one, recording events in order. */
    static class Rec implements ATCustomLoadListener, CustomRewardedVideoEventListener, ATBidRequestInfoListener {
        /**
         * Each callback appends a tag; a load error records code and message as
         * "error:code:message", so an empty code shows as "error::".
         */
        final List<String> events = new ArrayList<>();
        public void onAdCacheLoaded() { events.add("loaded"); }
        public void onAdLoadError(String code, String message) { events.add("error:" + code + ":" + message); }
        public void onRewardedVideoAdShow() { events.add("show"); }
        public void onRewardedVideoAdPlayClicked() { events.add("click"); }
        public void onRewardedVideoAdClosed() { events.add("closed"); }
        public void onReward() { events.add("reward"); }
        public void onRewardedVideoAdPlayEnd() { events.add("end"); }
        public void onSuccess(String bidToken) { events.add("token:" + bidToken); }
        public void onFailed(String errorMsg) { events.add("failed:" + errorMsg); }
    }

    private final Rec rec = new Rec();
    private CustomRewardVideoAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The adapter is built reflectively through its no-argument constructor and used only
        // through the CustomRewardVideoAdapter API.
        adapter = (CustomRewardVideoAdapter) Class.forName("com.anythink.network.xiaomi.XMATRewardedVideoAdapter")
                .getDeclaredConstructor().newInstance();
        // XMATInitManager is a process-wide singleton, so an init that succeeded in an earlier
        // test would make initSDK succeed at once and skip the app_id check.
        setInitialized(false);
    }

    /**
     * Looks the field up on o's own class, so a field declared on a superclass throws
     * NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setInitialized(boolean v) throws Exception {
        Field f = XMATInitManager.class.getDeclaredField("initialized");
        f.setAccessible(true);
        f.setBoolean(XMATInitManager.getInstance(), v);
    }

    /**
     * Takes alternating keys and values: extra("position_id", "pos1", "app_id", "app1") gives a
     * map of two entries. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> extra(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void load(Map<String, Object> serverExtra) {
        adapter.internalLoad(RuntimeEnvironment.getApplication(), serverExtra, Collections.emptyMap(), rec);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show() {
        // Each show gets a new activity that has run through create, start and resume.
        adapter.internalShow(Robolectric.buildActivity(Activity.class).setup().get(), rec);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadThenShowReportsEventsInOrder() {
        load(extra("position_id", "pos1", "app_id", "app1"));
        assertEquals(Arrays.asList("loaded"), rec.events);
        assertTrue(adapter.isAdReady());
        assertEquals("Xiaomi", adapter.getNetworkName());
        assertTrue(adapter.setUserDataConsent(RuntimeEnvironment.getApplication(), true, false));
        rec.events.clear();
        show();
        // A full show reports, in order: shown, play end, reward, then closed.
        assertEquals(Arrays.asList("show", "end", "reward", "closed"), rec.events);
    }

    @Test
    public void emptyPositionIdOrFailedInitGivesLoadError() throws Exception {
        // The error comes with an empty code, and initialized stays false, so the empty position
        // id is rejected before the SDK is initialised.
        load(extra("position_id", "", "app_id", "app1"));
        assertEquals(Arrays.asList("error::xiaomi: position_id is empty"), rec.events);
        assertFalse((Boolean) field(XMATInitManager.getInstance(), "initialized"));
        rec.events.clear();
        // With no app_id, the load error carries initSDK's failure message unchanged.
        load(extra("position_id", "pos1"));
        assertEquals(Arrays.asList("error::xiaomi: app_id is empty"), rec.events);
        assertFalse(adapter.isAdReady());
    }

    @Test
    public void setBidOnlyWithBothBidTokenAndPayload() throws Exception {
        // Each row holds bidtoken, payload and the expected bid. ("tok", "pay") makes getBid
        // return "pay". In both other rows the ad object's bid field stays null.
        String[][] cases = {{"tok", "pay", "pay"}, {"", "pay", null}, {"tok", "", null}};
        for (String[] c : cases) {
            load(extra("position_id", "pos1", "app_id", "app1", "bidtoken", c[0], "payload", c[1]));
            // Reads the adapter's private rewardedVideoAd, then that object's private bid field;
            // the row is printed as the failure message.
            assertEquals(Arrays.toString(c), c[2], field(field(adapter, "rewardedVideoAd"), "bid"));
        }
    }

    @Test
    public void destroyedAdapterIsNotReadyAndShowsNothing() {
        load(extra("position_id", "pos1", "app_id", "app1"));
        assertTrue(adapter.isAdReady());
        // After this call, isAdReady is false and a show produces no event at all.
        adapter.destory();
        assertFalse(adapter.isAdReady());
        rec.events.clear();
        show();
        assertEquals(Collections.emptyList(), rec.events);
    }

    @Test
    public void bidRequestInfoGivesTokenOrFailure() throws Exception {
        // An empty serverExtra fails initSDK's app_id check before the SDK is called, so the
        // failure arrives without idling the looper.
        adapter.getBidRequestInfo(RuntimeEnvironment.getApplication(), extra(), Collections.emptyMap(), rec);
        assertEquals(Arrays.asList("failed:xiaomi: app_id is empty"), rec.events);
        rec.events.clear();
        adapter.getBidRequestInfo(RuntimeEnvironment.getApplication(), extra("app_id", "app1"),
                Collections.emptyMap(), rec);
        // The token comes back through the SDK's callbacks, so the looper must idle first; exactly
        // one event is expected, holding a non-empty token.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rec.events.size());
        assertTrue(rec.events.get(0), rec.events.get(0).matches("token:.+"));
    }
}
