package jp.evvetro.android.obfuscated.core;

import android.content.Context;

/**
 * Whether the SDK shows its notifications.
 */
public final class NotificationSettings {
    private NotificationSettings() {
    }

    /**
     * On until the app turns it off.
     */
    public static boolean isActive(Context context) {
        // The default true keeps notifications on until setIsActive(false) is written.
        return context.getSharedPreferences("pp_notification", Context.MODE_PRIVATE).getBoolean("is_active", true);
    }

    public static void setIsActive(Context context, boolean isOn) {
        context.getSharedPreferences("pp_notification", Context.MODE_PRIVATE).edit().putBoolean("is_active", isOn).commit();
    }
}
