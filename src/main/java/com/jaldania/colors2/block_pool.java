/*
 * Hands out cross-promotion entries of type "banner" or "inter" listed in a JSON document fetched
 * from a server, skipping entries whose package is already installed on the device. A single pool,
 * created lazily by get or r_init, runs all file and network work on its own looper thread. The
 * constructor waits for that thread's handler, then queues a task that loads the cached JSON and
 * asks the server for a newer version. get_current queues later requests behind it; each refreshes
 * the list at most once every exp_time seconds, downloads the chosen entry's images into the cache
 * directory, and posts success or fail to the listener on RunnerActivity.ViewHandler.
 */
package com.jaldania.colors2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.yoyogames.runner.RunnerJNILib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

class block_pool
{
    public static String TAG="yoyo";

    static Lock _mutex = new ReentrantLock(true);
    private Context ctx;
    /**
     * Unix time in seconds after which requestBlocks may contact the server again.
     */
    private long last_time = 0;
    /**
     * Root of all cached data: blocks.json and the bp_img image directory.
     */
    private String cache_path = "";
    public static block_pool pool;
    private LooperThread worker;
    private Handler workerHandler;
    private CountDownLatch startup_latch = new CountDownLatch(1);
    private Boolean ready = false;
    private cblocks blocks;
    private int last_inter_num = 0;
    private int last_banner_num = 0;
    /**
     * Base address for both the list request and the image downloads; set_debug replaces it and
     * exp_time for every later request, since both are static.
     */
    private static String srv = "https://cdn.example/mediation";
    private static int exp_time = 900;

    public static void set_debug(String url, int time) {
        srv = url;
        exp_time = time;
    }

    /**
     * Filled by Gson from the JSON keys of the same names; img and img_close are paths relative to
     * srv, and pack is the package name passed to check_installed.
     */
    private class cblock
    {
        public String type = "";
        public String img = "";
        public String img_close = "";
        public String url = "";
        public String pack = "";
    }

    /**
     * The getters replace a null field with 0 or an empty array, so callers never need a null
     * check.
     */
    private class cblocks
    {
        protected cblock[] ads;
        protected Integer ver = 0;
        protected Integer disable = 0;

        public Integer getVer() {
            if (ver != null) {
                return ver;
            }
            else {
                return 0;
            }
        }
        public Integer getDisable() {
            if (disable != null) {
                return disable;
            }
            else {
                return 0;
            }
        }
        public cblock[] getAds() {
            if (ads != null) {
                return ads;
            }
            else {
                return new cblock[0];
            }
        }

    }

    /**
     * Looper thread. mHandler is created inside run(), so it is only usable after startup_latch has
     * been counted down.
     */
    class LooperThread extends Thread {
        public Handler mHandler;

        public void run() {
            Looper.prepare();

            // A Handler made without arguments binds to the looper just prepared on this thread,
            // so work posted to it runs here; handleMessage is empty because only post is used.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                }
            };

            // Counted down before loop(), which does not return while the thread runs; the
            // constructor waits on this latch.
            startup_latch.countDown();
            Looper.loop();
        }
    }

    public block_pool() {

        // RunnerJNILib.ms_context must already be set; the cache root becomes "<cache
        // dir>/a_ext/".
        ctx = RunnerJNILib.ms_context;
        cache_path = ctx.getCacheDir().getAbsolutePath()+ File.separator+"a_ext"+File.separator;

        worker = new LooperThread();
        worker.start();

        try
        {
            // Blocks the calling thread until the worker has created its handler. If the wait is
            // interrupted, ready stays false and get_current ignores every request without calling
            // its listener.
            startup_latch.await();
            workerHandler = worker.mHandler;
            ready = true;

            // This is the first task on the worker queue, and the queue runs tasks in order, so
            // blocks is non-null before any task posted by get_current calls requestBlocks or
            // reads it.
            workerHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i("yoyo", "start block pool");

                    // A missing cache file gives an empty string, which Gson parses to null; the
                    // next lines then fall back to an empty list with version 0.
                    String blocks_cached = fileLoad(cache_path+"blocks.json");
                    Log.i("yoyo", "cashed backfill " + blocks_cached);

                    blocks = new Gson().fromJson(blocks_cached, cblocks.class);
                    if (blocks == null) {
                        blocks = new cblocks();
                    }
                    requestBlocks();
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Downloads src to out_path and returns the byte count, or -1 after deleting the file. An
     * existing file is removed first; otherwise the parent directories are created.
     */
    private int syncDownload(String src, String out_path) {
        File outFile = new File(out_path);
        Integer file_size = 0;
        Integer out_size = 0;

        if (outFile.exists()) {
            outFile.delete();
        }
        else {
            outFile.getParentFile().mkdirs();
        }

        try {
            URL url = new URL(src);
            InputStream is;

            if (url.getProtocol().equals("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
                is = conn.getInputStream();
                // getContentLength is -1 when the server sends no length, and such a download
                // never equals out_size, so it is discarded. Example: a length of 5120 with 5120
                // bytes read returns 5120, while 5000 bytes read returns -1.
                file_size = conn.getContentLength();
            }
            else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
                is = conn.getInputStream();
                file_size = conn.getContentLength();
            }

            FileOutputStream fos = new FileOutputStream(outFile);

            int readBytes= 0;
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            while ((readBytes = is.read(buffer)) > 0) {
                fos.write(buffer,0, readBytes);
                out_size = out_size + readBytes;
            }
            is.close();
            fos.close();

            // an incomplete download is discarded
            if (!out_size.equals(file_size)) {
                outFile.delete();
                return -1;
            }
            else {
                return out_size;
            }
        }
        catch (Exception e) {
            Log.e(TAG,e.toString());
            outFile.delete();
            return -1;
        }
    }

    /**
     * Returns the response body with its line breaks removed, because readLine strips them, or an
     * empty string on any failure; requestBlocks parses the result as JSON.
     */
    private String syncLoad(String src) {
        try  {
            URL url = new URL(src);
            InputStream is;

            if (url.getProtocol().equals("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
                is = conn.getInputStream();
            }
            else {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
                is = conn.getInputStream();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            return sb.toString();
        }
        catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return "";
    }

    /**
     * Same contract as syncLoad for a local file: the contents without line breaks, or an empty
     * string when the file is missing or unreadable.
     */
    private String fileLoad(String path) {
        File xFile = new File(path);

        if (xFile.exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(xFile));
                String line;
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                return sb.toString();
            }
            catch (Exception e) {
                Log.e(TAG,e.toString());
            }
        }

        return "";
    }

    /**
     * Returns 1 on success and 0 on failure. createNewFile does nothing when the file exists, and
     * FileOutputStream truncates it, so old contents are replaced.
     */
    private int fileSave(String path, String data) {
        File xfile = new File(path);
        if (!xfile.exists()) {
            xfile.getParentFile().mkdirs();
        }

        try {
            xfile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(xfile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            myOutWriter.append(data);
            myOutWriter.close();
            fOut.flush();
            fOut.close();
            return 1;
        }
        catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return 0;
    }

    /**
     * getPackageInfo throws when the package is not installed, and that exception is what turns
     * into false.
     */
    public static boolean check_installed(String name) {
        Log.i("yoyo", "check installed start "+name);
        PackageManager pm = RunnerActivity.CurrentActivity.getPackageManager();

        try {
            pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);

            Log.i("yoyo", "installed");

            return true;
        }
        catch (Exception e) {
            Log.i("yoyo", "not installed");
        }

        return false;
    }

    /**
     * Contacts the server only once the current time has passed last_time. last_time moves ahead
     * before the request, so a failed request also waits: a call at 1000 s with exp_time 900
     * blocks further requests until after 1900 s.
     */
    private void requestBlocks() {
        Long curtime = System.currentTimeMillis()/1000;

        if (curtime > last_time)
        {
            try
            {
                last_time = curtime + exp_time;
                Log.i("yoyo", "start request from server");
                String response = syncLoad(srv+"/get_back.php?bundle=" + RunnerActivity.CurrentActivity.getPackageName());
                Log.i("yoyo", "response " + response);

                // An empty response parses to null and becomes version 0, and an unparseable one
                // throws into the catch below; either way the current list stays.
                cblocks blocks_net = new Gson().fromJson(response, cblocks.class);
                if (blocks_net == null) {
                    blocks_net = new cblocks();
                }
                // Only a strictly higher ver replaces the list. The raw response becomes the new
                // cache, and the image directory is deleted so images are fetched again under the
                // new list.
                if (blocks_net.getVer() > blocks.getVer()) {
                    blocks = blocks_net;
                    fileSave(cache_path + "blocks.json", response);
                    remove_tree(new File(cache_path+"bp_img"));
                }
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Deletes files and subdirectories depth-first, then the target itself.
     */
    private static void remove_tree(File target)
    {
        if (target.isDirectory()) {
            for (File child : target.listFiles()) {
                remove_tree(child);
            }
        }
        target.delete();
    }

    /**
     * success receives two local image paths (the second is empty for "banner"), then the entry's
     * url and pack. fail receives 3 when the list is disabled or no entry fits, and 2 when an
     * image download fails.
     */
    public interface getListener {
        void success(String bg, String fg, String url, String pack);
        void fail(int reason);
    }

    public void get_current(String type, getListener listener) {
        // Reads the flag of the static pool, not of this instance; when it is false nothing is
        // queued and the listener is never called.
        if (pool.ready) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread after the constructor's cache task, so blocks is
                    // already set when this refresh compares versions.
                    requestBlocks();

                    if (blocks != null) {
                        if (blocks.getDisable() != 0) {
                            RunnerActivity.ViewHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.fail(3);
                                }
                            });
                            return;
                        }
                    }
                    else {
                        RunnerActivity.ViewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.fail(3);
                            }
                        });
                        return;
                    }

                    // Round-robin over the list, starting at the index after the last entry handed
                    // out for this type. Example: with 4 entries and last_banner_num 3, indices 3,
                    // 0, 1, 2 are tried; choosing index 3 stores 4, and the next search starts at
                    // 4 % 4 = 0. Entries that are null, of another type, or whose package is
                    // installed are skipped.
                    cblock[] ads = blocks.getAds();
                    if (ads.length > 0) {
                        for (int i=0; i<ads.length; i++) {
                            int num = 0;
                            if (type.equals("banner")) num = last_banner_num;
                            // A type other than "banner" or "inter" starts at 0, and even when an
                            // entry's type matches, neither branch below handles it, so the loop
                            // ends in fail(3).
                            if (type.equals("inter")) num = last_inter_num;

                            num = (num + i) % ads.length;
                            cblock adb = ads[num];
                            if (adb != null) {
                                if (adb.type.equals(type)) {
                                    if (!check_installed(adb.pack)) {
                                        if (type.equals("banner")) {
                                            // The counter moves on before the download, so an
                                            // entry whose image fails to download is not tried
                                            // first on the next call.
                                            last_banner_num = num+1;
                                            String img_name = adb.img;
                                            String furl = adb.url;
                                            // Slashes become underscores so every image sits
                                            // directly in bp_img: "img/b1.png" is stored as
                                            // "img_b1.png" but downloaded from srv +
                                            // "/img/b1.png".
                                            img_name = img_name.replace("/", "_");

                                            String sync_url = srv+"/"+adb.img;
                                            // An image already in the cache is reused without
                                            // downloading; requestBlocks clears the directory when
                                            // the list changes.
                                            if (!new File(cache_path+"bp_img/"+img_name).exists()) {
                                                if (syncDownload(sync_url, cache_path + "bp_img/" + img_name) == -1) {
                                                    RunnerActivity.ViewHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.fail(2);
                                                        }
                                                    });
                                                    return;
                                                }
                                            }

                                            // Copied into locals so the posted runnable can
                                            // capture them; the listener then runs on the UI
                                            // handler's thread.
                                            String img_path = cache_path+"bp_img/"+img_name;
                                            String pak = adb.pack;

                                            RunnerActivity.ViewHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.success(img_path,"", furl, pak);
                                                }
                                            });
                                            return;
                                        }
                                        if (type.equals("inter")) {
                                            last_inter_num = num+1;
                                            String img_name = adb.img;
                                            img_name = img_name.replace("/", "_");

                                            String sync_url = srv+"/"+adb.img;

                                            if (!new File(cache_path+"bp_img/"+img_name).exists()) {
                                                if (syncDownload(sync_url, cache_path + "bp_img/" + img_name) == -1) {
                                                    RunnerActivity.ViewHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.fail(2);
                                                        }
                                                    });
                                                    return;
                                                }
                                            }

                                            // An interstitial also needs its close image, and a
                                            // failed download of either image reports fail(2).
                                            String img_close_name = adb.img_close;
                                            img_close_name = img_close_name.replace("/", "_");
                                            String sync_url_close = srv+"/"+adb.img_close;

                                            if (!new File(cache_path+"bp_img/"+img_close_name).exists()) {
                                                if (syncDownload(sync_url_close, cache_path + "bp_img/" + img_close_name) == -1) {
                                                    RunnerActivity.ViewHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.fail(2);
                                                        }
                                                    });
                                                    return;
                                                }
                                            }

                                            String furl = adb.url;
                                            String img_path = cache_path+"bp_img/"+img_name;
                                            String closeimg_path = cache_path+"bp_img/"+img_close_name;
                                            String pak = adb.pack;

                                            RunnerActivity.ViewHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.success(img_path,closeimg_path, furl, pak);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached when the list is empty or every entry was skipped.
                    RunnerActivity.ViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.fail(3);
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates the pool on first use, which blocks the caller until the worker thread is ready,
     * then queues the request.
     */
    public static void get(String type, getListener listener) {
        if (pool == null) pool = new block_pool();
        pool.get_current(type,listener);
    }

    /**
     * Creates the pool without making a request, so the cache load and the first server refresh
     * start early.
     */
    public static void r_init() {
        if (pool == null) pool = new block_pool();
    }
}
