package jp.synotia.sdk.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Scales the bitmap to the given size (at least one pixel each way); null stays null.
     */
    public static Bitmap resize(Bitmap source, float width, float height) {
        if (source == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, (int) width), Math.max(1, (int) height), true);
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static int dpToPx(DisplayMetrics metrics, float dp) {
        return (int) (dp * metrics.density);
    }
}
