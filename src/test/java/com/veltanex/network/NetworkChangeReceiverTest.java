/*
 * Checks NetworkChangeReceiver against connectivity broadcasts. Each broadcast sets the shadow
 * manager's active network, sends CONNECTIVITY_ACTION and idles the main looper, so the registered
 * receiver handles it before the next step. The listener must hear only changes in connected
 * state.
 */
package com.veltanex.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * The active network is set before sending because the receiver reads it only at delivery,
     * which happens when the looper idles.
     */
    private void broadcast(NetworkInfo active) {
        shadowOf(connectivity).setActiveNetworkInfo(active);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsEachChangeOfConnectedStateOnce() {
        List<NetworkChangeReceiver.NetworkType> heard = new ArrayList<NetworkChangeReceiver.NetworkType>();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.setListener(heard::add);
        context.registerReceiver(receiver, NetworkChangeReceiver.CONNECTIVITY_FILTER);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        // Trace: null yields nothing, wifi yields WIFI, wifi again yields nothing, and null yields
        // NONE, which gives the expected two-item list.
        broadcast(null);
        broadcast(wifi);
        broadcast(wifi);
        broadcast(null);

        assertEquals(Arrays.asList(NetworkChangeReceiver.NetworkType.WIFI, NetworkChangeReceiver.NetworkType.NONE), heard);
        // isWifiConnected reads the current active network, which is null after the last
        // broadcast.
        assertEquals(false, NetworkChangeReceiver.isWifiConnected(context));
    }
}
