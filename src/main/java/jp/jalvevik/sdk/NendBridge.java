/*
 * Creates and drives optional video ad objects through reflection, so the ad SDK's classes are
 * needed only at run time. loadInterstitialVideo and loadRewardedVideo build an ad from a context,
 * spot id and API key, start loading it, attach a Proxy on the SDK's listener interface, and
 * return the ad object for later calls such as isLoaded. Each proxy handler passes the callback's
 * first argument to JalveVikNend.findAdSlot and looks up ZoneData by that slot's adId. It then
 * maps the callback name to one listener call. The two handlers have the same shape and differ
 * only in the names they map.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;

import jp.jalvevik.sdk.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Calls into the optional nend SDK through reflection.
final class NendBridge {

    static Object loadInterstitialVideo(Context context, int spotId, String apiKey, JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener) {
        Object ad = null;
        try {
            // The constructor is looked up with exactly (Context, int, String); spotId is boxed
            // for newInstance and unboxed again to the primitive int parameter.
            ad = Class.forName("net.nend.android.NendAdInterstitialVideo").getConstructor(Context.class, Integer.TYPE, String.class).newInstance(context, spotId, apiKey);
            // Loading starts here, before the listener proxy is built and attached in the next
            // steps.
            invokeMethod(ad.getClass(), ad, "loadAd", null, null);
            Class<?> cls = Class.forName("net.nend.android.NendAdVideoListener");
            NendInterstitialHandler nendInterstitialHandler = new NendInterstitialHandler(nendAdsInterstitialListener);
            invokeMethod(ad.getClass(), ad, "setAdListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, nendInterstitialHandler)});
            return ad;
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            Logger.logException(e.getMessage(), e);
            return ad;
        }
    }

    // Dispatches nend interstitial video callbacks to the listener.
    static final class NendInterstitialHandler implements InvocationHandler {
        /**
         * May be null; each notify method checks it before calling.
         */
        private JalveVikNend.NendAdsInterstitialListener listener;

        NendInterstitialHandler(JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener) {
            this.listener = nendAdsInterstitialListener;
        }

        private void notifyLoaded(ZoneData zoneData) {
            JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener = this.listener;
            if (nendAdsInterstitialListener != null) {
                nendAdsInterstitialListener.onLoaded(zoneData);
            }
        }

        private void notifyFailedToLoad(ZoneData zoneData, int errorCode) {
            JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener = this.listener;
            if (nendAdsInterstitialListener != null) {
                nendAdsInterstitialListener.onFailedToLoad(zoneData, errorCode);
            }
        }

        private void notifyClosed(ZoneData zoneData, AdSlot adSlot) {
            JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener = this.listener;
            if (nendAdsInterstitialListener != null) {
                nendAdsInterstitialListener.onClosed(zoneData, adSlot);
            }
        }

        private void notifyShown(ZoneData zoneData) {
            JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener = this.listener;
            if (nendAdsInterstitialListener != null) {
                nendAdsInterstitialListener.onShown(zoneData);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            int errorCode = 0;
            String methodName = method.getName();
            Object nend = null;
            if (args != null) {
                if (args.length > 0) {
                    nend = args[0];
                }
            }
            // When findAdSlot returns null for the first argument, nothing is forwarded. That
            // argument is null when args is null or empty.
            AdSlot adSlot = JalveVikNend.findAdSlot(nend);
            if (adSlot == null) {
                return null;
            }
            // The ZoneData is looked up by the slot's adId with the NEND lookup type and passed
            // unchanged to whichever listener call follows.
            ZoneData zoneData = ReflectionUtils.getZoneData(adSlot.adId, AdsConfig.ZoneLookupType.NEND);
            char c = '\uffff';
            switch (methodName) {
                case "onShown":
                    c = 1;
                    break;
                case "onFailedToLoad":
                    c = 3;
                    break;
                case "onClosed":
                    c = 2;
                    break;
                case "onLoaded":
                    c = 0;
                    break;
            }
            switch (c) {
                case 0:
                    notifyLoaded(zoneData);
                    break;
                case 1:
                    notifyShown(zoneData);
                    break;
                case 2:
                    notifyClosed(zoneData, adSlot);
                    break;
                case 3:
                    // The error code is unboxed from the second argument as an Integer. A null
                    // array, an empty array or a null second argument leaves it at 0.
                    if (!(args == null || args.length <= 0 || args[1] == null)) {
                        errorCode = (Integer) args[1];
                    }
                    notifyFailedToLoad(zoneData, errorCode);
                    break;
            }
            return null;
        }
    }

    static Object loadRewardedVideo(Context context, int spotId, String apiKey, JalveVikNend.NendAdsRewardListener nendAdsRewardListener) {
        Object ad = null;
        try {
            ad = Class.forName("net.nend.android.NendAdRewardedVideo").getConstructor(Context.class, Integer.TYPE, String.class).newInstance(context, spotId, apiKey);
            invokeMethod(ad.getClass(), ad, "loadAd", null, null);
            // Same sequence as loadInterstitialVideo: build, load, then attach a proxy on the
            // rewarded listener interface backed by NendRewardHandler.
            Class<?> cls = Class.forName("net.nend.android.NendAdRewardedListener");
            NendRewardHandler nendRewardHandler = new NendRewardHandler(nendAdsRewardListener);
            invokeMethod(ad.getClass(), ad, "setAdListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, nendRewardHandler)});
            return ad;
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            Logger.logException(e.getMessage(), e);
            return ad;
        }
    }

    // Dispatches nend rewarded video callbacks to the listener.
    static final class NendRewardHandler implements InvocationHandler {
        /**
         * May be null; each notify method checks it before calling.
         */
        private JalveVikNend.NendAdsRewardListener listener;

        NendRewardHandler(JalveVikNend.NendAdsRewardListener nendAdsRewardListener) {
            this.listener = nendAdsRewardListener;
        }

        private void notifyLoaded(ZoneData zoneData) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onLoaded(zoneData);
            }
        }

        private void notifyFailedToLoad(ZoneData zoneData, int errorCode) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onFailedToLoad(zoneData, errorCode);
            }
        }

        private void notifyClosed(ZoneData zoneData, AdSlot adSlot) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onClosed(zoneData, adSlot);
            }
        }

        private void notifyRewarded(ZoneData zoneData) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onRewarded(zoneData);
            }
        }

        private void notifyShown(ZoneData zoneData) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onShown(zoneData);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            int errorCode = 0;
            String methodName = method.getName();
            Object nend = null;
            if (args != null) {
                if (args.length > 0) {
                    nend = args[0];
                }
            }
            // Same drop rule as the interstitial handler: with no AdSlot for the first argument,
            // no listener is called.
            AdSlot adSlot = JalveVikNend.findAdSlot(nend);
            if (adSlot == null) {
                return null;
            }
            ZoneData zoneData = ReflectionUtils.getZoneData(adSlot.adId, AdsConfig.ZoneLookupType.NEND);
            // The codes here differ from the interstitial handler's: 0 is loaded, 1 rewarded, 2
            // shown, 3 closed and 4 failed to load. Both switches in this method must agree on
            // them.
            char c = '\uffff';
            switch (methodName) {
                case "onLoaded":
                    c = 0;
                    break;
                case "onRewarded":
                    c = 1;
                    break;
                case "onShown":
                    c = 2;
                    break;
                case "onClosed":
                    c = 3;
                    break;
                case "onFailedToLoad":
                    c = 4;
                    break;
            }
            switch (c) {
                case 0:
                    notifyLoaded(zoneData);
                    break;
                case 1:
                    notifyRewarded(zoneData);
                    break;
                case 2:
                    notifyShown(zoneData);
                    break;
                case 3:
                    notifyClosed(zoneData, adSlot);
                    break;
                case 4:
                    // As in the interstitial handler, the code comes from the second argument and
                    // stays 0 when the array is null or empty or that argument is null.
                    if (!(args == null || args.length <= 0 || args[1] == null)) {
                        errorCode = (Integer) args[1];
                    }
                    notifyFailedToLoad(zoneData, errorCode);
                    break;
            }
            return null;
        }
    }

    /**
     * Package-visible wrapper used by both load methods and the helpers below; it passes all five
     * arguments unchanged to ReflectionUtils.invokeMethod.
     */
    static Object invokeMethod(Class<?> cls, Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethod(cls, target, methodName, parameterTypes, args);
    }

    private static void loadAd(Object ad) {
        try {
            invokeMethod(ad.getClass(), ad, "loadAd", null, null);
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    private static void showAd(Activity activity, Object ad) {
        try {
            // showAd is looked up with a single Activity parameter on the ad object's runtime
            // class.
            invokeMethod(ad.getClass(), ad, "showAd", new Class[]{Activity.class}, new Object[]{activity});
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    private static boolean isInstanceOf(Class<?> type, Object value) {
        return value != null && type.isInstance(value);
    }

    /**
     * Returns true only when the SDK's isLoaded returns Boolean true. A null or non-Boolean
     * result, or an IllegalArgumentException from the call, gives false.
     */
    static boolean isLoaded(Object ad) {
        boolean loaded = false;
        try {
            Object result = invokeMethod(ad.getClass(), ad, "isLoaded", null, null);
            if (result != null && Boolean.class.isInstance(result)) {
                loaded = (Boolean) result;
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
        return loaded;
    }

    /**
     * Checks only the rewarded video class; it does not check the interstitial class or the
     * listener interfaces.
     */
    static boolean isRewardedAvailable() {
        try {
            Class.forName("net.nend.android.NendAdRewardedVideo");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    /**
     * VERSION_NAME is read as a static field, so the object passed to get is ignored. Any lookup
     * failure is logged and null is returned.
     */
    static String getSdkVersion() {
        String version = null;
        try {
            Class<?> cls = Class.forName("net.nend.android.BuildConfig");
            Field field = cls.getField("VERSION_NAME");
            field.setAccessible(true);
            version = (String) field.get(cls);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
            Logger.logException(e.getMessage(), e);
        }
        return version;
    }
}
