package jp.evvetro.android.logger;

import android.content.Context;

/**
 * The user-log recorder's settings, kept in the preferences "pp_logger".
 */
public final class PPLogger {
    private static PPLogger instance;
    private final Context context;

    private PPLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PPLogger getLogger(Context context) {
        if (instance == null) {
            instance = new PPLogger(context);
        }
        return instance;
    }

    public void setFlagForAddDetailLocParamToAreaLog(boolean flag) {
        context.getSharedPreferences("pp_logger", Context.MODE_PRIVATE).edit().putBoolean("add_detail_loc_param", flag).commit();
    }
}
