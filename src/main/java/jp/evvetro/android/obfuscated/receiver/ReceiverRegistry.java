/*
 * Persists the app's extra GCM receivers in the pp_gcm_receivers preferences as sender id to class
 * name, and turns them back into classes on read. register and unregister each batch their changes
 * into one commit; getReceiverMap loads each class by its stored name.
 */
package jp.evvetro.android.obfuscated.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's receivers for its other GCM senders (PPSDKManager.registerSenderIdOfGCM), by sender id.
 */
public final class ReceiverRegistry {
    private ReceiverRegistry() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("pp_gcm_receivers", Context.MODE_PRIVATE);
    }

    public static void register(Context context, Map<String, Class<? extends BroadcastReceiver>> receivers) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (Map.Entry<String, Class<? extends BroadcastReceiver>> entry : receivers.entrySet()) {
            // Only the class name is stored; registering a sender id again overwrites its earlier
            // receiver.
            editor.putString(entry.getKey(), entry.getValue().getName());
        }
        editor.commit();
    }

    public static void unregister(Context context, List<String> senderIds) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String senderId : senderIds) {
            // Removing an id that was never registered changes nothing.
            editor.remove(senderId);
        }
        editor.commit();
    }

    /**
     * Receivers whose class is no longer in the app are left out.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Class<? extends BroadcastReceiver>> getReceiverMap(Context context) {
        HashMap<String, Class<? extends BroadcastReceiver>> map = new HashMap<String, Class<? extends BroadcastReceiver>>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            try {
                // Each stored value is turned into a name with String.valueOf and loaded with
                // Class.forName; an empty store gives an empty map.
                map.put(entry.getKey(), (Class<? extends BroadcastReceiver>) Class.forName(String.valueOf(entry.getValue())));
            } catch (ClassNotFoundException e) {
                // dropped
            }
        }
        return map;
    }
}
