/*
 * Reads the confirmed-conversion flag from pp_ad_manager.cfg, the file that also holds the latest
 * conversion token; false until something sets it.
 */
package jp.evvetro.android.obfuscated.conversion;

import android.content.Context;

/**
 * Whether this install's conversion has been confirmed.
 */
public final class ConversionGuard {
    public static boolean isConversionSent(Context context) {
        return context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE)
                .getBoolean("pp_is_sent_conversion_correct", false);
    }
}
