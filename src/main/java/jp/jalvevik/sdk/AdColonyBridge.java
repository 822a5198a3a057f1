/*
 * Drives the AdColony SDK only through reflection, so this class needs no compile-time reference
 * to it; isAdColonyAvailable reports whether both AdColony and a companion bridge class in
 * jp.jalvevik.sdk.adcolony can be loaded. Class-level AdColony calls go through invokeAdColony,
 * other objects through invokeByName or invokeOnInstance, and all of them delegate to
 * ReflectionUtils. Callbacks come back through dynamic proxies whose InvocationHandlers match on
 * method name and forward to the caller's JalveVikAdColony listeners. Interstitial and zone
 * objects are passed around as plain Object and queried again by reflection.
 */
package jp.jalvevik.sdk;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.jalvevik.sdk.util.Logger;

/**
 * AdColonyBridge provides methods to integrate with {@link JalveVikAdColony}
 * using reflection.
 *
 */
final class AdColonyBridge {

	/**
	 * Used as both the parameter types and the argument values whenever the reflected method takes
	 * no arguments.
	 */
	private static final Class<?>[] noTypes = null;
	private static final Object[] noArgs = null;

	/**
	 * Takes the class as a name, so the lookup happens inside ReflectionUtils and callers need no
	 * Class.forName of their own.
	 */
	private static Object invokeByName(String className, Object instance,
			String methodName, Class<?>[] paramClasses, Object[] paramValues) {
		return ReflectionUtils.invokeMethodByClassName(
				className, instance, methodName, paramClasses, paramValues);
	}

	private static Object invokeAdColony(String methodName,
			Class<?>[] paramClasses, Object[] paramValues) {
		// Every call routed here targets com.adcolony.sdk.AdColony with a null instance.
		return invokeByName("com.adcolony.sdk.AdColony", null, methodName,
				paramClasses, paramValues);
	}

	static void configureAdColony(Activity activity, String appId,
			String[] zoneIds) {
		// The method is looked up by exactly these three types, so zoneIds goes in as a single
		// String[] argument.
		invokeAdColony("configure", new Class<?>[] { Activity.class, String.class, String[].class },
				new Object[] { activity, appId, zoneIds });
	}

	static void requestInterstitial(String zoneId,
									JalveVikAdColony.InterstitialListener listener) {
		InterstitialHandler handler = new InterstitialHandler(listener);
		// The proxy implements this SDK's own InterstitialListener rather than an AdColony type,
		// and the companion bridge declares the parameter as Object, so nothing AdColony-specific
		// is needed here.
		Object proxy = Proxy.newProxyInstance(
				JalveVikAdColony.InterstitialListener.class.getClassLoader(),
				new Class[] { JalveVikAdColony.InterstitialListener.class },
				handler);
		invokeByName("jp.jalvevik.sdk.adcolony.AdColonyBridge", null, "requestInterstitial",
				new Class[] { String.class, Object.class },
				new Object[] { zoneId, proxy });
	}

	/**
	 * Matches calls by method name only and passes args[0] through unchanged; any other method
	 * name returns null.
	 */
	static final class InterstitialHandler implements
			InvocationHandler {

		/**
		 * May be null, in which case each notify method drops the event.
		 */
		private JalveVikAdColony.InterstitialListener listener;

		InterstitialHandler(JalveVikAdColony.InterstitialListener listener) {
			super();
			this.listener = listener;
		}

		private void notifyRequestFilled(Object ad) {
			if (listener != null) {
				listener.onRequestFilled(ad);
			}
		}

		private void notifyRequestNotFilled(Object zone) {
			if (listener != null) {
				listener.onRequestNotFilled(zone);
			}
		}

		private void notifyOpened(Object ad) {
			if (listener != null) {
				listener.onOpened(ad);
			}
		}

		private void notifyClosed(Object ad) {
			if (listener != null) {
				listener.onClosed(ad);
			}
		}

		private void notifyExpiring(Object ad) {
			if (listener != null) {
				listener.onExpiring(ad);
			}
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) {
			switch (method.getName()) {
			case "onRequestFilled":
				notifyRequestFilled(args[0]);
				break;
			case "onRequestNotFilled":
				notifyRequestNotFilled(args[0]);
				break;
			case "onOpened":
				notifyOpened(args[0]);
				break;
			case "onClosed":
				notifyClosed(args[0]);
				break;
			case "onExpiring":
				notifyExpiring(args[0]);
				break;
			}
			return null;
		}
	}

	static void setRewardListener(JalveVikAdColony.RewardListener listener) {
		try {
			// If the AdColony listener type cannot be loaded, the exception is logged and no
			// listener is registered.
			Class<?> adColonyRewardListenerCls = Class
					.forName("com.adcolony.sdk.AdColonyRewardListener");
			RewardHandler handler = new RewardHandler(listener);
			Object proxy = Proxy.newProxyInstance(
					adColonyRewardListenerCls.getClassLoader(),
					new Class[] { adColonyRewardListenerCls }, handler);
			invokeAdColony("setRewardListener",
					new Class[] { adColonyRewardListenerCls },
					new Object[] { proxy });
		} catch (ClassNotFoundException e) {
			Logger.logException(e.getMessage(), e);
		}
	}

	static final class RewardHandler implements InvocationHandler {

		private JalveVikAdColony.RewardListener listener;

		RewardHandler(JalveVikAdColony.RewardListener listener) {
			super();
			this.listener = listener;
		}

		private void notifyReward(JalveVikAdColony.RewardResult result) {
			if (listener != null) {
				listener.onReward(result);
			}
		}

		@Override
		public final Object invoke(Object proxy, Method method, Object[] args) {
			// Stays false when args is null or empty, when args[0] is not an AdColonyReward, when
			// success() does not return a Boolean, or when the class cannot be loaded; for
			// example, success() returning Boolean.TRUE yields RewardResult(true).
			boolean successFlag = false;
			try {
				Class<?> rewardCls = Class
						.forName("com.adcolony.sdk.AdColonyReward");
				if (args != null) {
					if (args.length > 0 && isInstanceOf(rewardCls, args[0])) {
						Object invokeResult = invokeOnInstance(rewardCls,
								args[0], "success", noTypes, noArgs);
						if (invokeResult != null
								&& invokeResult instanceof Boolean) {
							successFlag = (boolean) invokeResult;
						}
					}
				}
			} catch (ClassNotFoundException e) {
				Logger.logException(e.getMessage(), e);
			}

			// Reached whatever the method name, so each call on the proxy produces exactly one
			// onReward.
			JalveVikAdColony.RewardResult rewardResult = new JalveVikAdColony.RewardResult(
					successFlag);

			notifyReward(rewardResult);

			return null;
		}
	}

	/**
	 * Returns false if either class is missing.
	 */
	static boolean isAdColonyAvailable() {
		try {
			Class.forName("com.adcolony.sdk.AdColony");
			Class.forName("jp.jalvevik.sdk.adcolony.AdColonyBridge");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	static boolean isInterstitialExpired(Object interstitial) {
		// The cast unboxes the Boolean returned by isExpired.
		return (boolean) invokeByName("com.adcolony.sdk.AdColonyInterstitial",
				interstitial, "isExpired", noTypes, noArgs);
	}

	static boolean setTestModeEnabled(boolean testModeEnabled) {
		Object appOtions = setTestModeEnabledInOptions(testModeEnabled);
		if (appOtions == null) {
			return false;
		}
		// setAppOptions is looked up by the runtime class of the options object, and its Boolean
		// result is unboxed.
		return (boolean) invokeAdColony("setAppOptions",
				new Class<?>[] { appOtions.getClass() },
				new Object[] { appOtions });
	}

	private static Object setTestModeEnabledInOptions(boolean testModeEnabled) {
		Object appOtions = null;
		try {
			Class<?> appOptionsCls = Class
					.forName("com.adcolony.sdk.AdColonyAppOptions");
			Constructor<?> ctor = appOptionsCls.getConstructor();
			Object newOptions = ctor.newInstance();
			// What is kept is the return value of setTestModeEnabled, not newOptions itself.
			appOtions = invokeOnInstance(appOptionsCls, newOptions,
					"setTestModeEnabled", new Class<?>[] { boolean.class },
					new Object[] { testModeEnabled });
		} catch (ClassNotFoundException | IllegalAccessException
				| IllegalArgumentException | NoSuchMethodException
				| InvocationTargetException | InstantiationException e) {
			Logger.logException(e.getMessage(), e);
		}

		// This is null when any reflective step fails.
		return appOtions;
	}

	private static Object invokeOnInstance(Class<?> cls, final Object instance,
			String methodName, Class<?>[] paramTypes, Object[] paramValues) {
		return ReflectionUtils.invokeMethod(cls, instance, methodName,
				paramTypes, paramValues);
	}

	static String getVersion() {
		String version = null;
		try {
			// Builds com.adcolony.sdk.n through its declared no-argument constructor, made
			// accessible, and reads a String from its no-argument method C; on any listed failure
			// the exception is logged and null is returned.
			Class<?> controllerCls = Class.forName("com.adcolony.sdk.n");
			Constructor<?> ctor = controllerCls.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object controller = ctor.newInstance();
			// A null parameter-type array selects the overload that takes no parameters.
			Method method = controllerCls.getDeclaredMethod("C", null);
			method.setAccessible(true);
			version = (String) method.invoke(controller);
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | IllegalArgumentException
				| NoSuchMethodException | InvocationTargetException e) {
			Logger.logException(e.getMessage(), e);
		}
		return version;
	}

	static void showInterstitial(Object interstitial) {
		invokeByName("com.adcolony.sdk.AdColonyInterstitial", interstitial,
				"show", noTypes, noArgs);
	}

	private static boolean isInstanceOf(Class<?> cls, Object object) {
		return object != null && cls.isInstance(object);
	}

	public static String getInterstitialZoneId(Object interstitial) {
		// The zone ID comes back as Object and is converted with toString.
		return invokeByName("com.adcolony.sdk.AdColonyInterstitial",
				interstitial, "getZoneID", noTypes, noArgs).toString();
	}

	public static String getZoneId(Object zone) {
		return invokeByName("com.adcolony.sdk.AdColonyZone", zone,
				"getZoneID", noTypes, noArgs).toString();
	}
}
