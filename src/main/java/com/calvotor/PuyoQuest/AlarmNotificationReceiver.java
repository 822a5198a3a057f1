package com.calvotor.PuyoQuest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local notifications scheduled by LocalNotificationManager: the alarm for fireId brings this
 * receiver the text, which it shows as a notification and passes to native code.
 */
public class AlarmNotificationReceiver extends BroadcastReceiver {
	private static final String EXTRA_TEXT = "text";
	private static final String EXTRA_FIRE_ID = "fireId";

	/**
	 * One alarm per fireId; scheduling the same fireId again replaces it.
	 * @param at wall-clock time in milliseconds since the epoch
	 */
	static void scheduleAlarm(Context context, long at, String text, int fireId) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmNotificationReceiver.class)
				.putExtra(EXTRA_TEXT, text)
				.putExtra(EXTRA_FIRE_ID, fireId);
		alarmManager.set(AlarmManager.RTC_WAKEUP, at,
				PendingIntent.getBroadcast(context, fireId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	static void cancelAlarm(Context context, int fireId) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, fireId,
				new Intent(context, AlarmNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra(EXTRA_TEXT);
		int fireId = intent.getIntExtra(EXTRA_FIRE_ID, 0);
		LocalNotificationService.showNotification(context, fireId, text, System.currentTimeMillis());
		new PushReceiverToNative().OnLocalNotification(text, fireId);
	}
}
