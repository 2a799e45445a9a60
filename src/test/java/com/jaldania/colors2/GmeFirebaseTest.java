/*
 * Checks gme_firebase's resume event, Analytics events and user properties, Crashlytics calls, and
 * remote config. Analytics parameters and config defaults are passed as one comma-separated
 * "key,value,key,value" string. The remote config tests switch FirebaseRemoteConfig's static
 * server flag and values to cover a fetch that succeeds and one that fails.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;

public class GmeFirebaseTest extends RunnerHost {
    private final gme_firebase ext = new gme_firebase();

    @Test
    public void resumeEvent() {
        ext.onResume();
        assertEquals("afterResume", lastEvent("afterResume").get("id"));
    }

    @Test
    public void analyticsEventsDropTheOddKeyAndUseUnderscores() {
        ext.Init();
        // The pairs are level=4 and score=120; "extra" has no value, so it is dropped and the
        // bundle holds 2 keys.
        ext.AnalyticsEvent("level_end", "level,4,score,120,extra");
        // The space becomes an underscore, and an event with no parameter string gets an empty
        // bundle.
        ext.AnalyticsEvent("menu opened");
        ext.AnalyticsSetUserProperty("tier", "gold");

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = analytics.events.get("level_end");
        assertEquals("4", params.getString("level"));
        assertEquals("120", params.getString("score"));
        assertFalse(params.containsKey("extra"));
        assertEquals(2, params.size());
        assertTrue(analytics.events.get("menu_opened").isEmpty());
        assertEquals("gold", analytics.userProperties.get("tier"));
    }

    @Test
    public void crashReports() {
        // The argument is a double: 1 turns the error text on, and 0.4 turns it off.
        ext.CrashReport_showError(1);
        assertTrue(GMLException.errorTextShown);
        ext.CrashReport_showError(0.4);
        assertFalse(GMLException.errorTextShown);
        ext.CrashReport_putMessage("boom");
        // The message is logged with "GML: " in front of it.
        assertTrue(FirebaseCrashlytics.getInstance().logs.contains("GML: boom"));
    }

    @Test
    public void remoteConfigGivesFetchedValuesElseDefaults() {
        FirebaseRemoteConfig.serverReachable = true;
        FirebaseRemoteConfig.serverValues.clear();
        FirebaseRemoteConfig.serverValues.put("greeting", "hello");
        FirebaseRemoteConfig.serverValues.put("ads_on", "true");
        // The server value wins for greeting and ads_on ("true" reads as 1.0). speed has no server
        // value, so it keeps its default of 1.5, and a later setConfigDefauls changes it to 2.5.
        ext.initRemoteConfig("greeting,hi,speed,1.5,ads_on,false", 1);

        assertEquals(1.0, lastEvent("remote_config").get("fetch"));
        assertEquals("hello", ext.getRemoteString("greeting"));
        assertEquals(1.0, ext.getRemoteBool("ads_on"), 0);
        assertEquals(1.5, ext.getRemoteDouble("speed"), 0);
        ext.setConfigDefauls("speed,2.5");
        assertEquals(2.5, ext.getRemoteDouble("speed"), 0);
    }

    @Test
    public void remoteConfigFetchFailureKeepsDefaults() {
        // The flag is static, so the finally block restores it for later tests even if the call
        // throws.
        FirebaseRemoteConfig.serverReachable = false;
        try {
            ext.initRemoteConfig("lives,3,bonus,yes", 0);
        } finally {
            FirebaseRemoteConfig.serverReachable = true;
        }
        assertEquals(0.0, lastEvent("remote_config").get("fetch"));
        // Defaults come back typed as they are read: "3" as 3.0 and "yes" as a string.
        assertEquals(3.0, ext.getRemoteDouble("lives"), 0);
        assertEquals("yes", ext.getRemoteString("bonus"));
    }
}
