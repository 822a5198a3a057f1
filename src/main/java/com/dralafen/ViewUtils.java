/*
 * Static helpers for the page views: fitting a size to a target aspect ratio, turning the sugar
 * schemes into standard ones, opening a url with an ACTION_VIEW intent, testing on-screen
 * visibility, and switching a view to sticky immersive full screen.
 */
package com.dralafen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

public final class ViewUtils {

    /**
     * Keeps one source side and derives the other from the destination's aspect ratio: portrait
     * targets keep srcHeight, all others keep srcWidth. For example, src 1000x800 into 300x600
     * gives ratio 800/600 ≈ 1.333 and fitWidth 400, so the result is 400x800.
     */
    protected static Point computeFittedSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        Point dstPoint = new Point();
        int fitWidth = srcWidth;
        int fitHeight = srcHeight;
        if (dstWidth < dstHeight) {
            float ratio = 1.0F * (srcHeight * 1.0F / (dstHeight * 1.0F));
            fitWidth = (int)(1.0F * dstWidth * ratio);
        } else {
            float ratio = 1.0F * (srcWidth * 1.0F / (dstWidth * 1.0F));
            fitHeight = (int)(1.0F * dstHeight * ratio);
        }

        dstPoint.set(fitWidth, fitHeight);
        return dstPoint;
    }

    /**
     * Returns null when src starts with none of the three prefixes; src must not be null. replace
     * swaps every occurrence of the old scheme, not only the leading one.
     */
    protected static String rewriteScheme(String src) {
        String tar = null;
        String oldProtocol;
        String newProtocol;
        if (src.startsWith("sugar://")) {
            oldProtocol = "sugar://";
            newProtocol = "http://";
            tar = src.replace(oldProtocol, newProtocol);
        } else if (src.startsWith("sugars://")) {
            oldProtocol = "sugars://";
            newProtocol = "https://";
            tar = src.replace(oldProtocol, newProtocol);
        } else if (src.startsWith("sugarstore://")) {
            oldProtocol = "sugarstore://";
            newProtocol = "market://";
            tar = src.replace(oldProtocol, newProtocol);
        }

        return tar;
    }

    public static void openUrl(Context context, String urlText) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlText));

        // If no installed activity handles the Uri, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(intent);
    }

    protected static boolean isViewVisible(View view) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        View rootView = view.getRootView();
        // A root view without a parent means the hierarchy is not attached to a window, so the
        // view counts as hidden.
        if (rootView != null && rootView.getParent() == null) {
            return false;
        }

        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        } else {
            long intersected = rect.width() * rect.height();
            long total = view.getWidth() * view.getHeight();
            // At least half the view's area must be on screen. For example, a 100x200 view with a
            // 100x120 visible rect gives 12000*100 >= 20000*50, so it is visible. A zero-size view
            // never passes.
            return total > 0L && intersected * 100L >= total * 50L;
        }
    }

    private static void enterImmersiveMode(View v) {
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_FULLSCREEN       |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Besides http and https, this accepts the three sugar schemes that rewriteScheme translates.
     */
    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ||
               url.startsWith("sugar://") || url.startsWith("sugars://") || url.startsWith("sugarstore://");
    }
}
