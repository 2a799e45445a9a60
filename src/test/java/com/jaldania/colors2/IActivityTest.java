/*
 * Checks i_activity, the interstitial screen. It is started with the extras the ads extension
 * passes, built from an "inter" ad fetched before each test. A tap on the picture opens the ad's
 * URI, and the close button or the back key ends the screen; each way finishes with an "act"
 * result.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IActivityTest extends AdsHost {
    private Result ad;

    @Before
    public void askForAnInterstitial() throws Exception {
        serve(blocks(1, 0, ad("inter", "i.png", "c.png", "https://i.example/page", "com.i")));
        serveImage("i.png");
        serveImage("c.png");
        ad = get("inter");
    }

    /** Starts i_activity with the extras that the ads extension hands it. */
    private i_activity start() {
        // The extras are: uri, the ad's URL; so, the orientation to request; body, the picture
        // path; close, the close picture path.
        Intent intent = new Intent(activity, i_activity.class)
                .putExtra("uri", ad.success.get(2))
                .putExtra("so", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .putExtra("body", ad.success.get(0))
                .putExtra("close", ad.success.get(1));
        return Robolectric.buildActivity(i_activity.class, intent).setup().get();
    }

    /**
     * The screen must already be finishing, and the answer is the "act" extra of its result
     * intent.
     */
    private static String act(i_activity screen) {
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent().getStringExtra("act");
    }

    @Test
    public void interstitialShowsImageAndCloseAndTapOpensTheUri() {
        i_activity screen = start();
        assertNotNull(screen.body.getDrawable());
        assertNotNull(screen.close.getDrawable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        screen.body.performClick();
        assertEquals("https://i.example/page", shadowOf(screen).getNextStartedActivity().getDataString());
        // A tap on the picture gives the result "view".
        assertEquals("view", act(screen));
    }

    @Test
    public void closeButtonAndBackKeyGiveClose() {
        i_activity closed = start();
        closed.close.performClick();
        assertEquals("close", act(closed));

        i_activity backed = start();
        // Both the down and the up event are sent, as a real back press sends them.
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("close", act(backed));
    }
}
