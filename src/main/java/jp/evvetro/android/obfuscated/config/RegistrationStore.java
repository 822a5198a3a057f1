package jp.evvetro.android.obfuscated.config;

import android.content.Context;

/**
 * The GCM registration id of this install; null when there is none.
 */
public final class RegistrationStore {
    private RegistrationStore() {
    }

    public static String getRegistrationId(Context context) {
        // Same file as the PPUUID, under a different key.
        return context.getSharedPreferences("pp_registration", Context.MODE_PRIVATE).getString("registration_id", null);
    }

    /**
     * Storing null removes the key, so getRegistrationId returns null again.
     */
    public static void saveRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences("pp_registration", Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).commit();
    }
}
