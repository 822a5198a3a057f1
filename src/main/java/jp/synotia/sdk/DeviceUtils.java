package jp.synotia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

/**
 * Device and link helpers.
 */
final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Screen size values rise from small through normal and large to xlarge, so extra-large
        // also counts.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Links that are not http or https (a store or another app) open outside the web view.
     */
    static boolean isExternalUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        // A null url, or one with no scheme such as a relative link, is not external.
        return scheme != null && !scheme.equals("http") && !scheme.equals("https");
    }

    static void openUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static void openUrl(String url, Context context) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
