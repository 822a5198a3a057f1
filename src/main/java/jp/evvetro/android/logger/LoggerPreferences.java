/*
 * Writes the user's logger choices as booleans into the pp_logger preferences. PPLogger reads
 * logger_enable from that same file before it lets the logger start.
 */
package jp.evvetro.android.logger;

import android.content.Context;

/**
 * The user-log settings the user chose (opt-in answered, logger enabled).
 */
public final class LoggerPreferences {
    static final String PREFERENCES = "pp_logger";
    private final Context context;

    private LoggerPreferences(Context context) {
        // Holding the application context keeps an instance from pinning an activity.
        this.context = context.getApplicationContext();
    }

    public static LoggerPreferences getInstance(Context context) {
        return new LoggerPreferences(context);
    }

    public void putBoolean(String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }
}
