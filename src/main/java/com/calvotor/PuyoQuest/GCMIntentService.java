/*
 * Handles each push intent that GcmBroadcastReceiver forwards while it holds a wake lock. It asks
 * Google Cloud Messaging for the message type and matches send-error, deleted and ordinary
 * messages. Whatever the type, it then releases that wake lock.
 */
package com.calvotor.PuyoQuest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    private static final String LOG_TAG = "Pnote";

    public GCMIntentService() {
        // IntentService uses this shared name for its worker thread.
        super(PushNotificationanager.SERVICE_NAME);
        String xlog = "GCMIntentService:" + PushNotificationanager.SERVICE_NAME;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Bundle xb = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // message typeの取得
        String messageType = gcm.getMessageType(intent);

         // An intent with no extras skips type matching but still reaches the wake-lock release
         // below.
         if (!xb.isEmpty()) {
             if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
             	String xlog = "messageType: " + messageType + ",body:" + xb.toString();
             } 
             else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
             	String xlog = "messageType: " + messageType + ",body:" + xb.toString();
             } 
             else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
             	String xlog = "messageType: " + messageType + ",body:" + xb.toString();
            }
        }

        // This must run for every intent, because it releases the wake lock that
        // startWakefulService took in the receiver. Without it the device would stay awake.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private native void callback_onRegistered(String deviceToken);
    private native void callback_onUnregistered(String registrationId);
    private native void callback_onError(String str);

    /**
     * Static, so a single flag is shared by the whole process.
     */
    static void SetPause(boolean p) {
    	paused = p;
    }

    private static boolean isPaused() {

    	return paused;
    }

    static boolean paused = false;

}
