/*
 * Stand-in for Google Play services' GcmListenerService, which can't be had here: the service that
 * GCM 3 starts with each com.google.android.c2dm.intent.RECEIVE intent. It hands the message to the
 * subclass by its type (message, deleted, sent, send error), the sender and the data being the
 * intent's extras, then stops.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String type = intent == null ? null : GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
                Bundle data = new Bundle(intent.getExtras());
                String from = data.getString("from");
                data.remove("from");
                data.remove("message_type");
                onMessageReceived(from, data);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(type)) {
                onDeletedMessages();
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_EVENT.equals(type)) {
                onMessageSent(intent.getStringExtra("google.message_id"));
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(type)) {
                onSendError(intent.getStringExtra("google.message_id"), intent.getStringExtra("error"));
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
