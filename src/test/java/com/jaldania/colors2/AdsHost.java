/*
 * Sets up the ads tests. Before each test, a fresh temporary folder is served by a
 * MediationServer, and block_pool is pointed at that server. The static helpers build the blocks
 * JSON text and lay out image files, either in the served folder or in a local cache folder. get()
 * calls block_pool.get the way the extension does, then pumps the main looper until the listener
 * answers.
 */
package com.jaldania.colors2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import mediation.MediationServer;

/** Runs the stand-in mediation server on a temporary folder, and asks block_pool as the ads extension does. */
public abstract class AdsHost extends RunnerHost {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private MediationServer server;

    @Before
    public void startServer() throws IOException {
        // The pool is a static field, so it is cleared before each test; BlockPoolTest clears it
        // again mid-test to make block_pool load newly served blocks.
        block_pool.pool = null;
        server = new MediationServer(served.getRoot());
        block_pool.set_debug(server.url(), 900);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** One ad of the blocks JSON. */
    protected static String ad(String type, String img, String imgClose, String url, String pack) {
        // Values are put in without escaping, so no argument may contain a quote or a backslash;
        // banners pass "" for imgClose.
        return String.format("{\"type\":\"%s\",\"img\":\"%s\",\"img_close\":\"%s\",\"url\":\"%s\",\"pack\":\"%s\"}",
                type, img, imgClose, url, pack);
    }

    protected static String blocks(int ver, int disable, String... ads) {
        // Example: blocks(1, 0, a, b) gives {"ver":1,"disable":0,"ads":[a,b]}; with no ads the
        // list is [].
        return "{\"ver\":" + ver + ",\"disable\":" + disable + ",\"ads\":[" + String.join(",", ads) + "]}";
    }

    /** Writes blocks.json into folder. */
    protected static void blocksFile(File folder, String blocksJson) throws IOException {
        // Creates the cache folder when a test seeds it before block_pool has made it; Files.write
        // then replaces any earlier blocks.json.
        folder.mkdirs();
        Files.write(new File(folder, "blocks.json").toPath(), blocksJson.getBytes());
    }

    protected void serve(String blocksJson) throws IOException {
        blocksFile(served.getRoot(), blocksJson);
    }

    /** Copies a placeholder picture into folder under the given name. */
    protected static void image(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // Names may hold a subfolder, such as "img/b.png". Files.copy throws if the target already
        // exists, so each name can be copied into a folder only once.
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/mediation/data/banner.png"), file.toPath());
    }

    protected void serveImage(String name) throws IOException {
        image(served.getRoot(), name);
    }

    /**
     * Until block_pool answers, success stays null and fail stays -1; get() polls these values to
     * see the answer.
     */
    protected static class Result implements block_pool.getListener {
        List<String> success;
        int fail = -1;

        @Override
        public void success(String bg, String fg, String url, String pack) {
            // Tests read this list by index: 0 picture, 1 close picture, 2 url, 3 package.
            success = Arrays.asList(bg, fg, url, pack);
        }

        @Override
        public void fail(int reason) {
            fail = reason;
        }
    }

    protected static Result get(String type) throws InterruptedException {
        Result result = new Result();
        block_pool.get(type, result);
        // If neither callback runs within 10 s, the Result comes back with success null and fail
        // -1.
        idleUntil(() -> result.success != null || result.fail >= 0, 10000);
        return result;
    }
}
