/*
 * Static logging front end. Each log method takes an explicit enable flag; when it is set, the
 * message is written to logcat under the shared tag and forwarded to the LogSink if one is set.
 * The short wrappers take the flag from the optional LogFilter. verbose and debug use
 * isDebugEnabled, which is false without a filter. warn, error and logThrowable use
 * isVerboseEnabled, which is true without a filter.
 */
package jp.synotia.sdk.util;

import android.util.Log;

/**
 * デバッグログをlogcatに出力します。
 */
public class Logger {

    private static LogSink sink = null;
    private static LogFilter filter = null;

    private static String tag = "";

    /**
     * Only the logcat call gets this substitute; the sink receives the message as given, which may
     * be null.
     */
    private static String orNullString(String msg) {
        return (msg == null) ? "null" : msg;
    }

    /**
     * ログ出力するタグを設定します
     */
    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void logVerbose(boolean enableLog, String msg) {
        if (enableLog) {
            Log.v(tag, orNullString(msg));
            dispatchToSink(Log.VERBOSE, tag, msg);
        }
    }

    public static void verbose(String msg) {
        logVerbose(isDebugEnabled(), msg);
    }

    public static void logDebug(boolean enableLog, String msg) {
        if (enableLog) {
            Log.d(tag, orNullString(msg));
            dispatchToSink(Log.DEBUG, tag, msg);
        }
    }

    public static void debug(String msg) {
        logDebug(isDebugEnabled(), msg);
    }

    public static void logWarn(boolean enableLog, String msg) {
        if (enableLog) {
            Log.w(tag, orNullString(msg));
            dispatchToSink(Log.WARN, tag, msg);
        }
    }

    public static void warn(String msg) {
        logWarn(isVerboseEnabled(), msg);
    }

    public static void logInfo(boolean enableLog, String msg) {
        if (enableLog) {
            Log.i(tag, orNullString(msg));
            dispatchToSink(Log.INFO, tag, msg);
        }
    }

    public static void logErrorMessage(boolean enableLog, String msg) {
        if (enableLog) {
            Log.e(tag, orNullString(msg));
            dispatchToSink(Log.ERROR, tag, msg);
        }
    }

    public static void error(String msg) {
        logErrorMessage(isVerboseEnabled(), msg);
    }

    public static void logError(boolean enableLog, String msg, Throwable tr) {
        if (enableLog) {
            // The throwable goes to the sink through onLogError rather than onLog, so sinks
            // receive it apart from plain messages.
            Log.e(tag, orNullString(msg), tr);
            dispatchThrowable(tag, msg, tr);
        }
    }

    public static void logThrowable(String msg, Throwable tr) {
        logError(isVerboseEnabled(), msg, tr);
    }

    private static void dispatchToSink(int priority, String tag, String message) {
        if (sink != null) {
            sink.onLog(priority, tag, message);
        }
    }

    private static void dispatchThrowable(String tag, String message, Throwable tr) {
        if (sink != null) {
            sink.onLogError(tag, message, tr);
        }
    }

    public static void setFilter(LogFilter filter) {
        Logger.filter = filter;
    }

    public static boolean isVerboseEnabled() {
        return filter == null || filter.isVerbose();
    }

    public static boolean isDebugEnabled() {
        return filter == null ? false : filter.isDebug();
    }

    public interface LogFilter {
        boolean isVerbose();

        boolean isDebug();
    }

    public interface LogSink {
        public void onLog(int priority, String tag, String message);

        public void onLogError(String tag, String message, Throwable tr);
    }
}
