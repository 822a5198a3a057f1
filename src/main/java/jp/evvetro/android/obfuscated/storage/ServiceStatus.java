/*
 * Keeps four independent started flags (service, beacon, Wi-Fi, geo area) as booleans in one
 * preferences file, each false when unset.
 */
package jp.evvetro.android.obfuscated.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the SDK's service and each of its detections run, kept in the preferences
 * "pp_service_status".
 */
public final class ServiceStatus {
    private ServiceStatus() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("pp_service_status", Context.MODE_PRIVATE);
    }

    public static boolean isServiceStarted(Context context) {
        // false on a fresh install, before any setter runs.
        return preferences(context).getBoolean("service", false);
    }

    public static boolean isBeaconStarted(Context context) {
        // Read apart from the service flag, so this can be true while the service flag is false.
        return preferences(context).getBoolean("beacon", false);
    }

    public static boolean isWifiStarted(Context context) {
        return preferences(context).getBoolean("wifi", false);
    }

    public static boolean isGeoAreaStarted(Context context) {
        return preferences(context).getBoolean("geo_area", false);
    }

    public static void setServiceStarted(Context context, boolean started) {
        // Clearing the service flag leaves the three detection flags as they were; each setter
        // writes only its own key, and commit finishes before returning.
        preferences(context).edit().putBoolean("service", started).commit();
    }

    public static void setBeaconStarted(Context context, boolean started) {
        preferences(context).edit().putBoolean("beacon", started).commit();
    }

    public static void setWifiStarted(Context context, boolean started) {
        preferences(context).edit().putBoolean("wifi", started).commit();
    }

    public static void setGeoAreaStarted(Context context, boolean started) {
        preferences(context).edit().putBoolean("geo_area", started).commit();
    }
}
