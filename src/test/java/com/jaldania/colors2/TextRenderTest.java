/*
 * Checks text_render. create() lays out the text and reports its size, and make() draws it to a
 * bitmap and passes it to GLUtils.texImage2D. The shadow below catches that bitmap, so the test
 * can check its size and that some pixel is visible. Other tests check how the maximum width and
 * the option bits set the layout and the paint.
 */
package com.jaldania.colors2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * NATIVE graphics mode makes Robolectric really draw the pixels, so the alpha scan below has
 * something to find; the Config line installs the GL shadow.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TextRenderTest.ShadowGLUtils.class)
public class TextRenderTest extends RunnerHost {
    /** Keeps a copy of the bitmap that text_render hands to GL. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        static Bitmap uploaded;

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The copy keeps the pixels readable after texImage2D returns, whatever the caller
            // then does with its own bitmap.
            uploaded = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private final text_render ext = new text_render();

    @Test
    public void textIsLaidOutDrawnAndHandedToGl() {
        ext.create("Hello", 24, 0, 0);
        int width = (int) ext.getWidth();
        int height = (int) ext.getHeight();
        assertTrue(width > 0 && height > 0);

        // This is reset so a bitmap from an earlier call cannot pass the check.
        ShadowGLUtils.uploaded = null;
        ext.make();
        Bitmap bitmap = ShadowGLUtils.uploaded;
        assertNotNull(bitmap);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        boolean drawn = false;
        // The bitmap passes once any pixel has nonzero alpha.
        for (int x = 0; x < width && !drawn; x++) {
            for (int y = 0; y < height && !drawn; y++) {
                drawn = Color.alpha(bitmap.getPixel(x, y)) > 0;
            }
        }
        assertTrue(drawn);
        // After make(), the static paint is back to null.
        assertNull(text_render.text_paint);
    }

    @Test
    public void maxLengthZeroSizesToTheText() {
        // A maximum of 300 fixes the width at 300; 0 makes it the text's own width, which is
        // between 0 and 300 here.
        ext.create("Hello", 24, 0, 300);
        assertEquals(300, ext.getWidth(), 0);
        ext.create("Hello", 24, 0, 0);
        assertTrue(ext.getWidth() > 0 && ext.getWidth() < 300);
        double oneLine = ext.getHeight();
        // A width with a fractional part must not wrap the last word onto a second line.
        ext.create("Hello World", 24, 0, 0);
        // "Hello World" must stay as tall as one line of "Hello".
        assertEquals(oneLine, ext.getHeight(), 0);
    }

    @Test
    public void optionBitsPickAlignmentAndStyle() {
        // The low two bits choose the alignment: 0 normal, 1 opposite, 2 center. From bit 2 up, 1
        // is bold and 2 is italic; 7 gives bold italic plus underline. Example: 1 | 1 << 2 = 5.
        ext.create("a", 10, 1 | 1 << 2, 0);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text_render.align);
        assertEquals(Typeface.BOLD, text_render.text_paint.getTypeface().getStyle());

        ext.create("a", 10, 2 | 2 << 2, 0);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text_render.align);
        assertEquals(Typeface.ITALIC, text_render.text_paint.getTypeface().getStyle());

        ext.create("a", 10, 0 | 7 << 2, 0);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text_render.align);
        assertEquals(Typeface.BOLD_ITALIC, text_render.text_paint.getTypeface().getStyle());
        assertTrue(text_render.text_paint.isUnderlineText());
    }
}
