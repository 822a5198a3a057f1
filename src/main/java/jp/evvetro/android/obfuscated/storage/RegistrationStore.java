package jp.evvetro.android.obfuscated.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The identifiers the SDK keeps for this install.
 */
public final class RegistrationStore {
    private RegistrationStore() {
    }

    /**
     * The install's user id, made the first time it is asked for.
     */
    public static synchronized String getPPUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pp_registration", Context.MODE_PRIVATE);
        String uuid = preferences.getString("ppuuid", null);
        // Synchronized, so two first calls cannot each store a different id; commit saves it
        // before it is returned.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("ppuuid", uuid).commit();
        }
        return uuid;
    }
}
