package jp.evvetro.android.obfuscated.config;

import android.content.Context;

/**
 * Whether the SDK's notifications are on (PPSettingsManager.setIsActiveNotification; on by default).
 */
public final class FeatureChecker {
    private FeatureChecker() {
    }

    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("pp_notification", Context.MODE_PRIVATE).getBoolean("is_active", true);
    }
}
