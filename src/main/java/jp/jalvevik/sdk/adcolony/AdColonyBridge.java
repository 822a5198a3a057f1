/*
 * Requests an AdColony interstitial for a zone and relays some of its callbacks to a listener
 * object whose class is found by name at runtime. The bridge needs no compile-time reference to
 * that class. The callbacks relayed are request not filled, request filled, opened, expiring and
 * closed. Each goes through invokeMethod, which resolves the class, looks up a public method
 * taking one Object and calls it on the listener. Failures in class lookup, method lookup or the
 * call itself are swallowed, and the result is null.
 */
package jp.jalvevik.sdk.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdColonyBridge {

	/**
	 * A null array passed as parameterTypes to getMethod or as args to invoke stands for an empty
	 * parameter list.
	 */
	private static final Object[] NULL_PARAMS = null;
	private static final Class<?>[] NULL_PARAM_TYPES = null;

	/**
	 * Names of the listener methods looked up by reflection; getMethod matches by exact name and
	 * parameter types.
	 */
	private static final String METHOD_ON_CLOSED = "onClosed";
	private static final String METHOD_ON_CLICKED = "onClicked";
	private static final String METHOD_ON_IAP_EVENT = "onIAPEvent";
	private static final String METHOD_ON_EXPIRING = "onExpiring";
	private static final String METHOD_ON_LEFT_APPLICATION = "onLeftApplication";
	private static final String METHOD_ON_OPENED = "onOpened";
	private static final String METHOD_ON_REQUEST_FILLED = "onRequestFilled";
	private static final String METHOD_ON_REQUEST_NOT_FILLED = "onRequestNotFilled";
	private static final String METHOD_ON_AUDIO_STARTED = "onAudioStarted";
	private static final String METHOD_ON_AUDIO_STOPPED = "onAudioStopped";
	
	/**
	 * Binary name with '$' for the nested class, the form Class.forName expects.
	 */
	private static final String CLASS_VIDEOADS_ADCOLONY = "jp.jalvevik.sdk.JalveVikAdColony$InterstitialListener";

	AdColonyBridge(){}

	/**
	 * If the class cannot be found, this returns null. Every relay then does nothing without any
	 * error.
	 */
	static Object invokeMethod(String classPath, Object instance, String methodName, Class<?>[] parameterTypes, Object[] args){
		Object ret = null;
		try {
			Class<?> target = Class.forName(classPath);
			ret = invokeMethod(target, instance, methodName, parameterTypes, args);
		} catch (ClassNotFoundException e) {
		}
		return ret;
	}
	
	/**
	 * getMethod finds only public methods, inherited ones included. The result is the method's
	 * return value, or null for a void method or any of the four caught exceptions. An exception
	 * thrown inside the listener arrives as InvocationTargetException and is dropped.
	 */
	static Object invokeMethod(Class<?> target, Object instance, String methodName, Class<?>[] parameterTypes, Object[] args){
		Object ret = null;
		try {
			Method method = target.getMethod(methodName, parameterTypes);
			ret = method.invoke(instance, args);
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		}
		return ret;
	}
	
	// Forwards selected AdColony callbacks to the given listener by reflection.
	public static void requestInterstitial(String zoneId, final Object listener){	
		// Each relay passes Object.class as the parameter type, so the listener must declare its
		// methods with an Object parameter. A listener declaring
		// onRequestFilled(AdColonyInterstitial) would not be found, and that callback would be
		// lost.
		AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
			
			@Override
			public final void onRequestNotFilled(AdColonyZone zone) {	
				// The zone is passed here, not an ad, because no ad exists when the request is not
				// filled.
				invokeMethod(CLASS_VIDEOADS_ADCOLONY, listener, METHOD_ON_REQUEST_NOT_FILLED, new Class<?>[] { Object.class }, new Object[]{zone});
			}
			@Override
			public final void onRequestFilled(AdColonyInterstitial ad) {
				invokeMethod(CLASS_VIDEOADS_ADCOLONY, listener, METHOD_ON_REQUEST_FILLED, new Class<?>[] { Object.class }, new Object[]{ad});
			}
			@Override
			public final void onOpened(AdColonyInterstitial ad) {
				invokeMethod(CLASS_VIDEOADS_ADCOLONY, listener, METHOD_ON_OPENED, new Class<?>[] { Object.class }, new Object[]{ad});
			}
			// Left-application and in-app-purchase callbacks are received but not passed on.
			@Override
			public final void onLeftApplication(AdColonyInterstitial ad) {
			}
			@Override
			public final void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
			}
			@Override
			public final void onExpiring(AdColonyInterstitial ad) {
				invokeMethod(CLASS_VIDEOADS_ADCOLONY, listener, METHOD_ON_EXPIRING, new Class<?>[] { Object.class }, new Object[]{ad});
			}
			@Override
			public final void onClosed(AdColonyInterstitial ad) {
				invokeMethod(CLASS_VIDEOADS_ADCOLONY, listener, METHOD_ON_CLOSED, new Class<?>[] { Object.class }, new Object[]{ad});
			}
			// Click and audio callbacks also stop here.
			@Override
			public final void onClicked(AdColonyInterstitial ad) {
			}
			@Override
			public final void onAudioStarted(AdColonyInterstitial ad) {
			}
			@Override
			public final void onAudioStopped(AdColonyInterstitial ad) {
			}
		}); 
		
	}
}
