/*
 * A broadcast receiver that sorts the active network into WIFI, MOBILE, NONE or ERROR and tells
 * its listener only when the connected state flips. Static helpers read the active NetworkInfo
 * through CommonUtils, turning any exception into null plus a debug log. CONNECTIVITY_FILTER
 * matches the system connectivity action. Because connected starts false, the first broadcast
 * notifies only if a network is up.
 */
package com.veltanex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sdk.util.CommonUtils;
import com.veltanex.logger.SugarDebugLogger;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public enum NetworkType { NONE, WIFI, MOBILE, ERROR}

    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(
        ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Last connected state seen by onReceive, compared on each broadcast.
     */
    private boolean connected;

    /**
     * Returns null both when there is no active network and when the lookup throws, so every
     * caller null-checks.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo;
        try {
            networkInfo = CommonUtils.getActiveNetworkInfo(context);
        } catch (Exception e) {
            networkInfo = null;
            SugarDebugLogger.d(e.getMessage());
        }

        return networkInfo;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public void setListener(NetworkChangeReceiver.NetworkListener listener) {
        this.listener = listener;
    }

    public NetworkChangeReceiver.NetworkListener listener;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkChangeReceiver.NetworkType netType = NetworkChangeReceiver.NetworkType.NONE;
        boolean isConnected = true;
        boolean doNotify = true;

        try {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);

            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                netType = NetworkChangeReceiver.NetworkType.WIFI;
            } else if(networkInfo != null && networkInfo.isConnected()) {
                netType = NetworkChangeReceiver.NetworkType.MOBILE;
            } else {
                isConnected = false;
            }
        } catch (Exception e) {
            // ERROR counts as disconnected, so going from connected to a failing lookup notifies
            // ERROR once.
            isConnected = false;
            netType = NetworkChangeReceiver.NetworkType.ERROR;
        }

        // Only notify when the connected state actually changes
        if (connected == isConnected) {
            // A switch from WIFI to MOBILE keeps isConnected true, so it ends here and the
            // listener hears nothing.
            doNotify = false;
        } else {
            connected = isConnected;
        }

        // The connected flag was already updated above, so with no listener set, that change is
        // absorbed silently.
        if (doNotify && listener != null) {
            listener.onNetworkChanged(netType);
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkChangeReceiver.NetworkType networkType);
    }
}
