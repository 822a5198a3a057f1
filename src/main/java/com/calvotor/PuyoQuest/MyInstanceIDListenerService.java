/*
 * Keeps the latest Firebase instance token in a static field, set when the token refreshes;
 * getRefreshedToken returns null until then.
 */
package com.calvotor.PuyoQuest;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String PREFS_NAME = "pnote";
    static private String token;

    public static String getRefreshedToken() {
        return token;
    }

    @Override
    public void onTokenRefresh() {
        // 新しいトークンが生成された時
        token = FirebaseInstanceId.getInstance().getToken();
    }
}
