/*
 * Receives push broadcasts, hands each to GCMIntentService under a wake lock, and shows a local
 * notification built from the message extras. A content-available extra produces a silent notice
 * stamped with the receive time. Otherwise the alert text and the badge count are shown. Both
 * cases go through LocalNotificationService with one fixed key and also pass the launch and mid
 * extras.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateFormat;

import java.util.Calendar;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "Pnote Receiver";

    private static void generateNotification(Context context, String message, int pushRetentionStatus, String movie, String vstatus) {
    	// Stamps the notification with the current time and always passes push_notification_key as
    	// its key.
    	long when = System.currentTimeMillis();
    	
    	LocalNotificationService.showNotificationFull(context,push_notification_key,message,when,pushRetentionStatus,movie,vstatus);
    }

    protected void analyzeIntent(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        for (String key : extras.keySet()) {
            try {
                String value = extras.getString(key);
                String perlog = key + " = " + value;
            } catch(Exception e){
                e.getMessage();
            }
        }

        // Passed through unchanged; each is null when the push lacks it.
        String movie = extras.getString("launch");
        String vxstatus = extras.getString("mid");
        String contentAvailable = extras.getString("content-available");

        // Only the key's presence matters: any value, even an empty one, chooses the silent
        // branch.
        if (contentAvailable != null){
            // silent push: the notification text carries the receive time
            String silentiAlert = "Receive Silent Noti at " + DateFormat.format("yyyy/MM/dd,  E, kk:mm:ss", Calendar.getInstance());
            int badge = 0;
            generateNotification(context, silentiAlert, badge, movie, vxstatus);
        } else {
            String alertMessage = extras.getString("alert");
            // A missing or non-numeric "badge" extra shows the notification with no badge.
            int badge = 0;
            try {
                // For example "3" gives 3. "x" or an absent key makes parseInt throw, which is
                // caught, leaving 0.
                badge = Integer.parseInt(extras.getString("badge"));
            } catch (NumberFormatException e) {
            }
            generateNotification(context, alertMessage, badge, movie, vxstatus);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // setComponent changes this same intent, so analyzeIntent below reads the extras of the
        // intent now aimed at the service.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);

        /** Analyze for Notification **/
        analyzeIntent(context, intent);
    }

    /**
     * Fixed key shared by every push notification shown here.
     */
    static final int push_notification_key = 0x2;

}
