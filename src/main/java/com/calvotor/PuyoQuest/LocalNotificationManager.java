/*
 * Static wrappers that schedule or cancel an alarm notification through AlarmNotificationReceiver,
 * handing it the application context rather than the activity.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;

public class LocalNotificationManager {

	static void StartNotification(Activity activity, long at, String text, int fireId) {
		AlarmNotificationReceiver.scheduleAlarm(activity.getApplicationContext(), at, text, fireId);
	}
	
	static void CancelNotification(Activity activity, int fireId) {
		AlarmNotificationReceiver.cancelAlarm(activity.getApplicationContext(), fireId);
	}
}
