/*
 * Draws each distinct character from a buffer of two-byte code units onto a canvas, row by row,
 * and returns a little-endian direct buffer saying where each one landed. CreateFonts reads the
 * pairs in order and skips repeats through a map keyed by the decoded character. For each new
 * character it measures it, wraps to a new row when it would cross the right edge, draws it at the
 * pen position and records a Glyph with its code and clipped box. The result is an 8-byte header
 * followed by one 12-byte record per glyph, in HashMap iteration order rather than input order.
 */
package com.calvotor.PuyoQuest;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;

@KeepName
public class FontTexture {
    /**
     * Reads capacity/2 pairs from the buffer's current position, so a buffer not at position 0
     * runs out early and get throws BufferUnderflowException. padding is both the starting pen
     * offset and the gap between glyphs and rows.
     */
    @KeepName
    public static Buffer CreateFonts(Canvas canvas, Paint paint, ByteBuffer chars, int padding) throws UnsupportedEncodingException {
        Paint.FontMetrics fm = paint.getFontMetrics();

        final byte[] charBytes = new byte[2];

        // Capacity 10 gives 5 characters; a trailing odd byte is never read.
        final int max = chars.capacity() >> 1;

        final int physicalWidth = canvas.getWidth();
        final int physicalHeight = canvas.getHeight();
        // top is negative above the baseline, so with top -20.3 and bottom 5.1 each row is
        // ceil(25.4) = 26 pixels tall.
        final float fontheight = (float)Math.ceil(-fm.top + fm.bottom);

        float y = padding;
        float x = y;
        float w;

        // Glyph is a non-static inner class, so this instance exists only to construct Glyphs.
        FontTexture texture = new FontTexture();
        HashMap<String, Glyph> unicodeGlyph = new HashMap<String, Glyph>(max);

        for (int i = 0; i < max; i++) {
            // Bytes are swapped into charBytes so the high byte is read second; charCode below
            // rebuilds the value as charBytes[0] high, charBytes[1] low.
            charBytes[1] = chars.get();
            charBytes[0] = chars.get();
            // "UTF-16" with no byte-order mark decodes big-endian, so charBytes[0] is the high
            // byte and the input buffer holds little-endian code units.
            final String charStr = new String(charBytes, 0, 2, "UTF-16");
            if (!unicodeGlyph.containsKey(charStr)) {
                if (physicalHeight < (y + 2 * (fontheight + padding))
                    && physicalWidth < (x + physicalWidth + padding)) {
                    // No room left in the texture
                    break;
                }
                w = (float)Math.ceil(paint.measureText(charStr));
                final String drawStr;
                // A zero-width character is drawn as "?" but still recorded under its own code.
                if (w == 0.0f) {
                    drawStr = "?";
                    w = (float)Math.ceil(paint.measureText("?"));
                } else {
                    drawStr = charStr;
                }

                // With canvas width 256, x 240, w 20 and padding 2, 262 > 256, so the pen drops
                // one row and returns to the left padding.
                if (physicalWidth < (x + w + padding)) { // 一番左に戻って、1段下に移った時
                    y += fontheight + padding;
                    x = padding;
                }

                // drawText takes the baseline, so adding -top puts the glyph's top edge at y.
                canvas.drawText(drawStr, x, y + (-fm.top), paint);

                Glyph glyph = texture.new Glyph();

                // The & 0xFF stops the low byte sign-extending; bytes 0x30 and 0xA2 give 0x30A2.
                glyph.charCode = (short)((charBytes[0] << 8) | (charBytes[1] & 0xFF));
                glyph.x = (short)x;
                glyph.y = (short)y;
                float right = x + w;
                // Width is clipped at the canvas edge: x 250 and w 10 on a 256-wide canvas give
                // right 260 and a stored width of 6. Height is clipped the same way.
                glyph.width = (short)(right < physicalWidth ? w : w - (right - physicalWidth));
                float bottom = y + fontheight;
                glyph.height = (short)(bottom < physicalHeight ? fontheight : fontheight - (bottom - physicalHeight));
                // Keyed by the character itself, as the lookup above is, so each undrawable
                // character gets its own "?" entry under its own charCode.
                unicodeGlyph.put(charStr, glyph);

                // Advances the pen past this glyph plus the gap.
                x += w + padding;
            }
        }

        final Collection<Glyph> ulist = unicodeGlyph.values();

        // Header 8 bytes plus 12 per glyph; 3 glyphs need 44 bytes.
        final ByteBuffer glyphbytes = ByteBuffer.allocateDirect(8 + 12 * unicodeGlyph.size());
        glyphbytes.order(ByteOrder.LITTLE_ENDIAN);

        // The final pen position is the next free spot in the texture.
        glyphbytes.putShort((short)x);
        glyphbytes.putShort((short)y);
        glyphbytes.putShort((short)unicodeGlyph.size());
        glyphbytes.putShort((short)0); // dummy

        for (final Glyph info : ulist) {
            glyphbytes.putShort(info.charCode);
            // A zero pad after the code keeps each record at six shorts.
            glyphbytes.putShort((short)0);
            glyphbytes.putShort((short)info.x);
            glyphbytes.putShort((short)info.y);
            glyphbytes.putShort((short)info.width);
            glyphbytes.putShort((short)info.height);
        }

        // The buffer is returned without flip, so its position sits at its end.
        return glyphbytes;
    }

    private static void writeShort(ByteArrayOutputStream stream, short value, byte[] b) {
        b[0] = (byte)(value      & 0xFF);
        b[1] = (byte)(value >>> 8 & 0xFF);
        stream.write(b, 0, 2);
    }

    final class Glyph {
        public short charCode;
        public float x, y, height, width;
    }
}
