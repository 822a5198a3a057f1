/*
 * Handles incoming GCM push messages. It reads the "launch", "mid", "alert" and "badge" values
 * from the data bundle and shows a local notification through LocalNotificationService. It then
 * hands the alert text and launch action to PushReceiverToNative. handlePushBundle follows the
 * same path with a caller-supplied Context.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;

// GcmListenerServiceを継承したクラスで実装する。
public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
	/**
	 * Both paths pass this ID, so every push notification here is shown under ID 2.
	 */
	static final int NOTIFICATION_ID = 2;
	
	/**
	 * メッセージ
	 * 
	 * @param from
	 * @param data
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		Iterator<String> i = data.keySet().iterator();
		while (i.hasNext()) { 
			try{
				String key = i.next(); 
				new StringBuilder().append(key) .append(" = ").append(data.getString(key)); 
			}catch( Exception e ){
				e.getMessage();
			}
		} 

		// "launch" goes to both the notification and the native receiver, while "mid" is attached
		// only to the notification.
		String 	action 	= data.getString("launch");
		String 	data_str= data.getString("mid");
		
		String 	message = "";
		message = data.getString( "alert" );
		// A missing or non-numeric "badge" shows the notification with no badge.
		int 	badge	= 0;
		try {
			badge = Integer.parseInt( data.getString("badge") );
		} catch( NumberFormatException e ) {
		}

		// The notification is shown before the native callback runs.
		showLocalNotification( 
				this, 
				message,
				badge,
				action,
				data_str);
		new PushReceiverToNative().OnPushNotification( message, action );
	}

	
	/**
	 * 削除メッセージ
	 */
	@Override
	public void onDeletedMessages() {
	}

	/**
	 * 送信メッセージ
	 * @param msgId
	 */
	@Override
	public void onMessageSent(String msgId) {
	}

	/**
	 * 送信エラー
	 * @param msgId
	 * @param error
	 */
	@Override
	public void onSendError(String msgId,String error) {
		new StringBuilder().append("onSendError:").append(msgId).append(",") .append(error);
	}	
	

	
	private static void handlePushBundle( Context context, Bundle data ){
		Iterator<String> i = data.keySet().iterator();
		while (i.hasNext()) { 
			try{
				String key = i.next(); 
				new StringBuilder().append(key) .append(" = ").append(data.getString(key)); 
			}catch( Exception e ){
				e.getMessage();
			}
		} 
		
		String 	action 	= data.getString("launch");
		String 	data_str= data.getString("mid");
		String 	message = "";
		message = data.getString( "alert" );
		// Unlike onMessageReceived, a missing or non-numeric "badge" throws NumberFormatException
		// out of this method, so no notification is shown and the native callback is not reached.
		int		badge 	= Integer.parseInt( data.getString("badge") );
		
		showLocalNotification( 
					context, 
					message, 
					badge, 
					action,
					data_str );
		new PushReceiverToNative().OnPushNotification( message, action );
	}
	
	/**
     * ローカル通知を表示します。
     * @param	context		コンテキスト
     * @param	messege		通知メッセージ
     * @param	badge		バッジ数
     * @param	action		起動アクション
     * @param	data		通知に付加するデータ
     */
    private static void showLocalNotification( 
												Context context,
												String messege, 
												int badge, 
												String action,
												String data )
	{
		// The current time is passed as the notification's timestamp.
		LocalNotificationService.showNotificationFull( context, NOTIFICATION_ID, messege, System.currentTimeMillis(), badge, action, data );
	}	
}
