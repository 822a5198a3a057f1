/*
 * Stand-in for the PP SDK's uploader, which sends the user's data (segments and app value) to the
 * PP server that can't be had here. It keeps, in order, what it would have sent.
 */
package jp.evvetro.android.obfuscated.upload;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.storage.FeatureChecker;
import jp.evvetro.android.obfuscated.storage.UserDataStore;

public final class DataUploader {
    private static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Context context;

    public DataUploader(Context context) {
        this.context = context;
    }

    public void upload() throws IOException {
        HashMap<String, String> data = UserDataStore.getHash(context);
        data.put("app_value", String.valueOf(FeatureChecker.getAppValue(context)));
        SENT.add(data);
    }

    /** The uploads so far, oldest first. */
    public static List<Map<String, String>> sent() {
        return new ArrayList<Map<String, String>>(SENT);
    }
}
