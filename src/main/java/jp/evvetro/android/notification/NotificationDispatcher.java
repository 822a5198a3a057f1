/*
 * Turns a payload into a posted notification. The notice id is parsed to a long. A notification
 * channel is made on Android 8 and later. A PendingIntent for PPNotificationService carries the
 * payload as extras. Both icons come from the SDK settings store, and the id, cut to int, is also
 * the PendingIntent's request code.
 */
package jp.evvetro.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import jp.evvetro.android.obfuscated.storage.FeatureChecker;

/**
 * Posts a PP push notification; its tap runs PPNotificationService with the notice's URL, id,
 * title and message. The notice id is also the notification's id.
 */
public final class NotificationDispatcher {
    static final String CHANNEL_ID = "pp_notification";

    private NotificationDispatcher() {
    }

    public static void dispatch(Context context, NotificationPayload payload) {
        long noticeId;
        try {
            // A null or non-numeric id throws NumberFormatException here and falls back to -1, so
            // all such notices share one notification id.
            noticeId = Long.parseLong(payload.getNoticeId());
        } catch (NumberFormatException e) {
            noticeId = -1L;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup makes the channel only once; older versions have no channels and skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = new Intent(context, PPNotificationService.class)
                .putExtra("notification_url", payload.getUrl())
                .putExtra("notification_receiver", noticeId)
                .putExtra("notification_title", payload.getTitle())
                .putExtra("notification_message", payload.getMessage());
        // The cast keeps the low 32 bits: 5 stays 5, but 4294967301 also becomes 5.
        int id = (int) noticeId;
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
        // swaps in these extras.
        PendingIntent pending = PendingIntent.getService(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(FeatureChecker.getNotificationSmallIcon(context))
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getMessage())
                .setContentIntent(pending)
                .setAutoCancel(true);
        int largeIcon = FeatureChecker.getNotificationLargeIcon(context);
        // 0 means no large icon was set, so nothing is decoded.
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        manager.notify(id, builder.build());
    }
}
