/*
 * Stores the SDK's tuning values, each under its own key in one private preferences file. These
 * are RSSI thresholds, timings, Wi-Fi scan intervals, per-event log ids, error-notice limits and
 * notification icons. Every setter goes through putInt, putBoolean or putString, each of which
 * opens an editor and commits one key at once. Only the app value, custom id and the two icons
 * have getters here. NotificationDispatcher reads the icon getters when it posts a notification.
 */
package jp.evvetro.android.obfuscated.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the preferences "pp_feature_checker" under the setting's name.
 */
public final class FeatureChecker {
    /**
     * Public, so code outside this class can open the same file.
     */
    public static final String PREFERENCES = "pp_feature_checker";

    private FeatureChecker() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each put commits synchronously on the calling thread, so a run of setters makes one disk
     * write per call.
     */
    private static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    private static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static String getAppValue(Context context) {
        // null when no value was ever set.
        return preferences(context).getString("app_value", null);
    }

    public static void setAppValue(Context context, String value) {
        putString(context, "app_value", value);
    }

    public static String getCustomId(Context context) {
        return preferences(context).getString("custom_id", null);
    }

    public static void setCustomId(Context context, String customId) {
        putString(context, "custom_id", customId);
    }

    /**
     * Kept in this file under its own key, apart from the add_detail_loc_param flag PPLogger
     * writes to pp_logger.
     */
    public static void setAddDetailLocParamToAreaLog(Context context, boolean flag) {
        putBoolean(context, "add_detail_loc_param_to_area_log", flag);
    }

    /**
     * Stored unchanged; nothing here checks its sign or range.
     */
    public static void setArriveRssiThreshold(Context context, int absValue) {
        putInt(context, "arrive_rssi_threshold", absValue);
    }

    public static void setDepartRssiThreshold(Context context, int absValue) {
        putInt(context, "depart_rssi_threshold", absValue);
    }

    /**
     * The value is in seconds, per the parameter, and is stored as given, like the other timing
     * setters below.
     */
    public static void setBeaconDepartDecision(Context context, int sec) {
        putInt(context, "beacon_depart_decision", sec);
    }

    public static void setBeaconDetectIntervalTime(Context context, int sec) {
        putInt(context, "beacon_detect_interval_time", sec);
    }

    public static void setBeaconDetectExecutionTime(Context context, int sec) {
        putInt(context, "beacon_detect_execution_time", sec);
    }

    public static void setWifiHighScanInterval(Context context, int sec) {
        putInt(context, "wifi_high_scan_interval", sec);
    }

    public static void setWifiLowScanInterval(Context context, int sec) {
        putInt(context, "wifi_low_scan_interval", sec);
    }

    public static void setWifiCreateDetectLog(Context context, boolean flag) {
        putBoolean(context, "wifi_create_detect_log", flag);
    }

    public static void setWifiNoCreateVisitLog(Context context, boolean flag) {
        putBoolean(context, "wifi_no_create_visit_log", flag);
    }

    /**
     * Each send-log setter from here down to geo-area left stores one int id under a key named for
     * its event.
     */
    public static void setSendLogImp(Context context, int logId) {
        putInt(context, "send_log_imp", logId);
    }

    public static void setSendLogClick(Context context, int logId) {
        putInt(context, "send_log_click", logId);
    }

    public static void setSendLogBeaconStart(Context context, int logId) {
        putInt(context, "send_log_beacon_start", logId);
    }

    public static void setSendLogBeaconSighting(Context context, int logId) {
        putInt(context, "send_log_beacon_sighting", logId);
    }

    public static void setSendLogBeaconArrive(Context context, int logId) {
        putInt(context, "send_log_beacon_arrive", logId);
    }

    public static void setSendLogBeaconDepart(Context context, int logId) {
        putInt(context, "send_log_beacon_depart", logId);
    }

    public static void setSendLogWifiStart(Context context, int logId) {
        putInt(context, "send_log_wifi_start", logId);
    }

    public static void setSendLogWifiSighting(Context context, int logId) {
        putInt(context, "send_log_wifi_sighting", logId);
    }

    public static void setSendLogWifiArrive(Context context, int logId) {
        putInt(context, "send_log_wifi_arrive", logId);
    }

    public static void setSendLogWifiDepart(Context context, int logId) {
        putInt(context, "send_log_wifi_depart", logId);
    }

    public static void setSendLogGeoAreaStart(Context context, int logId) {
        putInt(context, "send_log_geo_area_start", logId);
    }

    public static void setSendLogGeoAreaAt(Context context, int logId) {
        putInt(context, "send_log_geo_area_at", logId);
    }

    public static void setSendLogGeoAreaLeft(Context context, int logId) {
        putInt(context, "send_log_geo_area_left", logId);
    }

    /**
     * Minutes, per the parameter; paired with the per-day count limit below.
     */
    public static void setNoticeErrorIntervalTime(Context context, int minute) {
        putInt(context, "notice_error_interval_time", minute);
    }

    public static void setNoticeErrorLimitCountPerDay(Context context, int count) {
        putInt(context, "notice_error_limit_count_per_day", count);
    }

    /**
     * Stored as an int even though named a flag, so it must be read with getInt; getBoolean on
     * this key throws ClassCastException.
     */
    public static void setCreateLogBeaconSighting(Context context, int flag) {
        putInt(context, "create_log_beacon_sighting", flag);
    }

    public static void setNotificationSmallIcon(Context context, int imageResourceId) {
        putInt(context, "notification_small_icon", imageResourceId);
    }

    /** The icon set by setNotificationSmallIcon, the app's icon when none is set. */
    public static int getNotificationSmallIcon(Context context) {
        // The fallback comes from ApplicationInfo on each call and is not saved, so it follows the
        // app's current icon.
        return preferences(context).getInt("notification_small_icon", context.getApplicationInfo().icon);
    }

    public static void setNotificationLargeIcon(Context context, int imageResourceId) {
        putInt(context, "notification_large_icon", imageResourceId);
    }

    /** The icon set by setNotificationLargeIcon, 0 when none is set. */
    public static int getNotificationLargeIcon(Context context) {
        // NotificationDispatcher treats this 0 as no large icon and skips decoding.
        return preferences(context).getInt("notification_large_icon", 0);
    }

    /**
     * Also an int, like create_log_beacon_sighting; read it with getInt.
     */
    public static void setCreateLogWifiSighting(Context context, int sw) {
        putInt(context, "create_log_wifi_sighting", sw);
    }
}
