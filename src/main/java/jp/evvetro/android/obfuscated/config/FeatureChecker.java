package jp.evvetro.android.obfuscated.config;

import android.content.Context;

import jp.evvetro.android.obfuscated.core.NotificationSettings;

/**
 * Whether the SDK's notifications are on (PPSettingsManager.setIsActiveNotification; on by default).
 */
public final class FeatureChecker {
    private FeatureChecker() {
    }

    public static boolean isEnabled(Context context) {
        // Reads the setting NotificationSettings keeps, so it is true until turned off.
        return NotificationSettings.isActive(context);
    }
}
