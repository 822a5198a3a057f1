/*
 * Bridges a video-ad SDK to native code: native callers refer to ad zones by index, and those
 * indexes map to zone-key strings. SDK events come back through the listener methods and are
 * forwarded to the native_callback_* functions. Connect copies the zone list into zoneKeys at
 * once, then has the SDK connect on the activity's UI thread. ShowReward, ShowInterstitial,
 * IsReady and GetZoneKeyIndex therefore need Connect to have run with a non-empty list. Dispose
 * sets a flag that makes every later listener callback return early, without disconnecting the
 * SDK.
 */
package com.calvotor.PuyoQuest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;

import jp.jalvevik.sdk.JalveVikListener;

@KeepName
public class NoahVideoWrapper implements JalveVikListener
{
	// 広告未配信.
	public static final int REASON_NOT_DELIVERY = 1;
	// 不明.
	public static final int REASON_UNKNOWN = 2;
	// OS未サポート.
	public static final int REASON_UNSUPPORTED = 3;
	// エラーなし.
	public static final int REASON_NONE = 0;
	private NativeActivitySmap activity = null;
	/**
	 * Always refers to this object; it is the listener handed to the SDK in DoConnect.
	 */
	private NoahVideoWrapper wrapper = null;
	/**
	 * Null until ConnectSetting receives a non-empty list, so any index lookup before that throws
	 * NullPointerException. An index outside the list throws ArrayIndexOutOfBoundsException.
	 */
	private String[] zoneKeys = null;
	
	/**
	 * Only Dispose writes this field, and only to true, so once set it stays set for the object's
	 * life.
	 */
	private boolean disposed = false;

	@KeepName public NoahVideoWrapper(NativeActivitySmap activity)
	{
		this.activity = activity;
		wrapper = this;
	}
	
	/**
	 * Looks up the device's advertising ID and registers it with the SDK as a test device.
	 * getAdvertisingIdInfo blocks, so this must run off the main thread, and any exception is
	 * caught and dropped.
	 */
	@KeepName private void _SetTestDevice()
	{
		try
		{
			AdvertisingIdClient.Info idinfo = AdvertisingIdClient.getAdvertisingIdInfo(this.activity.getApplicationContext());
			String advertId = idinfo.getId();
			jp.jalvevik.sdk.JalveVik.setTestDevice(true, advertId);
		}
		catch(Exception e)
		{
			new String("SetTestDevice: " + e.toString());
		}
	}
	@KeepName public void SetTestDevice()
	{
		
	}
	
	/**
	 * zoneIndex is a position in the list given to Connect; for example, index 1 of {"z0","z1"}
	 * shows zone "z1".
	 */
	@KeepName public void ShowReward(int zoneIndex)
	{
		String ZoneKey = zoneKeys[zoneIndex];
		jp.jalvevik.sdk.JalveVik.showReward(ZoneKey);
	}
	
	@KeepName public void ShowInterstitial(int zoneIndex)
	{
		String ZoneKey = zoneKeys[zoneIndex];
		jp.jalvevik.sdk.JalveVik.showInterstitial(ZoneKey);
	}
	
	/**
	 * Copies the IDs rather than keeping the caller's array, so later edits to that array do not
	 * change index lookups. A null list throws NullPointerException at length.
	 */
	@KeepName private void ConnectSetting(String appId, String secretKey,String[] zoneIdList)
	{
	    int num = zoneIdList.length;
	    String tmp = "Connect()  appId:" + appId + "  secretKey:" + secretKey;
	    for(int i=0;i<num;++i)
	    {
	      tmp = "    zoneIdList[" + i + "]:" + zoneIdList[i];
	    }
	    // An empty list leaves zoneKeys as it was, which is either the previous keys or null.
	    if(num > 0)
	    {
	      zoneKeys = null;
	      zoneKeys = new String[num];
	      System.arraycopy(zoneIdList,0,zoneKeys,0,num);
	    }
	    
	    for(int i=0;i<num;++i)
	    {
	      String tmp2 = "  m_ZoneKeyTbl[" + i + "]:" + zoneKeys[i];
	    }
	}
	
	/**
	 * Passes the full list to the SDK as a List view with this object as listener. An exception
	 * thrown here is dropped; connection failures reported by the SDK arrive through
	 * onConnectFailed instead.
	 */
	@KeepName private void DoConnect(String appId, String secretKey,String[] zoneIdList)
	{
		try
		{
			jp.jalvevik.sdk.JalveVik.connect(this.activity,
					appId,
					secretKey,
					Arrays.asList(zoneIdList),
					this.wrapper,
					0);
		}
		catch(Exception e)
		{
			new String("connect: " + e.toString());
		}
	}
	
	/**
	 * ConnectSetting runs synchronously, so index lookups work as soon as this returns, although
	 * the SDK connect happens later. The extra thread only posts DoConnect to the UI thread and
	 * then ends.
	 */
	@KeepName public void Connect(final String appId, final String secretKey,final String[] zoneIdList)
	{
		ConnectSetting(appId, secretKey,zoneIdList);
		new Thread(new Runnable()
		{
		    public final void run()
		    {
		      activity.runOnUiThread(new Runnable()
		      {
		          public final void run(){
		        	  DoConnect(appId, secretKey,zoneIdList);
		          }
		      });
		    }
		
		}).start();
	}
	
	/**
	 * Linear search that returns the first matching position, or -1 when none matches. For
	 * example, with keys {"a","b"}, "b" gives 1 and "c" gives -1. A null zoneKey also gives -1,
	 * because equals(null) is false.
	 */
	@KeepName public int GetZoneKeyIndex(String zoneKey)
	{
		int index = -1;
	    for(int i=0;i<zoneKeys.length;++i)
	    {
	      if(!zoneKeys[i].equals(zoneKey)) continue;
	      index = i;
	      break;
	    }
	    
	    return(index);
	}
	
	
	@KeepName public String GetVersion()
	{
		return jp.jalvevik.sdk.JalveVik.getVersion();
	}
	
	@KeepName public void Dispose()
	{		
		disposed = true;
	}
	
	@KeepName public String GetLastErrorMessage()
	{
		return jp.jalvevik.sdk.JalveVik.getLastErrorMessage();
	}
	
	@KeepName public boolean IsConnect()
	{
		return jp.jalvevik.sdk.JalveVik.isConnect();
	}
		
	@KeepName public boolean IsReady(int zoneIndex)
	{
		String ZoneKey = zoneKeys[zoneIndex];		
		return jp.jalvevik.sdk.JalveVik.isReady(ZoneKey);
	}
	
	@Override
	public void onConnectFailed(jp.jalvevik.sdk.ConnectError failConnectReason)
	{
		if (disposed) return;
		
	    new String("onConnectFailed: failConnectReason = " + failConnectReason);
	    // Maps the SDK enum to the int codes above: NOT_DELIVERY gives 1, UNSUPPORTED gives 3, and
	    // any other value stays 2 (REASON_UNKNOWN).
	    int errorType = REASON_UNKNOWN;
	    switch (failConnectReason) {
	    case NOT_DELIVERY:
	      errorType = REASON_NOT_DELIVERY;
	      break;
	    case UNSUPPORTED:
	      errorType = REASON_UNSUPPORTED;
	    }

	    native_callback_onConnectFailed(errorType);
	}

	@Override
	public void onVideoAdsClose(String zoneKey) 
	{
		if (disposed) return;
		
		native_callback_onVideoAdsClose(zoneKey);
	}

	@Override
	public void onVideoAdsOpen(String zoneKey) 
	{
		if (disposed) return;
		
		native_callback_onVideoAdsOpen(zoneKey);
	}

	@Override
	public void onVideoAdsReward(boolean isEnabled) 
	{
		if (disposed) return;
		
		native_callback_onVideoAdsReward(isEnabled);
	}

	@Override
	public void onVideoAdsAvailabilityChange(String zoneKey, boolean isEnabled) 
	{
		if (disposed) return;
		
		new String("onVideoAdsAvailabilityChange: zoneKey = " + zoneKey + " available = " + isEnabled);
		
		native_callback_onVideoAdsAvailabilityChange(zoneKey, isEnabled);
	}

	/**
	 * These are implemented in native code, which must be loaded before any listener event
	 * arrives; otherwise the call throws UnsatisfiedLinkError.
	 */
	private native void native_callback_onConnectFailed(int reason);
	private native void native_callback_onVideoAdsClose(String zoneKey);
	private native void native_callback_onVideoAdsOpen(String zoneKey);
	private native void native_callback_onVideoAdsReward(boolean isEnabled);
	private native void native_callback_onVideoAdsAvailabilityChange(String zoneKey, boolean isEnabled);
}
