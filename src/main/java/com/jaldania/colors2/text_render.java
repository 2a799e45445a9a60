/*
 * Renders a string into the bound OpenGL ES 2D texture in two steps that share static state.
 * create measures the text and stores the text, paint, alignment and size; make then draws it into
 * a bitmap and uploads it. make clears the paint, so each make needs its own create before it.
 * getWidth and getHeight report the size from the latest create.
 */
package com.jaldania.colors2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class text_render {
    public text_render()
    {
    }
    /**
     * Static and kept between calls: an alignment value of 3 matches no case, so the previous
     * alignment stays.
     */
    static Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
    public static String text;
    public static android.text.TextPaint text_paint;
    public double create(String _text, double _size, double _topt, double _max_len)
    {
        int align_dir = 0;
        int style = 0;
        int size = (int) _size;
        int topt = (int)_topt;
        // bits 0-1: alignment (0 left, 1 right, 2 center)
        // bits 2-4: style (1 bold, 2 italic, 3 bold italic; 4 underline)
        align_dir = topt &3;
        // For example, topt 6 (binary 110) gives alignment 2, centered, and style 1, bold; topt 21
        // (binary 10101) gives right alignment and style 5, bold plus underline.
        style = (topt&28)>>2;

        max_width = (int)_max_len;
        text=_text;
        switch ( align_dir) {
            case 0:
                // Left Aligned
                align= Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                //Right Aligned
                align= Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case 2:
                //Center Aligned
                align= Layout.Alignment.ALIGN_CENTER;
                break;
        }
        text_paint = new android.text.TextPaint();
        switch ( style&3) {
            case 0:
                break;
            case 1:
            text_paint.setTypeface( android.graphics.Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 2:
                text_paint.setTypeface( android.graphics.Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            case 3:
                text_paint.setTypeface( android.graphics.Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                 break;
            }
        if((style&4)==4)
            text_paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text_paint.setTextSize(size);
        text_paint.setARGB(0xff, 0xff, 0xff, 0xff);
        text_paint.setAntiAlias(true);
        text_paint.setTextAlign(Paint.Align.LEFT);
        // With no max length, the text is measured on one line and rounded up; otherwise it wraps
        // at max length and the height grows with each line.
        if(max_width==0) width = (int) Math.ceil(StaticLayout.getDesiredWidth(text, text_paint));
        else width = max_width;
        StaticLayout staticLayout2 = new StaticLayout(text, 0, text.length(), text_paint, width, text_render.align, 1.0f, 0.0f, false);
        height = staticLayout2.getHeight();
        return 1;
    }
    static int max_width = 0;
    static int height = -1;
    static int width = -1;

    public void make()
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        bitmap.setPremultiplied(false);
        // The bitmap starts fully transparent; the paint is opaque white, so only the glyphs get
        // alpha.
        bitmap.eraseColor(0x00ffffff);
        StaticLayout staticLayout2 = new StaticLayout(text, 0, text.length(), text_paint, width, text_render.align, 1.0f, 0.0f, false);
        staticLayout2.draw(c);
        // Uploads into whatever texture is bound to GL_TEXTURE_2D, so the caller must bind it on
        // the GL thread first; GL keeps its own copy, which allows the bitmap to be recycled next.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        text_paint = null;
    }
    public double getWidth()
    {
        return width;
    }
    public double getHeight()
    {
        return height;
    }
}
