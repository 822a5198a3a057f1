/*
 * Obtains an FCM token on a background thread and reports the result to native code through one of
 * two native callbacks. RegisterDevice first checks Google Play services and shows the resolution
 * dialog when the error is user-resolvable. If services are unavailable it returns false and
 * starts no thread. Otherwise it returns true at once, and the result arrives later. A token leads
 * to callback_EnableRegistrationID; no token or an exception leads to
 * callback_ExceptionRegistrationID.
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

@KeepName
public class PushNotificationanager
{
	private static final String LOG_TAG = "smap FCM";
	/** Name of the worker thread of GCMIntentService. */
	static final String SERVICE_NAME = "GCMIntentService";
	private static String registrationId;
	public static String senderId;
	/**
	 * Request code passed with the Play services error dialog; the activity receives it back in
	 * its result callback.
	 */
	private static final int ERROR_DIALOG_REQUEST_CODE = 9000;
	
	@KeepName static void setSenderID(String sender_id)
	{
		senderId = sender_id;
	}
	
  private static boolean hasSenderId()
  {
    return senderId != null;
  }
    
  private static boolean checkPlayServices(Activity activity)
  {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
    if (resultCode != ConnectionResult.SUCCESS)
    {
        if (apiAvailability.isUserResolvableError(resultCode))
            apiAvailability.getErrorDialog(activity, resultCode, ERROR_DIALOG_REQUEST_CODE).show();

        return false;
    }
    return true;
  }
  
  private static native void callback_ExceptionRegistrationID();
	  
  static void notifyRegistrationException()
  {
      callback_ExceptionRegistrationID();
  }
  
  private static native void callback_EnableRegistrationID(String registrationId);
  
  static void notifyRegistrationId(String registrationId)
  {
      callback_EnableRegistrationID(registrationId);
  }
  
  /**
   * The lock covers only the availability check and the thread start, so several calls can run
   * fetches at once, and each one reports its own result.
   */
  @KeepName static synchronized boolean RegisterDevice(final Activity activity)
  {
    if (checkPlayServices(activity)==false)
        return false;
    
    // The fetch runs on its own thread, since its retries can sleep for about 5 s.
    new Thread(new Runnable()
    {
       public void run()
       {
    	 String ret = null;
    	 try
    	 {
    	    // A null token here means none is available yet, and the code then falls back to
    	    // MyInstanceIDListenerService.getRefreshedToken.
    	    String token = FirebaseInstanceId.getInstance().getToken();
    	    
    	    if (token == null)
    	    {
      	      // Tries getRefreshedToken up to six times (i = 5 down to 0), sleeping 1 s between tries.
      	      for (int i = 5; ; i--)
      	      {
        	        token = MyInstanceIDListenerService.getRefreshedToken();
        	        // The check comes before the sleep, so the last try (i = 0) exits without
        	        // sleeping; that gives at most five 1 s sleeps.
        	        if (token != null || i <= 0)
        	          break;
        	        Thread.sleep(1000L);
      	      }
    	    }
    	    if (token != null)
    	    {
    	    	ret = token;
    	    }
    	 }
    	 catch (Exception ex) 
    	 {
    		 String [] tmpString = new String [1];
    	     tmpString[0] = ex.toString();
    	 }
    	 finally 
    	 {
    	     // The finally block sends exactly one callback per thread. Any path that leaves ret
    	     // null, such as a null token or an exception (including an interrupted sleep),
    	     // reports the exception callback.
    	     if(ret != null)
    	     {
    	       String[] tmpString = new String[1];
    	       tmpString[0] = ret;
    	       notifyRegistrationId(ret);
    	     }
    	     else
    	     {
    	     	 notifyRegistrationException();
    	     }
    	 }
       }
     }).start();
    return true;
  }
  
  @KeepName static synchronized void UnregisterDevice(final Activity activity)
  {
  }
}
