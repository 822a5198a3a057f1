/*
 * Builds and posts a notification that opens NativeActivitySmap when tapped and plays a bundled
 * sound. showNotification is the short form, passing badge -1 and no launch or mid values.
 * showNotificationFull builds the sound URI, makes sure the channel exists on Android 8.0 and
 * later, packs the extras into the launch intent, picks the small icon, and posts under the
 * caller's id.
 */
package com.calvotor.PuyoQuest;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

@SuppressLint("WorldReadableFiles")
public class LocalNotificationService {

    final static String NOTIFICATION_TAG = "smapnf";
    final static String CHANNEL_ID = "channel_id";

    public static void showNotification(Context context, int id, String text, long timeStamp) {
        showNotificationFull(context, id, text, timeStamp, -1, null, null);
    }

    public static void showNotificationFull(Context context, int id, String alert, long timeStamp, int badge,
                                            String launch, String mid) {
        Resources resources = context.getResources();
        Uri defNotificationUri = Uri.parse("android.resource://" +
                resources.getResourcePackageName(R.raw.se_ing00_pafu) + "/" +
                resources.getResourceTypeName(R.raw.se_ing00_pafu) + "/" +
                resources.getResourceEntryName(R.raw.se_ing00_pafu));

        // Android 8.0以降の通知チャンネルを用意
        ensureChannel(context, defNotificationUri);

        // 通知マネージャーを取得
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // LargeIcon 
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        Intent intent = new Intent(context, NativeActivitySmap.class);
        // SINGLE_TOP delivers the intent to an already-top NativeActivitySmap through onNewIntent
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (launch != null) {
            intent.putExtra("launch", launch);
        }
        if (mid != null) {
            intent.putExtra("mid", mid);
        }
        if (alert != null) {
            intent.putExtra("alert", alert);
        }
        // "push" is always "true", marking that the activity was opened from a notification.
        intent.putExtra("push", "true");

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, so the newest extras replace those of earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The old icon is the fallback; on Lollipop and later the ic_notification drawable is
        // looked up by reflection, and the fallback stays if that field is absent.
        int iconId = R.drawable.ic_notification_old;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                iconId = R.drawable.class.getField("ic_notification").getInt(R.drawable.class);
            } catch (Exception e) {
            }
        }

        // alert is both ticker and body, the app name is the title, and posting under an id
        // already showing replaces that notification.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(iconId)
                        .setLargeIcon(largeIcon)
                        .setTicker(alert)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(alert)
                        .setWhen(timeStamp)
                        .setNumber(badge)
                        .setContentIntent(pendingIntent)
                        .setSound(defNotificationUri)
                        .setAutoCancel(true);


        // プッシュを表示
        notificationManager.notify(
                id,
                notificationBuilder.build());
    }

    /**
     * Below Android 8.0 there are no channels, so it returns at once.
     */
    private static void ensureChannel(Context context, Uri soundUri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // 通知チャンネルを登録
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);
        // The channel is created only once; Android keeps an existing channel's sound and
        // importance, so changes to them here affect only new installs.
        if (mChannel == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.channel_id), NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            mChannel.setDescription("");
            mChannel.setSound(soundUri, audioAttributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
