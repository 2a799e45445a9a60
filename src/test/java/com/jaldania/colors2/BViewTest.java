/*
 * Checks b_view, the banner view. An ad is fetched through block_pool, and its picture path and
 * URL are set on a view attached to the activity. The test then checks the resize, the delayed
 * picture, the click that opens the URL and logs an event, and the refresh callback. A second view
 * is destroyed right after setup, and it must never draw or refresh.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BViewTest extends AdsHost {
    /**
     * The view is added to the content root as 1×1, so the 320×50 checked below can only come from
     * setup.
     */
    private b_view banner() {
        b_view view = new b_view(activity);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view, new FrameLayout.LayoutParams(1, 1));
        return view;
    }

    @Test
    public void bannerShowsAfterTwoSecondsOpensItsUrlAndRefreshesAfterAMinute() throws Exception {
        serve(blocks(1, 0, ad("banner", "b.png", "", "https://b.example/page", "com.b")));
        serveImage("b.png");
        Result ad = get("banner");
        CountDownLatch refreshed = new CountDownLatch(1);
        AtomicBoolean destroyedRefreshed = new AtomicBoolean();

        b_view shown = banner();
        // The arguments are the picture path (index 0) and the URL (index 2); 320 and 50 become
        // the layout width and height; then come the refresh callback and "bottom", which appears
        // in the click event.
        shown.setup(ad.success.get(0), ad.success.get(2), 0, 0, 320, 50, refreshed::countDown, "bottom");
        b_view destroyed = banner();
        destroyed.setup(ad.success.get(0), ad.success.get(2), 0, 0, 320, 50, () -> destroyedRefreshed.set(true), "top");
        destroyed.destroy();
        assertEquals(320, shown.getLayoutParams().width);
        assertEquals(50, shown.getLayoutParams().height);
        // Even after the pending main-looper work has run, the picture is still not set, so it is
        // not shown at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown.getDrawable());

        idleUntil(() -> shown.getDrawable() != null, 4000);
        assertNotNull(shown.getDrawable());
        assertNull(destroyed.getDrawable());

        shown.performClick();
        assertEquals("https://b.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // The click must add ["banner_click", "bottom", 0] as the newest mediation event.
        assertEquals(Arrays.asList("banner_click", "bottom", 0),
                GooglePlayAdsExtension.events.get(GooglePlayAdsExtension.events.size() - 1));

        // This waits in real time, up to 65 s, for the refresh; the destroyed view's flag must
        // stay false the whole time.
        assertTrue(refreshed.await(65, TimeUnit.SECONDS));
        assertFalse(destroyedRefreshed.get());
    }
}
