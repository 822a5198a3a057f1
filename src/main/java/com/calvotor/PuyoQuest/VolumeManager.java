/*
 * Keeps one shared volume helper for the music audio stream. initialize looks up the AudioManager,
 * reads the stream's maximum volume and creates the headset receiver; the other members read or
 * change that state. The helpers that call audioManager do not check it, so they need initialize
 * to have run first. The receiver register and unregister methods do nothing before initialize,
 * and the receiverRegistered flag keeps repeated calls from registering or unregistering twice.
 * Every volume change goes through setVolume, which clamps the request to the range 0 to
 * maxVolume.
 */
package com.calvotor.PuyoQuest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class VolumeManager
{
	public static final String TAG = "VolumeManager";
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach this
	 * object.
	 */
	private static VolumeManager INSTANCE = new VolumeManager();

	boolean initialized = false;
	AudioManager audioManager = null;
	/**
	 * Upper bound used by setVolume; stays 0 until initialize reads the stream maximum.
	 */
	private int maxVolume;
	HeadsetStateReceiver headsetReceiver = null;
	boolean receiverRegistered = false;
	boolean paused;

	public static VolumeManager getInstance()
	{
		return INSTANCE;
	}

	private VolumeManager()
	{
		this.maxVolume = 0;
		this.paused = false;
		initialized = false;
	}

	public final void initialize(Context context)
	{
		this.audioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Reusing an existing receiver across repeated initialize calls keeps the registered
		// instance the same one that unregisterHeadsetReceiver later passes.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetStateReceiver();
		}
		this.initialized = true;
		new StringBuilder("サウンドモード ： ").append(audioManager.getRingerMode());
		new StringBuilder("ボリューム : ").append(getStreamVolume());
	}

	private void registerHeadsetReceiver(Context context)
	{
		if (!this.initialized)
			return;
		if (!this.receiverRegistered)
		{
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

			context.registerReceiver(this.headsetReceiver, filter);
		}
		// Set even when a receiver was already registered, so a second call does not register the
		// same receiver again.
		this.receiverRegistered = true;
	}

	private boolean isInitialized()
	{
		return this.initialized;
	}

	private void unregisterHeadsetReceiver(Context context)
	{
		if (!this.initialized)
			return;
		if (this.receiverRegistered) {
			context.unregisterReceiver(this.headsetReceiver);
		}
		this.receiverRegistered = false;
	}

	private boolean isRingerNotNormal()
	{
		return this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	private boolean isHeadsetConnected()
	{
		if (this.headsetReceiver == null) {
			return false;
		}

		// Headset state comes from the receiver; it is false when no receiver exists yet.
		return this.headsetReceiver.plugged;
	}

	private boolean isBluetoothOn()
	{
		return this.audioManager.isBluetoothA2dpOn();
	}

	private boolean isAudioRouted()
	{
		// True in silent or vibrate mode.
		boolean isRingerNotNormal = this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
		boolean isHeadsetConnected = this.headsetReceiver == null ? false : this.headsetReceiver.plugged;
		boolean isBluetoothOn = this.audioManager.isBluetoothA2dpOn();
		// Sound counts as audible when the ringer is normal, a headset is plugged in or Bluetooth
		// A2DP is on; for example, silent mode with no headset and no Bluetooth gives false.
		return (!isRingerNotNormal) || (isHeadsetConnected) || (isBluetoothOn);
	}

	private void setVolume(int requestedVolume)
	{
		new StringBuilder("setVolume(").append(requestedVolume).append(")チェック前");
		int vol = requestedVolume;

		// Clamps the request, e.g. with maxVolume 15 a request of 16 becomes 15 and a request of
		// -1 becomes 0.
		if (vol < 0)
			vol = 0;
		if (vol > this.maxVolume)
			vol = this.maxVolume;
		new StringBuilder("setVolume(").append(vol).append(")チェック後");

		// The system volume panel appears on each change.
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
	}

	private int getStreamVolume()
	{
		return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void increaseVolume()
	{
		// At maximum volume, 15 + 1 is clamped back to 15, so the level stays the same but the
		// volume panel is still shown.
		setVolume(getStreamVolume() + 1);
	}

	private void decreaseVolume()
	{
		setVolume(getStreamVolume() - 1);
	}

	private boolean isPaused()
	{
		return this.paused;
	}
}
