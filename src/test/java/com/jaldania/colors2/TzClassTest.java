/*
 * Checks tz_class's device and app queries. The tests cover the package name, the Android ID,
 * installed-package checks (also through block_pool), the raw time-zone offset, the language code,
 * and saved text. rateApp should open the store link, and fall back to the web page when no
 * activity can handle that link.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

public class TzClassTest extends RunnerHost {
    private final tz_class ext = new tz_class();

    @Test
    public void nameAndDeviceId() {
        assertEquals("com.jaldania.colors2", ext.get_name());
        // tz_get_id returns whatever is stored under ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", ext.tz_get_id());
    }

    @Test
    public void rateAppOpensTheStoreAndFallsBackToTheWebPage() {
        // By default Robolectric records any started intent without checking that it resolves, so
        // the market link is what appears.
        ext.rateApp();
        assertEquals("market://details?id=com.jaldania.colors2",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // From here on, starting an intent that nothing resolves fails. Only an https browser is
        // registered, so the market link fails and rateApp falls back to the web URL.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("com.android.browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        ext.rateApp();
        assertEquals("https://play.google.com/store/apps/details?id=com.jaldania.colors2",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void checkPackReportsInstalledPackages() {
        install("com.example.other");
        assertEquals(1.0, ext.check_pack("com.example.other"), 0);
        assertEquals(0.0, ext.check_pack("com.example.missing"), 0);
        // block_pool.check_installed agrees with check_pack.
        assertTrue(block_pool.check_installed("com.example.other"));
        assertFalse(block_pool.check_installed("com.example.missing"));
    }

    @Test
    public void timeZoneIsTheRawOffset() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
            // Moscow's raw offset is 3 h = 10,800,000 ms. The default zone is JVM-wide, so the
            // finally block restores it.
            assertEquals(3 * 3600 * 1000, ext.get_tz(), 0);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void languageCode() {
        assertEquals("de", ext.get_loc());
    }

    @Test
    public void savedDataComesBackAndNothingSavedGivesEmpty() {
        // Before anything is saved, get_reg gives "".
        assertEquals("", ext.get_reg());
        ext.save_reg("level=3;coins=40");
        assertEquals("level=3;coins=40", ext.get_reg());
    }
}
