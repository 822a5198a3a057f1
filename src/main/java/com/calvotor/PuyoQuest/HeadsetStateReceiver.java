/*
 * Records the latest wired-headset broadcast: onReceive copies the plug state, microphone flag and
 * device name from the intent's extras into fields that the private getters return.
 */
package com.calvotor.PuyoQuest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetStateReceiver extends BroadcastReceiver {
	boolean plugged = false;
	private boolean microphone = false;
	private String deviceName = null;

	private boolean isPlugged() {
		return plugged;
	}

	private boolean hasMicrophone() {
		return microphone;
	}

	private String getDeviceName() {
		return deviceName;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			// Missing extras default to 0, so an intent without them reads as unplugged with no
			// microphone.
			int state = intent.getIntExtra("state", 0);
			int mic = intent.getIntExtra("microphone", 0);
			String name = intent.getStringExtra("name");
			// Any positive state counts as plugged, but only a microphone value of exactly 1
			// counts as having one.
			plugged = state > 0;
			microphone = mic == 1;
			deviceName = name;
			new StringBuilder("onReceive(プラグ状態:").append(state)
					.append(", マイク：").append(mic)
					.append(", タイプ：").append(name);
		}
	}

	private static final String TAG = "HeadsetStateReceiver";
}
