package jp.evvetro.android.logger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user-log recorder. Its state and settings are kept in the preferences "pp_logger"; it can
 * only be started once the user has enabled it (LoggerPreferences "logger_enable").
 */
public final class PPLogger {
    private final Context context;

    private PPLogger(Context context) {
        // The application context, so a kept logger holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static PPLogger getLogger(Context context) {
        return new PPLogger(context);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(LoggerPreferences.PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setFlagForAddDetailLocParamToAreaLog(boolean flag) {
        preferences().edit().putBoolean("add_detail_loc_param", flag).commit();
    }

    /**
     * False until start succeeds, and false again after stop.
     */
    public boolean getStartFlag() {
        return preferences().getBoolean("started", false);
    }

    /**
     * @throws IllegalStateException when the user has not enabled the logger
     */
    public void start() {
        // logger_enable is written through LoggerPreferences into this same file; an absent key
        // means not enabled.
        if (!preferences().getBoolean("logger_enable", false)) {
            throw new IllegalStateException("The logger is not enabled.");
        }
        preferences().edit().putBoolean("started", true).commit();
    }

    public void stop() {
        preferences().edit().putBoolean("started", false).commit();
    }
}
