/*
 * Builds game activities under Robolectric and checks what GameActivity sets up: where the static
 * instance points across creation, recreation and destruction, the window's cutout mode, the
 * logged key hash, the crash handler it installs, the locale's country code and the relay of
 * lifecycle events to registered listeners. Before each test a recording default crash handler is
 * installed, so crashes that the activity's handler passes on can be seen.
 */
package com.weldanix.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.WindowManager;

import com.ixlanor.tilemaster3d.mUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Installed as the package's only signature; its SHA-1 digest, Base64-encoded, is the key hash
     * the activity must log.
     */
    private static final byte[] CERT = {1, 2, 3, 4};
    private Thread.UncaughtExceptionHandler previous;
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void setUp() {
        GameActivity.instance = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlanor.tilemaster3d").signatures = new Signature[]{new Signature(CERT)};
        // Set before any activity is built, so the handler the activity installs passes the
        // crashes it does not drop on to this recorder.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void tearDown() {
        // Restores the earlier handler so the recorder does not outlive the test.
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void createKeepsTheFirstActivityAndSetsUpTheHost() throws Exception {
        GameActivity game = Robolectric.buildActivity(mUnityPlayerActivity.class).setup().get();
        // The second activity does not replace the static instance, but it does become
        // UnityPlayer.currentActivity.
        GameActivity second = Robolectric.buildActivity(mUnityPlayerActivity.class).setup().get();
        assertSame(game, GameActivity.instance);
        assertNotSame(second, GameActivity.instance);
        assertSame(second, UnityPlayer.currentActivity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The "SHA" algorithm name selects SHA-1.
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(CERT), Base64.DEFAULT);
        assertEquals(hash, ShadowLog.getLogsForTag("KeyHash:").get(0).msg);
    }

    @Test
    public void recreatedActivityReplacesTheDestroyedOne() {
        ActivityController<mUnityPlayerActivity> controller = Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
        // Recreation destroys the old activity and creates a new one, and the new one takes over
        // the instance; after the final destroy the instance is cleared.
        controller.recreate();
        assertSame(controller.get(), GameActivity.instance);
        controller.pause().stop().destroy();
        assertNull(GameActivity.instance);
    }

    @Test
    public void watchdogTimeoutIsDroppedAndOtherCrashesPassOn() {
        Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
        // The activity's setup replaced the default handler, so this is the handler under test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Only a TimeoutException on the thread named FinalizerWatchdogDaemon is swallowed;
        // another exception on that thread and a timeout on any other thread both reach the
        // earlier handler, in that order.
        handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), new TimeoutException());
        assertEquals(0, crashes.size());
        RuntimeException other = new RuntimeException();
        handler.uncaughtException(new Thread("FinalizerWatchdogDaemon"), other);
        TimeoutException elsewhere = new TimeoutException();
        handler.uncaughtException(new Thread("main"), elsewhere);
        assertEquals(List.of(other, elsewhere), crashes);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeComesFromTheLocale() {
        // Under the fr-rFR qualifier the locale's country is FR.
        GameActivity game = Robolectric.buildActivity(mUnityPlayerActivity.class).setup().get();
        assertEquals("FR", game.getCountryZipCode());
    }

    @Test
    public void lifecycleEventsReachEveryListener() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // Listeners are registered before the activity is built, so both receive the resume from
        // setup.
        LifeCycle.getInstance().add(new Recorder(first));
        LifeCycle.getInstance().add(new Recorder(second));
        ActivityController<mUnityPlayerActivity> controller = Robolectric.buildActivity(mUnityPlayerActivity.class).setup();
        GameActivity game = controller.get();
        game.onActivityResult(7, Activity.RESULT_OK, new Intent());
        controller.pause().resume();
        game.onBackPressed();
        controller.pause().stop().destroy();
        // RESULT_OK is -1, and only the five callbacks Recorder overrides leave entries, so
        // create, start and stop do not appear.
        List<String> expected = List.of("resume", "result 7 -1", "pause", "resume", "back", "pause", "destroy");
        assertEquals(expected, first);
        assertEquals(expected, second);
    }

    /**
     * Adds a short tag for each callback to a list the test holds.
     */
    private static class Recorder extends ILifeCycle {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onPause(Activity activity) {
            events.add("pause");
        }

        @Override
        public void onResume(Activity activity) {
            events.add("resume");
        }

        @Override
        public void onDestroy(Activity activity) {
            events.add("destroy");
        }

        @Override
        public void onBackPressed() {
            events.add("back");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode + " " + resultCode);
        }
    }
}
