package jp.jalvevik.sdk;

import android.app.Activity;

import jp.jalvevik.sdk.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Calls into the optional VeltaNex SDK through reflection.
final class GlossomBridge {
    private static final Class<?>[] noTypes = null;
    private static final Object[] noArgs = null;

    private static Object invokeMethod(Class<?> clazz, Object obj, String str, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethod(clazz, obj, str, clsArr, objArr);
    }

    private static Object invokeStaticByName(String str, String str2, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethodByClassName(str, null, str2, clsArr, objArr);
    }

    private static Object invokeVeltaNex(String str, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethodByClassName("com.veltanex.sdk.VeltaNex", null, str, clsArr, objArr);
    }

    /**
     * Yields null for a null or empty array, or when the first argument is not a String. Callers
     * therefore forward a null zone instead of failing.
     */
    private static String firstStringArg(Object[] objArr) {
        if (objArr == null || objArr.length <= 0 || objArr[0] == null) {
            return null;
        }
        if (objArr[0] instanceof String) {
            return (String) objArr[0];
        }
        return null;
    }

    /**
     * Hands the SDK's configure a null in the second String position and the caller's string in
     * the third. Overload lookup goes by the declared parameter types, so the null does not affect
     * which method is chosen.
     */
    static void configure(Activity activity, String str, String[] strArr) {
        String str2 = null;
        invokeVeltaNex("configure", new Class[]{Activity.class, String.class, String.class, String[].class}, new Object[]{activity, str2, str, strArr});
    }

    private static boolean isInstanceOf(Class<?> cls, Object obj) {
        return obj != null && cls.isInstance(obj);
    }

    /**
     * Wraps the caller's availability listener in a dynamic proxy of the SDK's listener interface.
     * If the interface class is absent, the error is logged and nothing is registered.
     */
    static void registerAvailabilityListener(JalveVikGlossom.AdAvailableListener adAvailableListener) {
        try {
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdAvailabilityListener");
            AvailabilityHandler availabilityHandler = new AvailabilityHandler(adAvailableListener);
            // The proxy is built with the listener interface's own class loader. That lets the SDK
            // accept it as an instance of its interface even though this class never names that
            // type at compile time.
            invokeVeltaNex("addAdAvailabilityListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, availabilityHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Same proxy pattern as the availability listener. setAdRewardListener replaces the listener
     * rather than adding one.
     */
    static void setRewardListener(JalveVikGlossom.AdRewardListener adRewardListener) {
        try {
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdRewardListener");
            RewardHandler rewardHandler = new RewardHandler(adRewardListener);
            invokeVeltaNex("setAdRewardListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, rewardHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static void showVideo(String str, JalveVikGlossom.AdListener adListener) {
        showAdWithListener("showVideo", str, adListener);
    }

    static void showRewardVideo(String str, JalveVikGlossom.AdListener adListener) {
        showAdWithListener("showRewardVideo", str, adListener);
    }

    /**
     * The SDK method name is passed in, so showVideo and showRewardVideo share this path. Each
     * call builds a fresh proxy, so callbacks reach the listener given for that particular show.
     */
    private static void showAdWithListener(String str, String str2, JalveVikGlossom.AdListener adListener) {
        try {
            Class<?> cls = Class.forName("com.veltanex.listener.VeltaNexAdListener");
            AdListenerHandler adListenerHandler = new AdListenerHandler(adListener);
            invokeVeltaNex(str, new Class[]{String.class, cls}, new Object[]{str2, Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, adListenerHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * Anything other than a Boolean result, including null, counts as not ready.
     */
    static boolean isReady(String str) {
        Object invokeVeltaNex = invokeVeltaNex("isReady", new Class[]{String.class}, new Object[]{str});
        if (isInstanceOf(Boolean.class, invokeVeltaNex)) {
            return ((Boolean) invokeVeltaNex).booleanValue();
        }
        return false;
    }

    static String getSdkVersion() {
        // The cast assumes the SDK returns a String or null.
        return (String) invokeVeltaNex("getSdkVersion", noTypes, noArgs);
    }

    static void addTestDevice(String str) {
        invokeVeltaNex("addTestDevice", new Class[]{String.class}, new Object[]{str});
    }

    /**
     * Probes for the SDK's main class only. A true result says nothing about whether individual
     * methods exist.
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
        private JalveVikGlossom.AdListener listener;

        AdListenerHandler(JalveVikGlossom.AdListener adListener) {
            this.listener = adListener;
        }

        private void notifyAdStarted(String str) {
            JalveVikGlossom.AdListener adListener = this.listener;
            if (adListener != null) {
                adListener.onAdStarted(str);
            }
        }

        private void notifyAdClosed(String str) {
            JalveVikGlossom.AdListener adListener = this.listener;
            if (adListener != null) {
                adListener.onAdClose(str);
            }
        }

        @Override
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            String methodName = method.getName();
            String zone = null;
            if("onVeltaNexVideoStart".equals(methodName)) {
                zone = GlossomBridge.firstStringArg(objArr);
                JalveVikGlossom.AdListener adListener = this.listener;
                if (adListener != null) {
                    adListener.onAdStarted(zone);
                }
            } else if ("onVeltaNexVideoClose".equals(methodName)) {
                zone = GlossomBridge.firstStringArg(objArr);
                JalveVikGlossom.AdListener adListener2 = this.listener;
                if (adListener2 != null) {
                    adListener2.onAdClose(zone);
                }
            }
            
            return null;
        }
    }

    // Reads the reward's "success" flag and passes the result to the reward listener.
    static final class RewardHandler implements InvocationHandler {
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
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            boolean z = false;
            try {
                Class<?> cls = Class.forName("com.veltanex.sdk.VeltaNexAdReward");
                if (objArr != null && objArr.length > 0 && GlossomBridge.isInstanceOf(cls, objArr[0])) {
                    Object invokeMethod = GlossomBridge.invokeMethod(cls, objArr[0], "success", GlossomBridge.noTypes, GlossomBridge.noArgs);
                    if (invokeMethod != null && (invokeMethod instanceof Boolean)) {
                        z = ((Boolean) invokeMethod).booleanValue();
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.logException(e.getMessage(), e);
            }
            JalveVikGlossom.RewardResult rewardResult = new JalveVikGlossom.RewardResult(z);
            JalveVikGlossom.AdRewardListener adRewardListener = this.listener;
            if (adRewardListener != null) {
                adRewardListener.onReward(rewardResult);
            }
            return null;
        }
    }

    // Forwards availability changes (zone, available) to the listener.
    static final class AvailabilityHandler implements InvocationHandler {
        private JalveVikGlossom.AdAvailableListener listener;

        AvailabilityHandler(JalveVikGlossom.AdAvailableListener adAvailableListener) {
            this.listener = adAvailableListener;
        }

        private void notifyAvailabilityChanged(String str, boolean z) {
            JalveVikGlossom.AdAvailableListener adAvailableListener = this.listener;
            if (adAvailableListener != null) {
                adAvailableListener.onAdAvailabilityChange(str, z);
            }
        }

        @Override
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            String str = null;
            boolean z = false;
            if (objArr != null && objArr.length > 1) {
                boolean isInstanceOf = GlossomBridge.isInstanceOf(String.class, objArr[0]);
                boolean isInstanceOf2 = GlossomBridge.isInstanceOf(Boolean.class, objArr[1]);
                if (isInstanceOf && isInstanceOf2) {
                    str = (String) objArr[0];
                    z = ((Boolean) objArr[1]).booleanValue();
                }
            }
            JalveVikGlossom.AdAvailableListener adAvailableListener = this.listener;
            if (adAvailableListener != null) {
                adAvailableListener.onAdAvailabilityChange(str, z);
            }
            return null;
        }
    }
}
