/*
 * Writes messages to Android's Log at one of five levels, under tags that all start with "smap",
 * and only while NativeActivitySmap.isModeEnabled() returns true. Each level has a plain overload
 * and a varargs overload that formats the message first.
 */
package com.calvotor.PuyoQuest;

import android.util.Log;

public final class SmapLog {
	private static final String EMPTY = "";

	static final String DISPLAY_MESSAGE_ACTION =
			"jp.co.sega.smapquest.DISPLAY_MESSAGE";

	static final String TAG_SMAP = "smap";
	/**
	 * Subsystem tags extend TAG_SMAP; for example TAG_GCM is "smap GCM".
	 */
	static final String TAG_GCM = TAG_SMAP + " GCM";
	static final String TAG_NOAH = TAG_SMAP + " noah";
	static final String TAG_NOAH_VIDEO = TAG_SMAP + " noah_video";

	static final class LogLevel {
		public static final int LEVEL_VERBOSE = 1;
		public static final int LEVEL_DEBUG = 2;
		public static final int LEVEL_INFO = 3;
		public static final int LEVEL_WARN = 4;
		public static final int LEVEL_ERROR = 5;
		private static final int[] LEVELS = new int[] {
			LEVEL_VERBOSE,
			LEVEL_DEBUG,
			LEVEL_INFO,
			LEVEL_WARN,
			LEVEL_ERROR,
		};
		public static int[] copyLevels() {
			// A clone is returned so callers cannot change the shared LEVELS array.
			return LEVELS.clone();
		}
	};

	private static String format(final String format, Object... args) {
		try {
			// A null format is treated as empty. If formatting throws, for example "%d" given a
			// string, the exception is swallowed and the fallback below is used.
			return String.format(format != null ? format: EMPTY, args);
		} catch (RuntimeException e) {
		}
		return String.format(EMPTY, format);
	}

	private static void log(int level, final String tag, final String message) {
		// The mode check comes first, so disabled logging skips the switch entirely.
		if (!NativeActivitySmap.isModeEnabled()) {
			return;
		}
		// A level outside 1 to 5 matches no case and logs nothing.
		switch (level) {
		case LogLevel.LEVEL_VERBOSE:
			Log.v(tag, message);
			break;
		case LogLevel.LEVEL_DEBUG:
			Log.d(tag, message);
			break;
		case LogLevel.LEVEL_INFO:
			Log.i(tag, message);
			break;
		case LogLevel.LEVEL_WARN:
			Log.w(tag, message);
			break;
		case LogLevel.LEVEL_ERROR:
			Log.e(tag, message);
			break;
		}
	}

	private static void verbose(final String tag, final String message) {
		log(LogLevel.LEVEL_VERBOSE, tag, message);
	}

	/**
	 * The varargs overloads format before log checks the mode, so the formatting cost is paid even
	 * when logging is off.
	 */
	private static void verbose(
			final String tag, final String message, Object... args) {
		log(LogLevel.LEVEL_VERBOSE, tag, format(message, args));
	}

	private static void debug(final String tag, final String message) {
		log(LogLevel.LEVEL_DEBUG, tag, message);
	}

	private static void debug(
			final String tag, final String message, Object... args) {
		log(LogLevel.LEVEL_DEBUG, tag, format(message, args));
	}

	private static void info(final String tag, final String message) {
		log(LogLevel.LEVEL_INFO, tag, message);
	}

	private static void info(
			final String tag, final String message, Object... args) {
		log(LogLevel.LEVEL_INFO, tag, format(message, args));
	}

	private static void warn(final String tag, final String message) {
		log(LogLevel.LEVEL_WARN, tag, message);
	}

	private static void warn(
			final String tag, final String message, Object... args) {
		log(LogLevel.LEVEL_WARN, tag, format(message, args));
	}

	private static void error(final String tag, final String message) {
		log(LogLevel.LEVEL_ERROR, tag, message);
	}

	private static void error(
			final String tag, final String message, Object... args) {
		log(LogLevel.LEVEL_ERROR, tag, format(message, args));
	}
}
