/*
 * Checks block_pool's loading, caching and choice of ads against blocks served from the temporary
 * folder. Some tests seed the a_ext cache folder with an older or newer blocks.json and pictures,
 * to show when the served version wins. Other tests cover the fail reasons 3 and 2 and the
 * round-robin order within each ad type.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class BlockPoolTest extends AdsHost {
    /**
     * This folder is where block_pool keeps its blocks.json, with the downloaded pictures in
     * bp_img under it.
     */
    private File cache() {
        return new File(activity.getCacheDir(), "a_ext");
    }

    @Test
    public void bannerAndInterComeFromTheServerAndStayCached() throws Exception {
        serve(blocks(1, 0, ad("banner", "img/b.png", "", "https://b.example", "com.b"),
                ad("inter", "i.png", "c.png", "https://i.example", "com.i")));
        serveImage("img/b.png");
        serveImage("i.png");
        serveImage("c.png");
        block_pool.r_init();

        Result banner = get("banner");
        String images = new File(cache(), "bp_img").getPath();
        // The served "img/b.png" is stored flat as "img_b.png", and a banner's close picture comes
        // back as "" because its img_close is empty.
        assertEquals(Arrays.asList(images + "/img_b.png", "", "https://b.example", "com.b"), banner.success);
        Result inter = get("inter");
        assertEquals(Arrays.asList(images + "/i.png", images + "/c.png", "https://i.example", "com.i"), inter.success);
        assertTrue(new File(images, "c.png").isFile());

        // With the served picture deleted, the same answer can only come from the local cache.
        new File(served.getRoot(), "img/b.png").delete();
        assertEquals(banner.success, get("banner").success);
    }

    @Test
    public void higherVersionReplacesTheBlocksAndWipesCachedImages() throws Exception {
        // Cached version 1 loses to served version 2. The old picture is removed, and blocks.json
        // ends up holding exactly the served text.
        blocksFile(cache(), blocks(1, 0, ad("banner", "old.png", "", "https://old.example", "com.old")));
        image(new File(cache(), "bp_img"), "old.png");
        String fresh = blocks(2, 0, ad("banner", "new.png", "", "https://new.example", "com.new"));
        serve(fresh);
        serveImage("new.png");

        assertEquals("https://new.example", get("banner").success.get(2));
        assertFalse(new File(cache(), "bp_img/old.png").exists());
        assertEquals(fresh, new String(Files.readAllBytes(new File(cache(), "blocks.json").toPath())));
    }

    @Test
    public void cachedBlocksStayWhenTheServerHasALowerVersion() throws Exception {
        // Cached version 5 beats served version 3, so both the cached ad and its picture stay.
        blocksFile(cache(), blocks(5, 0, ad("banner", "kept.png", "", "https://kept.example", "com.kept")));
        image(new File(cache(), "bp_img"), "kept.png");
        serve(blocks(3, 0, ad("banner", "other.png", "", "https://other.example", "com.other")));
        serveImage("other.png");

        assertEquals("https://kept.example", get("banner").success.get(2));
        assertTrue(new File(cache(), "bp_img/kept.png").exists());
    }

    @Test
    public void disabledOrNoAdOfTheTypeFailsWith3() throws Exception {
        // With disable set to 1, the request fails with 3 even though a banner exists.
        serve(blocks(1, 1, ad("banner", "b.png", "", "https://b.example", "com.b")));
        serveImage("b.png");
        assertEquals(3, get("banner").fail);

        // The pool is cleared so the version 2 blocks get loaded; that file has no "inter" ad,
        // which also gives 3.
        block_pool.pool = null;
        serve(blocks(2, 0, ad("banner", "b.png", "", "https://b.example", "com.b")));
        Result inter = get("inter");
        assertNull(inter.success);
        assertEquals(3, inter.fail);
    }

    @Test
    public void roundRobinPerTypeSkipsInstalledPacks() throws Exception {
        // Trace: the banners are a, b and c, and com.a is installed. The first request skips a and
        // gives b. The inter request does not move the banner position, so the next banner is c.
        // After that the order wraps around, skips a again and gives b.
        install("com.a");
        serve(blocks(1, 0, ad("banner", "a.png", "", "https://a.example", "com.a"),
                ad("banner", "b.png", "", "https://b.example", "com.b"),
                ad("banner", "c.png", "", "https://c.example", "com.c"),
                ad("inter", "x.png", "b.png", "https://x.example", "com.x")));
        for (String name : new String[] {"a.png", "b.png", "c.png", "x.png"}) serveImage(name);

        assertEquals("com.b", get("banner").success.get(3));
        assertEquals("com.x", get("inter").success.get(3));
        assertEquals("com.c", get("banner").success.get(3));
        assertEquals("com.b", get("banner").success.get(3));
    }

    @Test
    public void missingImageFailsWith2() throws Exception {
        serve(blocks(1, 0, ad("banner", "gone.png", "", "https://b.example", "com.b")));
        // No picture is served for this ad, so the request fails with 2.
        assertEquals(2, get("banner").fail);
    }
}
