/*
 * Draws the text "ABBA" into a 256 by 256 bitmap through FontTexture.CreateFonts and reads the
 * returned little-endian table. The table is an 8-byte header followed by 12 bytes for each
 * distinct character. The test also checks that pixels were inked, and that a string of invisible
 * characters still produces one entry for each distinct code unit.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTextureTest {
    @Test
    public void drawsEachDistinctCharacterOnceAndDescribesItsPlace() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        // Four UTF-16LE code units containing two distinct characters, so a repeated B or A must
        // not add an entry.
        ByteBuffer text = ByteBuffer.wrap("ABBA".getBytes(StandardCharsets.UTF_16LE));

        ByteBuffer table = (ByteBuffer) FontTexture.CreateFonts(new Canvas(bitmap), paint, text, 2);
        table.order(ByteOrder.LITTLE_ENDIAN).rewind();

        // Two distinct characters give 8 + 12 * 2 = 32 bytes.
        assertEquals(8 + 12 * 2, table.capacity());
        table.getShort();
        table.getShort();
        assertEquals(2, table.getShort());
        table.getShort();
        int codes = 0;
        for (int i = 0; i < 2; i++) {
            // 'A' sets bit 0 and 'B' sets bit 1, so seeing each of them once gives 3.
            codes |= 1 << (table.getShort() - 'A');
            table.getShort();
            assertEquals(2, table.getShort(), 200);
            assertEquals(2, table.getShort());
            assertTrue(table.getShort() > 0);
            assertTrue(table.getShort() > 0);
        }
        assertEquals(3, codes);

        int inked = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    inked++;
                }
            }
        }
        // More than 20 pixels with nonzero alpha show that the glyphs were actually drawn, not
        // only described.
        assertTrue(inked > 20);

        ByteBuffer undrawable = ByteBuffer.wrap("\u200b\u200c\u200b".getBytes(StandardCharsets.UTF_16LE));
        // Three code units with two distinct values still give a count of 2 in the header.
        table = (ByteBuffer) FontTexture.CreateFonts(new Canvas(bitmap), paint, undrawable, 3);
        table.order(ByteOrder.LITTLE_ENDIAN).rewind();
        table.getShort();
        table.getShort();
        assertEquals(2, table.getShort());
    }
}
