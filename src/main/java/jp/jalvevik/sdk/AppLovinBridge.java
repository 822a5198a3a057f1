/*
 * Drives the AppLovin SDK by reflection. createSdkInstance builds settings, obtains the SDK object
 * and initializes it. That object feeds createInterstitialAd, createIncentivizedAd and
 * loadNextAdForZone, while ads are loaded with preloadAd and shown with showRewardedAd or
 * showAndRenderAd. Each AppLovin callback arrives at a dynamic proxy whose handler implements the
 * AppLovin listener type loaded by name and forwards, by method name, to a JalveVikAppLovin
 * listener. Every handler keeps the listener interface's Class object as target, so methods that
 * Class also has, such as hashCode, run against it: proxy.hashCode() returns
 * listenerCls.hashCode(). Lookup failures are logged and the method returns null or does nothing.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.jalvevik.sdk.util.Logger;

/**
 * AppLovinBridge provides methods to integrate with {@link JalveVikAppLovin}
 * using reflection.
 *
 */
final class AppLovinBridge {

	private static final Class<?>[] noTypes = null;
	private static final Object[] noArgs = null;

	private static Object invokeMethod(Class<?> cls, Object instance,
			String methodName, Class<?>[] paramClasses, Object[] paramValues) {
		return ReflectionUtils.invokeMethod(cls, instance, methodName,
				paramClasses, paramValues);
	}

	/**
	 * Test ads are switched on only when isTestMode is true, and the SDK gets the application
	 * context rather than the activity. Returns null if a class cannot be loaded or the settings
	 * cannot be instantiated.
	 */
	static Object createSdkInstance(Activity activity, String apiKey, boolean isTestMode) {
		Object sdk = null;
		Class<?> sdkCls;
		try {
			Class<?> settingsCls = Class.forName("com.applovin.sdk.AppLovinSdkSettings");
			Object settings = settingsCls.newInstance();
			if (isTestMode) {
				invokeMethod(settingsCls, settings, "setTestAdsEnabled",
						new Class<?>[] { boolean.class },
						new Object[] { isTestMode });
			}

			sdkCls = Class.forName("com.applovin.impl.sdk.AppLovinSdkImpl");
			sdk = invokeMethod(sdkCls, null, "getInstance",
					new Class<?>[] { String.class, settingsCls, Context.class },
					new Object[] { apiKey, settings, activity.getApplicationContext() });
			// initializeSdk runs on the object returned by getInstance, before it is handed back.
			invokeMethod(sdkCls, sdk, "initializeSdk", noTypes, noArgs);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException e) {
			Logger.logException(e.getMessage(), e);
		}
		return sdk;
	}

	static Object createInterstitialAd(Context context, Object sdk) {
		Object ad = null;
		Class<?> adCls;
		try {
			Class<?> sdkCls = Class.forName("com.applovin.sdk.AppLovinSdk");
			adCls = Class.forName("com.applovin.adview.AppLovinInterstitialAd");
			// The static factory create takes (AppLovinSdk, Context), in the same order as the
			// argument array.
			ad = invokeMethod(adCls, null, "create", new Class<?>[] {sdkCls, Context.class}, new Object[] { sdk, context});
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
		return ad;
	}

	static Object createIncentivizedAd(String zoneId, Object sdk) {
		Object ad = null;
		Class<?> adCls;
		try {
			Class<?> sdkCls = Class.forName("com.applovin.sdk.AppLovinSdk");
			adCls = Class.forName("com.applovin.adview.AppLovinIncentivizedInterstitial");
			// This create takes the zone ID first and the SDK second, the reverse order of the
			// interstitial factory.
			ad = invokeMethod(adCls, null, "create", new Class<?>[] {String.class, sdkCls}, new Object[] { zoneId, sdk});
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
		return ad;
	}

	static void showRewardedAd(Context context, Object ad,
			JalveVikAppLovin.AppLovinRewardListener rewardListener,
			JalveVikAppLovin.AppLovinSetAdDisplayListener displayListener) {
		try {
			Class<?> rewardListenerCls = Class.forName("com.applovin.sdk.AppLovinAdRewardListener");
			AppLovinRewardHandler rewardHandler = new AppLovinRewardHandler(rewardListener, rewardListenerCls);
			Object rewardProxy = Proxy.newProxyInstance(
					rewardListenerCls.getClassLoader(),
					new Class[] { rewardListenerCls }, rewardHandler);
			// Loaded only so the four-type signature of show can be matched; null is passed for
			// this listener.
			Class<?> videoListenerCls = Class.forName("com.applovin.sdk.AppLovinAdVideoPlaybackListener");

			Class<?> displayListenerCls = Class.forName("com.applovin.sdk.AppLovinAdDisplayListener");
			AdDisplayHandler displayHandler = new AdDisplayHandler(displayListener, displayListenerCls);
			Object displayProxy = Proxy.newProxyInstance(
					displayListenerCls.getClassLoader(),
					new Class[] { displayListenerCls }, displayHandler);

			// show is looked up on the runtime class of ad, so ad must be non-null.
			invokeMethod(ad.getClass(), ad, "show",
					new Class<?>[]{Context.class, rewardListenerCls, videoListenerCls, displayListenerCls},
					new Object[]{context, rewardProxy, null, displayProxy});
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	/**
	 * Forwards the five reward callbacks, each only when the first argument is a non-null ad.
	 */
	static final class AppLovinRewardHandler implements InvocationHandler {

		private JalveVikAppLovin.AppLovinRewardListener listener;
		private Object target;

		AppLovinRewardHandler(JalveVikAppLovin.AppLovinRewardListener listener, Object target) {
			super();
			this.listener = listener;
			this.target = target;
		}

		private void notifyRewardVerified(Object ad) {
			if (listener != null) {
				listener.userRewardVerified(ad);
			}
		}

		private void notifyValidationFailed(Object ad, int responseCode) {
			if (listener != null) {
				listener.validationRequestFailed(ad, responseCode);
			}
		}

		private void notifyOverQuota(Object ad) {
			if (listener != null) {
				listener.userOverQuota(ad);
			}
		}

		private void notifyRewardRejected(Object ad) {
			if (listener != null) {
				listener.userRewardRejected(ad);
			}
		}

		private void notifyDeclinedToViewAd(Object ad) {
			if (listener != null) {
				listener.userDeclinedToViewAd(ad);
			}
		}

		/**
		 * Returns null for a null array, an empty array or a null first element.
		 */
		private static Object firstArg(Object[] args) {
			return (args != null && args.length > 0 && args[0] != null) ? args[0] : null;
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
			// Methods that the target object also has, such as equals or hashCode, are forwarded to it.
			if (target != null && method.getDeclaringClass().isAssignableFrom(target.getClass())) {
				return method.invoke(target, args);
			}

			switch (method.getName()) {
				case "userRewardVerified": {
					Object ad = firstArg(args);
					if (ad != null) notifyRewardVerified(ad);
					break;
				}
				// The response code is read from args[1] only when args[0] is present and
				// otherwise stays 0; for example, {ad, 404} gives notifyValidationFailed(ad, 404).
				case "validationRequestFailed": {
					Object ad = null;
					int responseCode = 0;
					if (args != null && args.length > 0 && args[0] != null) {
						ad = args[0];
						// The cast unboxes an Integer.
						responseCode = (int) args[1];
					}
					if (ad != null) notifyValidationFailed(ad, responseCode);
					break;
				}
				case "userOverQuota": {
					Object ad = firstArg(args);
					if (ad != null) notifyOverQuota(ad);
					break;
				}
				case "userRewardRejected": {
					Object ad = firstArg(args);
					if (ad != null) notifyRewardRejected(ad);
					break;
				}
				case "userDeclinedToViewAd": {
					Object ad = firstArg(args);
					if (ad != null) notifyDeclinedToViewAd(ad);
					break;
				}
			}

			return null;
		}
	}

	static void showAndRenderAd(Object interstitial, Object ad) {
		try {
			Class<?> adCls = Class.forName("com.applovin.sdk.AppLovinAd");
			// showAndRender is looked up with the declared parameter type AppLovinAd, whatever
			// ad's runtime class is.
			invokeMethod(interstitial.getClass(), interstitial, "showAndRender", new Class<?>[]{adCls}, new Object[]{ad});
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}


	static void loadNextAdForZone(Object sdk, String zoneId, JalveVikAppLovin.AppLovinAdLoadListener adLoadListener) {
		try {
			Class<?> adServiceCls = Class.forName("com.applovin.sdk.AppLovinAdService");
			// getAdService is found on sdk's runtime class, while loadNextAdForZoneId is then
			// looked up on the AppLovinAdService type itself.
			Object adService = invokeMethod(sdk.getClass(), sdk, "getAdService", noTypes, noArgs);

			Class<?> adLoadListenerCls = Class.forName("com.applovin.sdk.AppLovinAdLoadListener");
			AdLoadHandler handler = new AdLoadHandler(adLoadListener, adLoadListenerCls);
			Object proxy = Proxy.newProxyInstance(
					adLoadListenerCls.getClassLoader(),
					new Class[] { adLoadListenerCls }, handler);

			invokeMethod(adServiceCls, adService, "loadNextAdForZoneId",
					new Class<?>[] {String.class, adLoadListenerCls},
					new Object[] { zoneId, proxy });
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	static void preloadAd(Object ad, JalveVikAppLovin.AppLovinAdLoadListener adLoadListener) {
		try {
			Class<?> adLoadListenerCls = Class.forName("com.applovin.sdk.AppLovinAdLoadListener");
			AdLoadHandler handler = new AdLoadHandler(adLoadListener, adLoadListenerCls);
			Object proxy = Proxy.newProxyInstance(
					adLoadListenerCls.getClassLoader(),
					new Class[] { adLoadListenerCls }, handler);

			// The ad object loads itself and reports to the proxy, which forwards to
			// adLoadListener.
			invokeMethod(ad.getClass(), ad, "preload", new Class<?>[] {adLoadListenerCls}, new Object[] { proxy });
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	/**
	 * Unlike the reward handler, it forwards adReceived even when the ad is null.
	 */
	static final class AdLoadHandler implements InvocationHandler {

		private JalveVikAppLovin.AppLovinAdLoadListener listener;
		private Object target;

		AdLoadHandler(JalveVikAppLovin.AppLovinAdLoadListener listener, Object target) {
			super();
			this.listener = listener;
			this.target = target;
		}


		private void notifyFailedToReceive(int responseCode) {
			if (listener != null) {
				listener.failedToReceiveAd(responseCode);
			}
		}

		private void notifyAdReceived(Object ad) {
			if (listener != null) {
				listener.adReceived(ad);
			}
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
			// Methods that the target object also has, such as equals or hashCode, are forwarded to it.
			if (target != null && method.getDeclaringClass().isAssignableFrom(target.getClass())) {
				return method.invoke(target, args);
			}

			switch (method.getName()) {
				case "adReceived": {
					Object ad = (args != null && args.length > 0 && args[0] != null) ? args[0] : null;
					notifyAdReceived(ad);
					break;
				}
				case "failedToReceiveAd": {
					// Falls back to code 0 when the argument is missing or not an Integer; for
					// example, {204} gives 204 and {} gives 0.
					int errorCode = (args != null && args.length > 0 && args[0] != null && args[0] instanceof Integer) ? (int) args[0] : 0;
					notifyFailedToReceive(errorCode);
					break;
				}
			}

			return null;
		}
	}

	static void setAdDisplayListener(Object ad, JalveVikAppLovin.AppLovinSetAdDisplayListener adDisplayListener) {
		try {
			Class<?> adDisplayListenerCls = Class.forName("com.applovin.sdk.AppLovinAdDisplayListener");
			AdDisplayHandler handler = new AdDisplayHandler(adDisplayListener, adDisplayListenerCls);
			Object proxy = Proxy.newProxyInstance(
					adDisplayListenerCls.getClassLoader(),
					new Class[] { adDisplayListenerCls }, handler);

			// The same ad can also receive a display listener through show in showRewardedAd.
			invokeMethod(ad.getClass(), ad, "setAdDisplayListener", new Class<?>[] {adDisplayListenerCls}, new Object[] { proxy });
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	/**
	 * Forwards adDisplayed and adHidden, with a null ad passed on when the first argument is
	 * missing.
	 */
	static final class AdDisplayHandler implements InvocationHandler {

		private JalveVikAppLovin.AppLovinSetAdDisplayListener listener;
		private Object target;

		AdDisplayHandler(JalveVikAppLovin.AppLovinSetAdDisplayListener listener, Object target) {
			super();
			this.listener = listener;
			this.target = target;
		}

		private void notifyAdDisplayed(Object ad) {
			if (listener != null) {
				listener.adDisplayed(ad);
			}
		}

		private void notifyAdHidden(Object ad) {
			if (listener != null) {
				listener.adHidden(ad);
			}
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
			// Methods that the target object also has, such as equals or hashCode, are forwarded to it.
			if (target != null && method.getDeclaringClass().isAssignableFrom(target.getClass())) {
				return method.invoke(target, args);
			}

			switch (method.getName()) {
				case "adDisplayed": {
					Object ad = (args != null && args.length > 0 && args[0] != null) ? args[0] : null;
					notifyAdDisplayed(ad);
					break;
				}
				case "adHidden": {
					Object ad = (args != null && args.length > 0 && args[0] != null) ? args[0] : null;
					notifyAdHidden(ad);
					break;
				}
			}

			return null;
		}
	}


	static boolean isAppLovinAvailable() {
		try {
			// Only the public AppLovinSdk class is checked, not the impl class that
			// createSdkInstance loads.
			Class.forName("com.applovin.sdk.AppLovinSdk");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	static boolean isAdReadyToDisplay(Object interstitial) {
		// The cast unboxes the result of isAdReadyToDisplay, found on interstitial's runtime
		// class.
		return (boolean) invokeMethod(interstitial.getClass(), interstitial, "isAdReadyToDisplay", noTypes, noArgs);
	}

	static String getSdkVersion() {
		String version = null;
		Class<?> sdkCls;
		try {
			sdkCls = Class.forName("com.applovin.sdk.AppLovinSdk");
			Field field = sdkCls.getField("VERSION");
			field.setAccessible(true);
			// VERSION is read through the public field lookup; for a static field the argument
			// given to get is ignored.
			version = (String)field.get(sdkCls);
		} catch (ClassNotFoundException | SecurityException | NoSuchFieldException | IllegalAccessException e) {
			Logger.logException(e.getMessage(), e);
		}
		return version;
	}

	public static String getZoneId(Object zone) {
		// getZoneId is looked up on zone's runtime class, and its result is converted with
		// toString.
		return invokeMethod(zone.getClass(), zone, "getZoneId", noTypes, noArgs).toString();
	}
}
