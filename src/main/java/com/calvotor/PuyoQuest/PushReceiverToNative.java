/*
 * Forwards push and local notification events to native code, but only after OnRegisterNative has
 * set a static flag shared by all instances. Before that, or after OffRegisterNative, events are
 * dropped.
 */
package com.calvotor.PuyoQuest;

public class PushReceiverToNative
{
	private native void native_callback_push_notification(String message,String action);
	  private native void native_callback_local_notification(String title,int id);
	
	public void OnPushNotification(String message,String action) 
	{
		if (!t_IsRegisterNative)
	      return;  
		
	   try
	   {
	     // Null push fields are replaced with empty strings before the call to native code, and
	     // exceptions from that call are swallowed.
	     if(message == null)
	       message = "";
	     if(action == null)
	         action = "";
	     native_callback_push_notification(message,action);
	   }
	   catch(Exception e)
	   {
	   }
	}
	
	public void OnLocalNotification(String message,int id) 
	{
		if (!t_IsRegisterNative)
	      return;  
		
		try
		{
			// Unlike the push path, message is passed through even when null.
			native_callback_local_notification(message,id);
		}
		catch(Exception e)
		{
		}
	}
	
    /**
     * A plain static field, written by the register methods and read on whichever thread delivers
     * a notification.
     */
    static private boolean t_IsRegisterNative = false;
	
	
	public static void OnRegisterNative()
	{
		t_IsRegisterNative = true;
	}
	
	public static void OffRegisterNative()
	{
		t_IsRegisterNative = false;
	}
	
}
