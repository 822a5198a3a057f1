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
     * Scales the bitmap to the given size.
     */
    public static Bitmap resize(Bitmap source, float width, float height) {
        // Casts truncate, so 99.9 becomes 99. A width or height below 1 makes createScaledBitmap
        // throw.
        return Bitmap.createScaledBitmap(source, (int) width, (int) height, true);
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static int dpToPx(DisplayMetrics metrics, float dp) {
        // Truncates: 1.5 dp at density 1.5 is 2.25, giving 2 px.
        return (int) (dp * metrics.density);
    }
}
