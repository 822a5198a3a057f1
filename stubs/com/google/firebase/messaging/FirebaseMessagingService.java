/*
 * Stand-in for Firebase's FirebaseMessagingService, which can't be had here: the service that FCM
 * starts with com.google.firebase.MESSAGING_EVENT for each message. It hands the message to the
 * subclass by its type (message, deleted, sent, send error), then stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String type = intent == null ? "none" : intent.getStringExtra("message_type");
            if (type == null || type.equals("gcm")) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (type.equals("deleted_messages")) {
                onDeletedMessages();
            } else if (type.equals("send_event")) {
                onMessageSent(intent.getStringExtra("google.message_id"));
            } else if (type.equals("send_error")) {
                onSendError(intent.getStringExtra("google.message_id"), new Exception(intent.getStringExtra("error")));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
