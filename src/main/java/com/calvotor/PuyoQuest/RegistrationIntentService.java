package com.calvotor.PuyoQuest;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {
	private static final String TAG = "pnote";

	// インテントサービスのコンストラクタ―
	public RegistrationIntentService() {
		super(PushNotificationanager.senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String senderId = PushNotificationanager.senderId;
		// Without a sender id no token is requested and neither callback runs.
		if (senderId == null) return;

		try {
			// InstanceIDの取得
			InstanceID instanceID = InstanceID.getInstance(this);
			// scopeは "GCM" 固定
			String scope = "GCM";
			// トークンを取得
			String token = instanceID.getToken(senderId, scope, null);

			PushNotificationanager.notifyRegistrationId( token );
			
		} catch (Exception e) {
			(new Object[1])[0] = e;
			// Any failure, including a failed token fetch, is reported only as notifyRegistrationException,
			// without the exception.
			PushNotificationanager.notifyRegistrationException();
		}
	}
}
