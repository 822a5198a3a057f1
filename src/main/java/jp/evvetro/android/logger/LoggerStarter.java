package jp.evvetro.android.logger;

import android.content.Context;

/**
 * Starts the user-log recorder once the user has opted in.
 */
public final class LoggerStarter {
    private LoggerStarter() {
    }

    /**
     * @throws IllegalArgumentException when the logger may not start (not enabled)
     */
    public static void start(Context context) {
        try {
            PPLogger.getLogger(context).start();
        } catch (IllegalStateException e) {
            // Rethrown as the documented IllegalArgumentException, keeping the original message
            // and cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
