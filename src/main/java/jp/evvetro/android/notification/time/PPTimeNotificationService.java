/*
 * Shows a time notification for a GCM message that PPTimeNotificationReceiver forwards here, after
 * that receiver takes a wake lock keyed by this class. onHandleIntent hands the work to
 * TaskRunner's serial executor. The extras must be non-empty, hold all four notice keys and come
 * from a GCM data message. Only then is a NotificationPayload built and passed to
 * NotificationDispatcher. The wake lock is released at the end of the task whatever the outcome.
 */
package jp.evvetro.android.notification.time;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.evvetro.android.notification.NotificationDispatcher;
import jp.evvetro.android.notification.NotificationPayload;
import jp.evvetro.android.obfuscated.util.ErrorLogger;
import jp.evvetro.android.obfuscated.util.ServiceHelper;
import jp.evvetro.android.tasks.TaskRunner;

public final class PPTimeNotificationService extends IntentService {

    public PPTimeNotificationService() {
        // IntentService uses this name for its worker thread.
        super(PPTimeNotificationService.class.getName());
    }

    /**
     * check whether the bundle contains the parameters of time notification.
     * @return need pp2_asns_notice_id,title,message and url.
     */
    final boolean checkExtra(Bundle extras) {
        // containsKey only checks presence, so a key mapped to null passes here and later leaves a
        // null field in the payload.
        return extras.containsKey("pp2_asns_notice_id")
                && extras.containsKey("title")
                && extras.containsKey("message")
                && extras.containsKey("url");
    }

    /**
     * Create a NotificationPayload instance by the bundle.
     * @param extras Bundle,holds the parameters of time notification.
     * @return the instance of NotificationPayload
     */
    final NotificationPayload createNotification(Bundle extras){
        NotificationPayload aPayload=new NotificationPayload();
        try {
            aPayload.setNoticeId(extras.getString("pp2_asns_notice_id"));
            aPayload.setTitle(extras.getString("title"));
            aPayload.setMessage(extras.getString("message"));
            aPayload.setUrl(extras.getString("url"));

        } catch (Exception e) {
            e.getMessage();
            ErrorLogger.logError();
        }
        // The payload is returned even if a getter or setter throws, keeping whichever fields were
        // set before the failure.
        return aPayload;
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        TaskRunner.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                Bundle extras = intent.getExtras();
                GoogleCloudMessaging gcm = GoogleCloudMessaging
                        .getInstance(getApplicationContext());

                // Get type of GCM message that received.
                String messageType = gcm.getMessageType(intent);
                if (!extras.isEmpty() && checkExtra(extras) && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    NotificationPayload aPayload = createNotification(extras);
                    // Show a notification
                    NotificationDispatcher.dispatch(getApplicationContext(),aPayload);
                }
                ServiceHelper.releaseWakeLock(PPTimeNotificationService.class);
            }
        });
    }

}
