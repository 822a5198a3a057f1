/*
 * Reads and writes one string per key in a preferences file the caller names, committing each
 * write before returning.
 */
package jp.evvetro.android.obfuscated.storage;

import android.content.Context;

/**
 * One value per key in the named preferences.
 */
public final class UserSegmentStore {
    private UserSegmentStore() {
    }

    public static String getValue(Context context, String preferences, String key) {
        // null when the key has no value.
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setValue(Context context, String preferences, String key, String value) {
        context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
