/*
 * Copies every entry of the pp_user_segments preferences into a new map of strings on each call;
 * the map is empty when nothing is stored.
 */
package jp.evvetro.android.obfuscated.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The user segments the app has set, by key.
 */
public final class UserDataStore {
    private UserDataStore() {
    }

    public static HashMap<String, String> getHash(Context context) {
        HashMap<String, String> hash = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).getAll().entrySet()) {
            // String.valueOf turns values that are not strings into text, so an int 3 comes back
            // as "3".
            hash.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return hash;
    }
}
