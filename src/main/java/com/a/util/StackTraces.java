/*
 * Turns an exception's printed stack trace, causes included, into a String by printing it through
 * a PrintWriter onto a StringWriter.
 */
package com.a.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraces {
	public static final String stackTraceToString(Exception e) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		printWriter.flush();
		String ret = stringWriter.toString();
		printWriter.close();
		return ret;
	}

	private static void _ADS__CODE_obfuscationPlan() {
	}

	private static void noOp() {
	}
}
