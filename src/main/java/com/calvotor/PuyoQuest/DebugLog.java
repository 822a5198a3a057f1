/*
 * Writes messages to the Android log, the public methods tagging each with the file name and line
 * of the code that called them, found from the current thread's stack. A null message is logged as
 * "no message". logException logs the exception's localized message at error level and then prints
 * its stack trace.
 */
package com.calvotor.PuyoQuest;

import android.util.Log;

public final class DebugLog {
    private static String callerLocation() {
        // Index 4 is taken as the frame of the code that called the public log method, so each log
        // method calls callerLocation itself rather than through another helper.
        final int callerStackDepth = 4; // 呼び出し元のスタックデプス。
        StackTraceElement[] stackTrace = Thread.currentThread()
                .getStackTrace();
        StackTraceElement stackTop = stackTrace[callerStackDepth];
        String fileName = stackTop.getFileName();
        int lineNumber = stackTop.getLineNumber();
        // A tag looks like "Foo.java(42)".
        String stackTopStr = fileName + "(" + lineNumber + ")";
        return stackTopStr;
    }

    // メソッドのネストは1レベルのみとする
    public static void logException(Exception e) {
        logErrorTag(callerLocation(),
                e.getLocalizedMessage());
        e.printStackTrace();
    }

    public static void logDebug(String message) {
        if (message == null) {
            message = "no message";
        }
        Log.d(callerLocation(),
                message);
    }

    private static void logDebugTag(String TAG,
            String message) {
        if (message == null) {
            message = "no message";
        }
        Log.d(TAG,
                message);
    }

    @SuppressWarnings("unused")
    private static void logWarning(String message) {
        if (message == null) {
            message = "no message";
        }
        Log.w(callerLocation(),
                message);
    }

    @SuppressWarnings("unused")
    private static void logWarningTag(String TAG,
            String message) {
        if (message == null) {
            message = "no message";
        }
        Log.w(TAG,
                message);
    }

    private static void logError(String message) {
        logErrorTag(callerLocation(),
                message);
    }

    private static void logErrorTag(String TAG,
            String message) {
        if (message == null) {
            message = "no message";
        }
        Log.e(TAG,
                message);
    }
}
