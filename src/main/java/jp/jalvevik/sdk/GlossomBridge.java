/*
 * Forwards calls to an optional ad SDK whose classes are found by name only at run time, so this
 * code runs whether or not that SDK is on the classpath. Calls into the SDK go through
 * invokeVeltaNex as static calls on the SDK's entry class, and their results are type-checked
 * before use. Callbacks come back through java.lang.reflect.Proxy objects built on the SDK's own
 * listener interfaces. Each proxy's handler reads the callback arguments by position, checks their
 * types and passes them to a listener from this package. A handler keeps only the listener it was
 * built with, and isSdkAvailable tells callers whether the entry class can be loaded.
 */
package jp.jalvevik.sdk;

import android.app.Activity;

import jp.jalvevik.sdk.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Calls into the optional VeltaNex SDK through reflection.
final class GlossomBridge {
    /**
     * Null parameter types and null arguments are passed for calls that take no arguments, here
     * getSdkVersion and the reward's success accessor.
     */
    private static final Class<?>[] noTypes = null;
    private static final Object[] noArgs = null;

    private static Object invokeMethod(Class<?> clazz, Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethod(clazz, target, methodName, parameterTypes, args);
    }

    private static Object invokeStaticByName(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethodByClassName(className, null, methodName, parameterTypes, args);
    }

    /**
     * The null target makes every call a static call on the SDK's entry class; the result comes
     * back as a plain Object for the caller to check.
     */
    private static Object invokeVeltaNex(String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethodByClassName("com.veltanex.sdk.VeltaNex", null, methodName, parameterTypes, args);
    }

    /**
     * Returns args[0] only when it is a non-null String. A null array, an empty array or any other
     * type gives null, so a callback with missing or odd arguments still reaches the listener,
     * with a null zone.
     */
    private static String firstStringArg(Object[] args) {
        if (args == null || args.length <= 0 || args[0] == null) {
            return null;
        }
        if (args[0] instanceof String) {
            return (String) args[0];
        }
        return null;
    }

    static void configure(Activity activity, String clientId, String[] placementIds) {
        // The four listed types must stay in step with the four values: the second String slot is
        // always passed as null, and clientId goes in the third slot.
        invokeVeltaNex("configure", new Class[]{Activity.class, String.class, String.class, String[].class}, new Object[]{activity, null, clientId, placementIds});
    }

    /**
     * A null value counts as not an instance, so callers can pass raw callback arguments straight
     * in.
     */
    private static boolean isInstanceOf(Class<?> type, Object value) {
        return value != null && type.isInstance(value);
    }

    static void registerAvailabilityListener(JalveVikGlossom.AdAvailableListener adAvailableListener) {
        try {
            // If the SDK's listener interface is absent, the ClassNotFoundException is logged and
            // nothing is registered.
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdAvailabilityListener");
            AvailabilityHandler availabilityHandler = new AvailabilityHandler(adAvailableListener);
            // The proxy is built with the interface's own class loader, so its type matches the
            // SDK method's parameter; every method the SDK calls on it is routed to
            // availabilityHandler.invoke.
            invokeVeltaNex("addAdAvailabilityListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, availabilityHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static void setRewardListener(JalveVikGlossom.AdRewardListener adRewardListener) {
        try {
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdRewardListener");
            RewardHandler rewardHandler = new RewardHandler(adRewardListener);
            // Same proxy pattern as registerAvailabilityListener, here handed to
            // setAdRewardListener.
            invokeVeltaNex("setAdRewardListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, rewardHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static void showVideo(String placementId, JalveVikGlossom.AdListener adListener) {
        showAdWithListener("showVideo", placementId, adListener);
    }

    static void showRewardVideo(String placementId, JalveVikGlossom.AdListener adListener) {
        showAdWithListener("showRewardVideo", placementId, adListener);
    }

    /**
     * showVideo and showRewardVideo differ only in the SDK method name. Each call wraps adListener
     * in a new handler and proxy and passes that proxy along with placementId.
     */
    private static void showAdWithListener(String methodName, String placementId, JalveVikGlossom.AdListener adListener) {
        try {
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdListener");
            AdListenerHandler adListenerHandler = new AdListenerHandler(adListener);
            invokeVeltaNex(methodName, new Class[]{String.class, cls}, new Object[]{placementId, Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, adListenerHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static boolean isReady(String placementId) {
        // A null result or any non-Boolean result is reported as not ready.
        Object ready = invokeVeltaNex("isReady", new Class[]{String.class}, new Object[]{placementId});
        if (isInstanceOf(Boolean.class, ready)) {
            return (Boolean) ready;
        }
        return false;
    }

    static String getSdkVersion() {
        // The cast assumes the SDK returns a String; a null result is passed through as null.
        return (String) invokeVeltaNex("getSdkVersion", noTypes, noArgs);
    }

    static void addTestDevice(String deviceId) {
        invokeVeltaNex("addTestDevice", new Class[]{String.class}, new Object[]{deviceId});
    }

    /**
     * Only checks that the entry class can be loaded; it makes no call into the SDK.
     */
    static boolean isSdkAvailable() {
        try {
            Class.forName("com.veltanex.sdk.VeltaNex");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    // Forwards video start/close callbacks to the ad listener.
    static final class AdListenerHandler implements InvocationHandler {
        /**
         * May be null; each notify method checks it before calling out.
         */
        private JalveVikGlossom.AdListener listener;

        AdListenerHandler(JalveVikGlossom.AdListener adListener) {
            this.listener = adListener;
        }

        private void notifyAdStarted(String zone) {
            JalveVikGlossom.AdListener adListener = this.listener;
            if (adListener != null) {
                adListener.onAdStarted(zone);
            }
        }

        private void notifyAdClosed(String zone) {
            JalveVikGlossom.AdListener adListener = this.listener;
            if (adListener != null) {
                adListener.onAdClose(zone);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            // Every proxied method ends up here. Only the video start and close names are
            // forwarded; any other name is ignored and null is returned.
            String methodName = method.getName();
            String zone = null;
            if("onVeltaNexVideoStart".equals(methodName)) {
                zone = GlossomBridge.firstStringArg(args);
                notifyAdStarted(zone);
            } else if ("onVeltaNexVideoClose".equals(methodName)) {
                zone = GlossomBridge.firstStringArg(args);
                notifyAdClosed(zone);
            }
            
            return null;
        }
    }

    // Reads the reward's "success" flag and passes the result to the reward listener.
    static final class RewardHandler implements InvocationHandler {
        /**
         * May be null; notifyReward checks it before calling.
         */
        private JalveVikGlossom.AdRewardListener listener;

        RewardHandler(JalveVikGlossom.AdRewardListener adRewardListener) {
            this.listener = adRewardListener;
        }

        private void notifyReward(JalveVikGlossom.RewardResult rewardResult) {
            JalveVikGlossom.AdRewardListener adRewardListener = this.listener;
            if (adRewardListener != null) {
                adRewardListener.onReward(rewardResult);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            // Starts false, so a missing reward class, a null, absent or wrongly typed reward
            // object, or a non-Boolean result all still deliver a RewardResult with success false.
            boolean success = false;
            try {
                // The reward class is loaded again on each callback, and args[0] must be an
                // instance of it before its no-argument success method is called.
                Class<?> cls = Class.forName("com.veltanex.sdk.VeltaNexAdReward");
                if (args != null && args.length > 0 && GlossomBridge.isInstanceOf(cls, args[0])) {
                    Object result = GlossomBridge.invokeMethod(cls, args[0], "success", GlossomBridge.noTypes, GlossomBridge.noArgs);
                    if (result != null && (result instanceof Boolean)) {
                        success = (Boolean) result;
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.logException(e.getMessage(), e);
            }
            // No method name is checked, so the listener is notified on every call made to this
            // proxy.
            JalveVikGlossom.RewardResult rewardResult = new JalveVikGlossom.RewardResult(success);
            notifyReward(rewardResult);
            return null;
        }
    }

    // Forwards availability changes (zone, available) to the listener.
    static final class AvailabilityHandler implements InvocationHandler {
        /**
         * May be null; notifyAvailabilityChanged checks it before calling.
         */
        private JalveVikGlossom.AdAvailableListener listener;

        AvailabilityHandler(JalveVikGlossom.AdAvailableListener adAvailableListener) {
            this.listener = adAvailableListener;
        }

        private void notifyAvailabilityChanged(String zone, boolean available) {
            JalveVikGlossom.AdAvailableListener adAvailableListener = this.listener;
            if (adAvailableListener != null) {
                adAvailableListener.onAdAvailabilityChange(zone, available);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            String zone = null;
            boolean available = false;
            // Needs at least two arguments, a String first and a Boolean second. Otherwise the
            // listener is still called with zone null and available false. Example: {"z1", TRUE}
            // gives ("z1", true), while {"z1", 1} gives (null, false).
            if (args != null && args.length > 1) {
                if (GlossomBridge.isInstanceOf(String.class, args[0]) && GlossomBridge.isInstanceOf(Boolean.class, args[1])) {
                    zone = (String) args[0];
                    available = (Boolean) args[1];
                }
            }
            notifyAvailabilityChanged(zone, available);
            return null;
        }
    }
}
