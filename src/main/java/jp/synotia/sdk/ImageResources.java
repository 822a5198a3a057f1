package jp.synotia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The SDK's button and poster images, by number: 1 close, 20 video poster, 29 leave full screen,
 * 30 full screen, 31 sound off, 32 sound on. Each is the drawable jp_synotia_sdk_image_N.
 */
final class ImageResources {

    private static ImageResources instance;
    private final Context context;

    private ImageResources(Context context) {
        // Keeps the application context, so the shared instance never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is used; contexts passed later are ignored.
     */
    static synchronized ImageResources getInstance(Context context) {
        if (instance == null) {
            instance = new ImageResources(context);
        }
        return instance;
    }

    /**
     * Null for a number with no image.
     */
    Bitmap getBitmap(int number) {
        int id = context.getResources().getIdentifier("jp_synotia_sdk_image_" + number, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name. Each call decodes a new bitmap.
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
