/*
 * Handles a start command by reading the notification_url, notification_receiver,
 * notification_title and notification_message extras on a TaskRunner task. It opens the URL in a
 * viewing activity when one is given, then posts a notification with the receiver id turned into
 * text. The service cannot be bound, and it calls stopSelf right after handing the task to
 * TaskRunner.
 */
package jp.evvetro.android.notification;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.util.ErrorLogger;
import jp.evvetro.android.obfuscated.report.NotificationPoster;
import jp.evvetro.android.tasks.TaskRunner;

public final class PPNotificationService extends Service {

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  final void transitionUriIntent(String aUrlString) {
    try {
      Intent nIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrlString));
      // A service has no activity task of its own, so starting an activity from it requires
      // FLAG_ACTIVITY_NEW_TASK.
      nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(nIntent);
    } catch (ActivityNotFoundException e) {
      final String msg = "Cannot start activity with url:" + aUrlString;
      ErrorLogger.logError();
    }
  }

  @Override
  public final int onStartCommand(final Intent intent, int flags, int startId) {
    if (intent == null) {
      return -1;
    }
    TaskRunner.getInstance().execute(new Runnable() {
      @Override
      public void run() {

        String n_url = intent.getStringExtra("notification_url");
        // A missing receiver id defaults to -1 and reaches postNotification as the string "-1".
        long n_receiver = intent.getLongExtra("notification_receiver", -1L);
        String n_title = intent.getStringExtra("notification_title");
        String n_msg = intent.getStringExtra("notification_message");

        if (!TextUtils.isEmpty(n_url)) {
          transitionUriIntent(n_url);
        }
        NotificationPoster
            .postNotification(getApplicationContext(), String.valueOf(n_receiver), n_title, n_msg);

      }
    });
    stopSelf();
    return START_STICKY_COMPATIBILITY;
  }

}
