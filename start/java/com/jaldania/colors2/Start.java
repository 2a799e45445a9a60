/*
 * Drives the game's extensions under Robolectric the way the runner does, and prints each result
 * to stdout instead of asserting. It builds the runner activity and calls Init and then onResume
 * on three extensions. It then serves the fixed stubs/mediation/data folder with a MediationServer
 * and asks block_pool for a banner and an interstitial. A success shows the ad. Once both requests
 * have answered or the wait has run out, it opens the recorded interstitial and closes it, waits
 * for the banner picture, clicks the banner, then destroys the banner and stops the server.
 */
package com.jaldania.colors2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import mediation.MediationServer;

/**
 * The start: plays the GameMaker runner and the game's ads extension under Robolectric, the
 * Android host, and prints what comes back. Run it with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * banner is set only by the banner success callback, and stays null if that request fails or
     * never answers.
     */
    private RunnerActivity activity;
    private b_view banner;
    /**
     * Counts block_pool answers, whether success or fail; the two requests below are done once it
     * reaches 2.
     */
    private int answers;

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    @Test
    public void run() throws Exception {
        // The runner: its activity, then the extension classes it creates and calls.
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        gm_android runnerAndroid = new gm_android();
        gme_firebase firebase = new gme_firebase();
        gm_yandex_metrica metrica = new gm_yandex_metrica();
        // Each extension gets Init and then onResume, in that order, before any other call.
        for (RunnerSocial extension : new RunnerSocial[] {runnerAndroid, firebase, metrica}) {
            extension.Init();
            extension.onResume();
        }
        print("gm_android.get_package_name", runnerAndroid.get_package_name());
        firebase.AnalyticsEvent("game start");
        print("Firebase Analytics events", FirebaseAnalytics.getInstance(activity).events.keySet());
        metrica.reportEvent("game_start");
        print("AppMetrica events", YandexMetrica.events);
        print("tz_class.get_loc", new tz_class().get_loc());
        text_render text = new text_render();
        // Option 2 centers the text, and max length 0 sizes it to the text.
        text.create("colors2", 32, 2, 0);
        print("text_render.create size", text.getWidth() + " x " + text.getHeight());

        // The ads extension: backfill from the stand-in mediation server.
        MediationServer server = new MediationServer(new File("stubs/mediation/data"));
        // set_debug points block_pool at this local server before either get, so both requests go
        // to it.
        block_pool.set_debug(server.url(), 900);
        block_pool.get("banner", new block_pool.getListener() {
            @Override
            public void success(String bg, String fg, String url, String pack) {
                print("banner", Arrays.asList(bg, url, pack));
                banner = new b_view(activity);
                ViewGroup root = activity.findViewById(android.R.id.content);
                root.addView(banner, new FrameLayout.LayoutParams(1, 1));
                // The banner is set up inside the callback, so it exists only if block_pool
                // answered with success.
                banner.setup(bg, url, 0, 0, 320, 50, () -> print("banner", "refresh"), "backfill");
                answers++;
            }

            @Override
            public void fail(int reason) {
                print("banner failed", reason);
                answers++;
            }
        });
        block_pool.get("inter", new block_pool.getListener() {
            @Override
            public void success(String bg, String fg, String url, String pack) {
                print("inter", Arrays.asList(bg, fg, url, pack));
                // Robolectric records this intent without launching the screen, so it is picked up
                // below and built by hand. Its extras are the ones IActivityTest passes.
                activity.startActivityForResult(new Intent(activity, i_activity.class)
                        .putExtra("uri", url)
                        .putExtra("so", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .putExtra("body", bg)
                        .putExtra("close", fg), 1);
                answers++;
            }

            @Override
            public void fail(int reason) {
                print("inter failed", reason);
                answers++;
            }
        });
        // This waits at most 10 s; if fewer than two answers arrive, the null checks below skip
        // the missing parts.
        RunnerHost.idleUntil(() -> answers >= 2, 10000);

        // The interstitial's intent is taken off the started queue first, so the banner click
        // below finds its own intent next.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            i_activity inter = Robolectric.buildActivity(i_activity.class, started).setup().get();
            print("interstitial shows its picture", inter.body.getDrawable() != null);
            print("interstitial shows its close button", inter.close.getDrawable() != null);
            // Closing should make the result's act "close".
            inter.close.performClick();
            print("interstitial result act", shadowOf(inter).getResultIntent().getStringExtra("act"));
        }
        if (banner != null) {
            // The picture appears about two seconds after setup, so the test sleeps in real time
            // and then runs the main looper.
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            print("banner shows its picture after 2 s", banner.getDrawable() != null);
            banner.performClick();
            print("banner click opens", shadowOf(activity).getNextStartedActivity().getDataString());
            print("mediation events", GooglePlayAdsExtension.events);
            // Destroying the banner stops its refresh before the server is stopped.
            banner.destroy();
        }
        server.stop();
        print("async events", RunnerJNILib.asyncEvents);
    }
}
