/*
 * Stand-in for Google Play services' InstanceID, which can't be had here. It issues the app's
 * registration tokens itself: one per sender and scope, kept in the app's preferences until the
 * app is reinstalled. Like the real one it needs the network to get a new token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token for the sender and scope; throws SERVICE_NOT_AVAILABLE when a new one is needed and there is no network. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":" + scope + "-" + authorizedEntity;
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
