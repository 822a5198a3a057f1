/*
 * Stand-in for Firebase's FirebaseInstanceId, which can't be had here. It issues the app's FCM
 * token itself, through the InstanceID stand-in; while the device has no network none comes and
 * getToken answers null, as the real one does before its token arrives. Issuing a token tells the
 * app's FirebaseInstanceIdService (com.google.firebase.INSTANCE_ID_EVENT), as a token refresh.
 */
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class FirebaseInstanceId {
    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = AppGlobals.getInitialApplication();
        try {
            String issued = InstanceID.getInstance(context).getToken(context.getPackageName(), "FCM", null);
            if (!issued.equals(token)) {
                token = issued;
                context.startService(new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName()));
            }
            return token;
        } catch (IOException e) {
            return null;
        }
    }
}
