/*
 * Static logging front end over android.util.Log with one shared tag, gated by an optional
 * LogGate. Debug logging, and the isFilterEnabled check that callers use, need a gate that allows
 * debug. Info, warning, error and exception logging run when no gate is set or the gate allows
 * standard output. With no gate, standard levels therefore log and debug does not. Null messages
 * print as "null".
 */
package jp.jalvevik.sdk.util;

import android.util.Log;

public final class Logger {
	private static LogCallback callback = null;
	private static LogGate filter = null;
	private static String tag = "";
	
	public static void setTag(String tag) {
		Logger.tag = tag;
	}
	
	public static void setFilter(LogGate filter) {
		Logger.filter = filter;
	}
	
	/**
	 * False when no gate is set, so debug output is off by default.
	 */
	public static boolean isFilterEnabled() {
		if (filter == null) {
			return false;
		}
		return filter.allowsDebug();
	}
	
	private static void noOpHook() {}
	
	private static String safeMessage(String text) {
		if (text == null) {
			return "null";
		}
		return text;
	}
	
	/**
	 * Verbose output follows the debug gate.
	 */
	public static void logVerbose(String message) {
		logVerboseIf(isFilterEnabled(), message);
	}
	
	public static void logDebug(String message) {
		if (isFilterEnabled()) {
			Log.d(tag, safeMessage(message));	
		}
	}
	
	public static void logInfo(String message) {
		if (isActive()) {
			Log.i(tag, safeMessage(message));	
		}
	}
	
	public static void logWarning(String message) {
		if (isActive()) {
			Log.w(tag, safeMessage(message));
		}
	}
	
	public static void logError(String message) {
		if (isActive()) {
			Log.e(tag, safeMessage(message));
		}
	}
	
	public static void logException(String message, Throwable exception) {
		if (isActive()) {
			Log.e(tag, safeMessage(message), exception);
		}
	}
	
	/**
	 * True when no gate is set, the opposite default to isFilterEnabled.
	 */
	private static boolean isActive() {
		return (filter == null) || filter.allowsStandard();
	}
	
	/**
	 * Ignores the gate; the caller's condition alone decides. MultipartWriter passes true only
	 * inside its own isFilterEnabled check.
	 */
	public static void logVerboseIf(boolean condition, String message) {
		if (condition) {
			Log.v(tag, safeMessage(message));	
		}
	}
	
	private static void logDebugIf(boolean condition, String message) {
		if (condition) {
			Log.d(tag, safeMessage(message));	
		}
	}
	
	private static void logInfoIf(boolean condition, String message) {
		if (condition) {
			Log.i(tag, safeMessage(message));	
		}
	}
	
	private static void logWarningIf(boolean condition, String message) {
		if (condition) {
			Log.w(tag, safeMessage(message));
		}
	}
	
	private static void logErrorIf(boolean condition, String message) {
		if (condition) {
			Log.e(tag, safeMessage(message));
		}
	}
	
	private static void logExceptionIf(boolean condition, String message, Throwable exception) {
		if (condition) {
			Log.e(tag, safeMessage(message), exception);
		}
	}
	
	private static void noOp() {}
	
	public interface LogCallback {
		public void onStart();
		public void onStop();
	}
	
	/**
	 * allowsStandard governs info, warning, error and exception; allowsDebug governs debug and
	 * verbose.
	 */
	public interface LogGate {
		public boolean allowsStandard();
		public boolean allowsDebug();
	}
}
