package jp.evvetro.android.obfuscated.logging;

import android.util.Log;

/**
 * Notes an SDK error in the log.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError() {
        // The new Throwable only adds a stack trace pointing at the caller.
        Log.w("PPSDK", "An SDK request failed", new Throwable());
    }
}
