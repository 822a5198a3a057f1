/*
 * Hosts natively created views in an AbsoluteLayout and relays lifecycle, focus, touch and key
 * events to native callbacks. viewCount tracks views added minus views removed, and native code is
 * told of each change. Touches are forwarded only while the count is positive, and the activity
 * finishes itself once removals bring the count to zero or below. DisableNativeCallback silences
 * callbacks until the next onCreate resets the flag. finishRequested keeps pause callbacks from
 * firing during a requested finish.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

@KeepName public class UIActivity extends Activity
{
	
	private static final String LOG_TAG = "SMAP_UI";
	private AbsoluteLayout layout;
	/**
	 * Changed on the calling thread by AddView, RemoveView and the Force methods, and read on the
	 * UI thread by checkFinish and onTouchEvent; there is no synchronization.
	 */
	private int viewCount = 0;
	/**
	 * Set just before finish(), so the onPause and focus loss that finishing causes are not
	 * reported to native code as a pause.
	 */
	private boolean finishRequested = false;
	private boolean nativeCallbackDisabled = false;
	private boolean nativeRegistered = false;

	// NOTE:スクリーンON/OFF/アンロックブロードキャストの受信
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
	    @Override
	    public final void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if      (action.equals(Intent.ACTION_SCREEN_ON))     {}   // スクリーンON
	    	else if (action.equals(Intent.ACTION_SCREEN_OFF))    {}   // スクリーンOFF
	    	else if (action.equals(Intent.ACTION_USER_PRESENT))  resumeNative();   // ロックを解除
	    }
	};
	/**
	 * Any exception counts as not locked, so regaining focus still resumes native code.
	 */
	private boolean isKeyguardLocked()
	{
		try
		{
			KeyguardManager km = (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
			return km.inKeyguardRestrictedInputMode();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void SetRegisterNativeCallback()
	{
		nativeRegistered = true;
	}

	@KeepName public void DisableNativeCallback()
	{
		nativeCallbackDisabled = true;
	}

	/**
	 * Native code receives the count after the change; for example, going from 0 to 1 reports 1.
	 */
	private void incrementViewCount()
	{
		viewCount++;

		new String("UIActivity.ViewCountUp(" + viewCount + ")");

		if (isNativeCallbackEnabled())
		{
			native_callback_onViewCountChanged(viewCount);
		}
	}

	private void decrementViewCount()
	{
		viewCount--;

		new String("UIActivity.ViewCountDown(" + viewCount + ")");

		if (isNativeCallbackEnabled())
		{
			native_callback_onViewCountChanged(viewCount);
		}
	}

	/**
	 * Runs on the UI thread, and the flag is set before finish() so that pause callbacks triggered
	 * by finishing are skipped.
	 */
	public void Finish()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				finishRequested = true;
				finish();
			}
		});
	}

	public void ForceCountUp()
	{
		incrementViewCount();
	}

	/**
	 * For example, a count of 1 drops to 0, and checkFinish then schedules Finish.
	 */
	public void ForceCountDown()
	{
		decrementViewCount();

		checkFinish();
	}

	private void checkFinish()
	{
		new String("UIActivity.CheckFinish(" + viewCount + ")[CallThread]");

		// The count is read when the posted task runs, not when it is posted, so a count-up in
		// between prevents the finish.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new String("UIActivity.CheckFinish(" + viewCount + ")[UIThread]");

				if (viewCount <= 0)
				{
					Finish();
				}
			}
		});
	}

	private boolean isNativeCallbackEnabled()
	{
		return !nativeCallbackDisabled;
	}

	/**
	 * Resets the flags, which re-enables native callbacks even if a previous instance disabled
	 * them; the view count is never restored from saved state.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		layout = new AbsoluteLayout(this);

		setContentView(layout);

		viewCount = 0;
		finishRequested = false;
		nativeCallbackDisabled = false;

		// スクリーンON/OFF/ロック解除のブロードキャストを受信するためのIntentFilter登録
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_USER_PRESENT);
	    // Paired with the unregister call in onDestroy; without that call the receiver would leak
	    // when the activity is destroyed.
	    registerReceiver(screenReceiver, filter);

		if (isNativeCallbackEnabled())
		{
			native_callback_onCreate();
		}

		// Volume keys adjust the music stream, and onKeyDown leaves those keys to the system.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	protected void onDestroy()
	{
		// Unregisters and notifies native code before the base class tears the activity down.
		unregisterReceiver(screenReceiver);

		if (isNativeCallbackEnabled())
		{
			native_callback_onDestroy();
		}

		super.onDestroy();
	}

	private void resumeNative()
	{
		// VolumeManager is initialized on every resume path here, even when native callbacks are
		// disabled.
		VolumeManager.getInstance().initialize(this);
		if (isNativeCallbackEnabled())
		{
			native_callback_onResume();
		}
	}

	@Override protected void onPause()
	{
		super.onPause();

		if (!finishRequested)
		{
			if (isNativeCallbackEnabled())
			{
				native_callback_onPause();
			}
		}
	}

	protected void onResume()
	{
		super.onResume();

		if (isNativeCallbackEnabled())
		{
			native_callback_onResume();
		}
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		new String("UIActivity.onWindowFocusChanged(" + hasFocus + ")");

		super.onWindowFocusChanged(hasFocus);

		// On regaining focus, native code resumes only when the keyguard is down; if it is up, the
		// user-present broadcast resumes later. Native code may therefore get onResume more than
		// once per return to the foreground.
		if (hasFocus)
		{
			// ロック画面でなければ復帰
			if (!isKeyguardLocked())
			{
				resumeNative();
			}
		}
		else
		{
			// Hides the soft keyboard from the focused view when the window loses focus.
			View view = getCurrentFocus();
			if (view != null)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Losing focus is reported to native code as a pause, in addition to onPause.
			if (!finishRequested)
			{
				if (isNativeCallbackEnabled())
				{
					native_callback_onPause();
				}
			}
		}

		// Sent after the resume or pause notice, for both gaining and losing focus.
		if (isNativeCallbackEnabled())
		{
			native_callback_onWindowFocusChanged(hasFocus);
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// The event is always consumed, but it reaches native code only while at least one view is
		// counted.
		if (viewCount > 0)
		{
			if (isNativeCallbackEnabled())
			{
				native_callback_onTouchEvent(event.getAction(), event.getX(), event.getY());
			}
		}

		return true;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		new String("NativeActivity.onKeyDown(" + keyCode + ")");

		// Returning false lets the system handle volume keys.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return false;
		}

		// Other keys are consumed only while native callbacks are enabled.
		if (isNativeCallbackEnabled())
		{
			native_callback_onKeyDown(keyCode, event.getAction());
			return true;
		}

		return false;
	}

	public void createView(final int viewId)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (isNativeCallbackEnabled())
				{
					native_callback_createView(viewId);
				}
			}
		});
	}

	/**
	 * The count rises at once on the caller's thread, while the view is attached later on the UI
	 * thread.
	 */
	public void AddView(final View view)
	{
		incrementViewCount();

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				layout.addView(view);
			}
		});
	}

	public void RemoveView(final View view)
	{
		// The count drops before the view is detached. checkFinish runs after removal and posts
		// again, so Finish can come two UI-thread turns later.
		decrementViewCount();

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				layout.removeView(view);

				checkFinish();
			}
		});
	}

	/**
	 * Leaves viewCount unchanged, so native code and the finish check still see the old count.
	 */
	public void RemoveViewAll()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				layout.removeAllViews();
			}
		});
	}

	/*************************************************************************
	/*	JNI Callback Functions
	/************************************************************************/

	private native void native_callback_onCreate();
	private native void native_callback_onDestroy();
	private native void native_callback_onResume();
	private native void native_callback_onPause();
	private native void native_callback_onTouchEvent(int action, float x, float y);
	private native void native_callback_onKeyDown(int keyCode, int action);
	private native void native_callback_onWindowFocusChanged(boolean hasFocus);
	private native void native_callback_onViewCountChanged(int viewCount);
	private native void native_callback_createView(int view);
}
