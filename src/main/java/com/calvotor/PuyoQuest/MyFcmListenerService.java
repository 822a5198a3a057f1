/*
 * Receives Firebase Cloud Messaging data messages, shows each one as a notification, then passes
 * its alert and launch values to PushReceiverToNative. The message fields "launch", "mid", "alert"
 * and "badge" map straight onto showNotificationFull. Every push uses notification id 2, so a
 * newer push replaces an older one still showing.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFcmListenerService";

    /**
     * One fixed id shared by every push notification.
     */
    static final int NOTIFICATION_ID = 2;

    /**
     * Uses the current time as the notification timestamp.
     */
    private static void showNotification(Context context, String msg, int badge, String launch, String mid) {
        long when = System.currentTimeMillis();
        LocalNotificationService.showNotificationFull(context, NOTIFICATION_ID, msg, when, badge, launch, mid);
    }

    /**
     * Same steps as onMessageReceived, for a data map passed in directly.
     */
    private static void showPushNotification(Context context, Map<String, String> data) {
        String launch = data.get("launch");
        String mid = data.get("mid");
        String alert = data.get("alert");
        String badgeValue = data.get("badge");
        int badge = Integer.parseInt(badgeValue);

        long when = System.currentTimeMillis();
        LocalNotificationService.showNotificationFull(context, NOTIFICATION_ID, alert, when, badge, launch, mid);

        // - 未処理のPush通知を格納
        PushReceiverToNative p = new PushReceiverToNative();
        p.OnPushNotification(alert, launch);
    }

    @Override
    public void onDeletedMessages() {
    }

    /**
     * Called when message is received.
     * pushメッセージが来た時に呼ばれる
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // メッセージを取得
        Map<String, String> data = remoteMessage.getData();
        // An absent key gives null, and showNotificationFull adds no extra for a null launch, mid
        // or alert.
        String launch = data.get("launch");
        String mid = data.get("mid");
        String alert = data.get("alert");
        String badgeValue = data.get("badge");
        // A missing or non-numeric "badge" shows the notification with no badge.
        int badge = 0;
        try {
            badge = Integer.parseInt(badgeValue);
        } catch (NumberFormatException e) {
        }

        // - Push通知を表示
        long when = System.currentTimeMillis();
        LocalNotificationService.showNotificationFull(this, NOTIFICATION_ID, alert, when, badge, launch, mid);

        // - 未処理のPush通知を格納
        PushReceiverToNative p = new PushReceiverToNative();
        // Native code is told of the push after the notification is posted.
        p.OnPushNotification(alert, launch);
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, Exception e) {
    }
}
