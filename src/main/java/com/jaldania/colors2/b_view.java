/*
 * Shows a promotional image scaled to a fixed size and opens a link when tapped. setup decodes the
 * image, from the app's assets when the path's first segment is "assets" and from the file system
 * otherwise, sizes the view and installs the click handler. Two one-shot timers then put the
 * bitmap on screen after 2 s and run the caller's refresh callback after 60 s. destroy cancels
 * both timers and clears me, which the posted display step checks, so a destroyed view is not
 * redrawn.
 */
package com.jaldania.colors2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class b_view extends ImageView {

    private Timer refresh_timer = new Timer();
    private Timer set_timer = new Timer();
    private boolean exists = false;
    private Bitmap bmp;
    /**
     * Self reference that the delayed display step checks; destroy sets it to null so a display
     * already queued on the UI thread does nothing.
     */
    private b_view me = null;
    private String name = "";

    private static final char DIRECTORY_SEPARATOR = '/';
    private static final char EXTENSION_SEPARATOR = '.';

    public b_view(Context context) {
        super(context);
    }

    public void setup(String img_path, String url, int x, int y, int w, int h, Runnable refresh, String name) {
        this.name = name;
        me = this;

        AssetManager assetManager = RunnerActivity.CurrentActivity.getAssets();
        // Backslashes become forward slashes, so "assets\ads\b.png" is read as "assets/ads/b.png",
        // with first segment "assets" and asset name "ads/b.png".
        String img_norm_path = img_path.replace("\\", "/");

        // The path needs at least one separator: with none, indexOf gives -1 and substring throws,
        // and this line is outside any try block.
        String first_path = img_norm_path.substring(0, img_norm_path.indexOf(DIRECTORY_SEPARATOR));

        if (first_path.equals("assets")) {
            try {
                InputStream img_stream = assetManager.open(img_norm_path.substring(img_norm_path.indexOf(DIRECTORY_SEPARATOR) + 1));
                if (img_stream != null) {
                    Bitmap tmp = BitmapFactory.decodeStream(img_stream);
                    img_stream.close();
                    // If decoding fails, the resulting exception is logged and bmp stays unset, so
                    // the later display step shows no image.
                    bmp = Bitmap.createScaledBitmap(tmp, w, h, true);
                }
            }
            catch (Exception e) {
                Log.i("yoyo", e.toString());
            }

        }
        else {
            try {
                Bitmap tmp = BitmapFactory.decodeFile(img_norm_path);
                bmp = Bitmap.createScaledBitmap(tmp, w, h, true);
            }
            catch (Exception e) {
                Log.i("yoyo", e.toString());
            }
        }

        // getLayoutParams must return non-null, so the view needs layout params, from its parent
        // or set directly, before setup runs.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = w;
        lp.height = h;
        this.setLayoutParams(lp);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    RunnerActivity.CurrentActivity.startActivity(browserIntent);
                    GooglePlayAdsExtension.mediation_event("banner_click", b_view.this.name, 0);

                } catch (Exception e) {
                    Log.i("yoyo", e.toString());
                }
            }
        });

        // Timer tasks run on the timer's own thread, so the bitmap is handed to the UI thread
        // through ViewHandler. Each timer cancels itself after its one task, and a cancelled Timer
        // rejects new tasks, so calling setup a second time on the same instance makes schedule
        // throw.
        set_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RunnerActivity.ViewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (me != null) {
                            me.setImageBitmap(bmp);
                        }
                    }
                });
                set_timer.cancel();
            }
        }, 2000);

        refresh_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The refresh callback runs on the timer thread, not on the UI thread.
                refresh.run();
                refresh_timer.cancel();
            }
        }, 60000);

        exists = true;
    }

    public void setSize(int scale) {
    }

    public void destroy() {
        this.me = null;
        exists = false;
        // Cancelling stops tasks that have not run yet; a display step already queued on the UI
        // thread is stopped by the null me instead.
        this.set_timer.cancel();
        this.refresh_timer.cancel();
    }

}
