package jp.evvetro.android.obfuscated.util;

import android.util.Log;

/**
 * Notes an SDK error in the log.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError() {
        Log.w("PPSDK", "An SDK task failed", new Throwable());
    }
}
