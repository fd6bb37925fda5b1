/*
 * Checks the app's start under Robolectric: the application is a GameApplication that has already
 * set up ad-revenue logging, and LaunchActivity starts mUnityPlayerActivity only when no game
 * activity is recorded. In both launch cases the launcher finishes. GameActivity.instance is
 * static and marks a running game, so it is cleared before each test.
 */
package com.ixlanor.tilemaster3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.meldaro.ads.common.LogAdRevenue;
import com.meldaro.framework.GameApplication;
import com.weldanix.sdk.framework.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameActivity.instance = null;
    }

    @Test
    public void appStartSetsUpAdRevenueOnce() {
        assertTrue(app instanceof GameApplication);
        // Counts the set-up log lines left by the app's own start. Two more init calls add none,
        // which shows the set-up happens once per process.
        long setUps = ShadowLog.getLogsForTag("LogAdRevenue_java").size();
        LogAdRevenue.getInstance().initAppsFlyerAdRevenue(app);
        LogAdRevenue.getInstance().initAppsFlyerAdRevenue(app);
        assertEquals(setUps, ShadowLog.getLogsForTag("LogAdRevenue_java").size());
        // set up by the start: a revenue reaches AppsFlyer for this application
        AppsFlyerAdRevenue.logAdRevenue("net", MediationNetwork.Topon, Currency.getInstance(Locale.US), 0.5,
                Collections.emptyMap());
        // One logAdRevenue call yields exactly one AppsFlyerAdRevenue log line, showing that
        // revenue logging was set up for this application by the start.
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyerAdRevenue").size());
    }

    @Test
    public void launchStartsTheGameAndFinishes() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(mUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launchStartsNothingWhileTheGameRuns() {
        // Only get() is called, so no lifecycle callback runs; this just marks a game as running.
        GameActivity.instance = Robolectric.buildActivity(mUnityPlayerActivity.class).get();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(launch.isFinishing());
    }
}
