package com.veltanex.logger;

import android.util.Log;

public final class SugarDebugLogger {
    private static final String TAG = "VeltaNex";

    private SugarDebugLogger() {
    }

    public static void d(String message) {
        // A null message is logged as the text "null".
        Log.d(TAG, String.valueOf(message));
    }
}
