/*
 * Shows a full-screen image on a grey background, with a close button on its top-right corner,
 * configured by the intent extras "uri", "so" (requested orientation), "body" and "close". For
 * each image path, the text before the first slash picks the source: "assets" reads from the app's
 * assets, and anything else decodes the whole path as a file. Tapping the body opens the uri with
 * ACTION_VIEW and finishes with extra act=view. Tapping close or pressing back finishes with
 * act=close; both outcomes return RESULT_OK. After the first layout, a posted check widens the
 * body when its view shape does not match the bitmap's.
 */
package com.jaldania.colors2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class i_activity extends Activity{
	/**
	 * These are fields because the posted layout check and the click listeners read them after
	 * onCreate returns.
	 */
	ImageView body = null;
    ImageView close = null;
    /**
     * Ids are handed out in order, body 1 and close 2; close's alignment rules refer to body by
     * its id.
     */
    int next_id = 1;
    /**
     * Decoded bitmap size kept for the aspect check; it stays 0 when the body image fails to load.
     */
    int body_width = 0;
    int body_height = 0;

    /**
     * Scales dp by screen density and truncates: 50dp at density 2.0 is 100 pixels, and at 1.5 it
     * is 75.
     */
    private int dp_to_pix(int dp)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);

        return (pixels);
    }

    private static final char EXTENSION_SEPARATOR = '.';
    private static final char DIRECTORY_SEPARATOR = '/';

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The intent must carry all four extras, since the body and close paths are used at once.
        Bundle extras = getIntent().getExtras();
        final String uri = extras.getString("uri");
        setRequestedOrientation(extras.getInt("so"));

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Android requires the title to be removed before setContentView, which comes later in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(0xFF606060);

        AssetManager mngr = getAssets( );

        body = new ImageView(this);
        body.setId(next_id++);
        // Backslashes become slashes, so "assets\img\a.png" gives source "assets" and asset name
        // "img/a.png". A path needs at least one slash: with none, indexOf is -1 and substring
        // throws outside any catch.
        String body_path = extras.getString("body").replace("\\", "/");
        int body_slash = body_path.indexOf( DIRECTORY_SEPARATOR );
        String body_source = body_path.substring( 0, body_slash );
        layout.measure(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.getMeasuredHeight();
        if( body_source.equals( "assets" ) ) {
            try {
                InputStream ims = mngr.open(body_path.substring( body_slash+1 ));
                if(ims!=null)
                {
                    body.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Bitmap d = BitmapFactory.decodeStream(ims);
                    body_width=d.getWidth();
                    body_height=d.getHeight();
                    body.setImageBitmap(d);
                    body.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Full height with wrapped width and adjusted bounds lets the view fill the
                    // screen height while keeping the bitmap's proportions, centered across.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    body.setLayoutParams(params);
                    body.setAdjustViewBounds(true);
                    layout.addView(body);
                    ims.close();
                }
            } catch (Exception e) {

                // Any load failure is only logged, and the body then stays out of the layout.
                Log.i("yoyo", e.toString());
            }
        } else {
            try
            {
                // A path like "/sdcard/p.png" has its slash at 0, so the source is "" and the
                // whole path is decoded as a file.
                Bitmap myBitmap = BitmapFactory.decodeFile(body_path);
                body_width=myBitmap.getWidth();
                body_height=myBitmap.getHeight();
                body.setImageBitmap(myBitmap);
                body.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                body.setLayoutParams(params);
                body.setAdjustViewBounds(true);
                layout.addView(body);
            } catch (Exception e) {

                Log.i("yoyo", e.toString());
            }
        }
        close = new ImageView(this);
        close.setId(next_id++);
        String close_path = extras.getString("close").replace("\\", "/");
        int close_slash = close_path.indexOf( DIRECTORY_SEPARATOR );
        String close_source = close_path.substring( 0, close_slash );
        if( close_source.equals( "assets" ) ) {
            try {
                InputStream ims = mngr.open(close_path.substring( close_slash+1 ));
                if(ims!=null)
                {
                    Bitmap b = BitmapFactory.decodeStream(ims);
                    // The close image is forced to a 50dp square whatever its own size, with
                    // filtering.
                    Bitmap d = Bitmap.createScaledBitmap(b, dp_to_pix(50) , dp_to_pix(50), true);
                    close.setImageBitmap(d);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Pinned to body's right and top edges, so it sits inside the body's top-right
                    // corner.
                    params.addRule(RelativeLayout.ALIGN_RIGHT, body.getId());
                    params.addRule(RelativeLayout.ALIGN_TOP, body.getId());
                    close.setLayoutParams(params);

                    layout.addView(close);
                    ims.close();
                }
            } catch (Exception e) {

                Log.i("yoyo", e.toString());
            }
        } else {
            try
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(close_path);

                Bitmap d = Bitmap.createScaledBitmap(myBitmap, dp_to_pix(50) , dp_to_pix(50), true);
                close.setImageBitmap(d);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_RIGHT, body.getId());
                params.addRule(RelativeLayout.ALIGN_TOP, body.getId());
                close.setLayoutParams(params);

                layout.addView(close);
            } catch (Exception e) {

                Log.i("yoyo", e.toString());
            }
        }
        // Posting defers the check until after the first layout pass, when body reports its real
        // width and height instead of 0.
        close.post(new Runnable() {
            @Override
            public void run() {
                // Stretch the image to full width if the view's aspect ratio doesn't match the bitmap's
                if(Math.abs(((float)body_width/body_height)-(((float)body.getWidth()/body.getHeight())))>0.0001f)
                {
                    // For example, an 800x400 bitmap (ratio 2.0) shown in a 600x400 view (ratio
                    // 1.5) differs, so body switches to full width with wrapped height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    body.setLayoutParams(params);
                }
            }
        });

        setContentView(layout);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app handles the uri, startActivity throws, the error is logged and
                    // this screen stays open.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(browserIntent);
                    close_view();
                }

                catch (Exception e)
                {
                    Log.e("yoyo", e.toString());
                }
            }});

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Routing through onBackPressed gives the button and the back key the same
                    // act=close result.
                    onBackPressed();
                }
                catch (Exception e){}
            }});
    }

    private void close_back()
    {
        // Result for a dismissal; the caller reads the extra act as "close".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("act", "close");

        setResult(RESULT_OK, returnIntent);

        finish();
    }
    private void close_view()
    {
        // Result for a tap through to the uri, reported as act "view".
        Intent returnIntent = new Intent();
        returnIntent.putExtra("act", "view");

        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Overridden so that back returns RESULT_OK with act=close rather than the default cancel.
     */
    @Override
    public void onBackPressed() {
        close_back();
    }
}
