package jp.evvetro.android.obfuscated.util;

/**
 * Notes an SDK error in the log, as logging.ErrorLogger does.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError() {
        // Delegates, so both classes log with the same tag and message.
        jp.evvetro.android.obfuscated.logging.ErrorLogger.logError();
    }
}
