package com.jaldania.colors2;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the runner's activity before each test, as the runner does before it loads extensions. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunnerHost {
    protected RunnerActivity activity;

    @Before
    public void startRunner() {
        // These lists are static and outlive each test, so tests can count events from zero.
        RunnerJNILib.asyncEvents.clear();
        RunnerJNILib.asyncEventTypes.clear();
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
    }

    /** Installs a package of the given name on the device. */
    protected void install(String pack) {
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        // Seen by anything that asks the activity's package manager, such as check_pack and
        // block_pool.check_installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The last async event whose "id" or "type" is the given one, or null. */
    protected static Map<String, Object> lastEvent(String id) {
        Map<String, Object> found = null;
        for (Map<String, Object> event : RunnerJNILib.asyncEvents) {
            // No early return, so the latest matching event wins.
            if (id.equals(event.get("id")) || id.equals(event.get("type"))) found = event;
        }
        return found;
    }

    /** Runs the main looper until done holds, for at most the given milliseconds. */
    protected static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs work posted to the main looper between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
