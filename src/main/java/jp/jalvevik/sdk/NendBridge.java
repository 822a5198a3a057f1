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

    /**
     * Constructs the nend interstitial object, starts loading, then attaches the listener proxy.
     * Any reflective failure is logged. The return value is null if construction failed, otherwise
     * whatever object was built.
     */
    static Object loadInterstitialVideo(Context context, int i, String str, JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener) {
        Object obj = null;
        try {
            // The constructor is looked up as (Context, int, String). The int is boxed here and
            // unwrapped by reflection.
            obj = Class.forName("net.nend.android.NendAdInterstitialVideo").getConstructor(Context.class, Integer.TYPE, String.class).newInstance(context, Integer.valueOf(i), str);
            invokeMethod(obj.getClass(), obj, "loadAd", null, null);
            Class<?> cls = Class.forName("net.nend.android.NendAdVideoListener");
            NendInterstitialHandler nendInterstitialHandler = new NendInterstitialHandler(nendAdsInterstitialListener);
            invokeMethod(obj.getClass(), obj, "setAdListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, nendInterstitialHandler)});
            return obj;
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            Logger.logException(e.getMessage(), e);
            return obj;
        }
    }

    // Dispatches nend interstitial video callbacks to the listener.
    static final class NendInterstitialHandler implements InvocationHandler {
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

        private void notifyFailedToLoad(ZoneData zoneData, int i) {
            JalveVikNend.NendAdsInterstitialListener nendAdsInterstitialListener = this.listener;
            if (nendAdsInterstitialListener != null) {
                nendAdsInterstitialListener.onFailedToLoad(zoneData, i);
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
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            int i = 0;
            String methodName = method.getName();
            Object nend = null;
            if (objArr != null) {
                if (objArr.length > 0) {
                    nend = objArr[0];
                }
            }
            AdSlot findAdSlot = JalveVikNend.findAdSlot(nend);
            if (findAdSlot == null) {
                return null;
            }
            // Zone data is resolved from the slot's ad id under the nend lookup type, before the
            // callback is dispatched.
            ZoneData zoneData = ReflectionUtils.getZoneData(findAdSlot.adId, AdsConfig.ZoneLookupType.NEND);
            char c = '\uffff';
            // These case values are the String.hashCode results for the callback names. The equals
            // checks guard against hash collisions, so renaming a case string also requires
            // changing its hash.
            switch (methodName.hashCode()) {
                case -1337238926:
                    if (methodName.equals("onShown")) {
                        c = 1;
                        break;
                    }
                    break;
                case -351421411:
                    if (methodName.equals("onFailedToLoad")) {
                        c = 3;
                        break;
                    }
                    break;
                case 1040889899:
                    if (methodName.equals("onClosed")) {
                        c = 2;
                        break;
                    }
                    break;
                case 1300891332:
                    if (methodName.equals("onLoaded")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    if (this.listener != null) {
                        this.listener.onLoaded(zoneData);
                        break;
                    }
                    break;
                case 1:
                    if (this.listener != null) {
                        this.listener.onShown(zoneData);
                        break;
                    }
                    break;
                case 2:
                    if (this.listener != null) {
                        this.listener.onClosed(zoneData, findAdSlot);
                        break;
                    }
                    break;
                case 3:
                    // Reads the second argument as an Integer error code, defaulting to 0 when it
                    // is null.
                    if (!(objArr == null || objArr.length <= 0 || objArr[1] == null)) {
                        i = ((Integer) objArr[1]).intValue();
                    }
                    if (this.listener != null) {
                        this.listener.onFailedToLoad(zoneData, i);
                        break;
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * Same sequence as the interstitial loader, using the rewarded video class and the rewarded
     * listener interface.
     */
    static Object loadRewardedVideo(Context context, int i, String str, JalveVikNend.NendAdsRewardListener nendAdsRewardListener) {
        Object obj = null;
        try {
            obj = Class.forName("net.nend.android.NendAdRewardedVideo").getConstructor(Context.class, Integer.TYPE, String.class).newInstance(context, Integer.valueOf(i), str);
            invokeMethod(obj.getClass(), obj, "loadAd", null, null);
            Class<?> cls = Class.forName("net.nend.android.NendAdRewardedListener");
            NendRewardHandler nendRewardHandler = new NendRewardHandler(nendAdsRewardListener);
            invokeMethod(obj.getClass(), obj, "setAdListener", new Class[]{cls}, new Object[]{Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, nendRewardHandler)});
            return obj;
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InstantiationException | ClassNotFoundException | InvocationTargetException e) {
            Logger.logException(e.getMessage(), e);
            return obj;
        }
    }

    // Dispatches nend rewarded video callbacks to the listener.
    static final class NendRewardHandler implements InvocationHandler {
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

        private void notifyFailedToLoad(ZoneData zoneData, int i) {
            JalveVikNend.NendAdsRewardListener nendAdsRewardListener = this.listener;
            if (nendAdsRewardListener != null) {
                nendAdsRewardListener.onFailedToLoad(zoneData, i);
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
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            int i = 0;
            String methodName = method.getName();
            Object nend = null;
            if (objArr != null) {
                if (objArr.length > 0) {
                    nend = objArr[0];
                }
            }
            AdSlot findAdSlot = JalveVikNend.findAdSlot(nend);
            if (findAdSlot == null) {
                return null;
            }
            ZoneData zoneData = ReflectionUtils.getZoneData(findAdSlot.adId, AdsConfig.ZoneLookupType.NEND);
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
                    if (this.listener != null) {
                        this.listener.onLoaded(zoneData);
                        break;
                    }
                    break;
                case 1:
                    if (this.listener != null) {
                        this.listener.onRewarded(zoneData);
                        break;
                    }
                    break;
                case 2:
                    if (this.listener != null) {
                        this.listener.onShown(zoneData);
                        break;
                    }
                    break;
                case 3:
                    if (this.listener != null) {
                        this.listener.onClosed(zoneData, findAdSlot);
                        break;
                    }
                    break;
                case 4:
                    // The error code comes from the second argument and defaults to 0 when it is
                    // null.
                    if (!(objArr == null || objArr.length <= 0 || objArr[1] == null)) {
                        i = ((Integer) objArr[1]).intValue();
                    }
                    if (this.listener != null) {
                        this.listener.onFailedToLoad(zoneData, i);
                        break;
                    }
                    break;
            }
            return null;
        }
    }

    static Object invokeMethod(Class<?> cls, Object obj, String str, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethod(cls, obj, str, clsArr, objArr);
    }

    /**
     * Only IllegalArgumentException is caught here; other exceptions propagate to the caller.
     */
    private static void loadAd(Object obj) {
        try {
            invokeMethod(obj.getClass(), obj, "loadAd", null, null);
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    /**
     * The ad is shown on the given Activity, matched by a showAd(Activity) signature.
     */
    private static void showAd(Activity activity, Object obj) {
        try {
            invokeMethod(obj.getClass(), obj, "showAd", new Class[]{Activity.class}, new Object[]{activity});
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    private static boolean isInstanceOf(Class<?> cls, Object obj) {
        return obj != null && cls.isInstance(obj);
    }

    /**
     * Returns false unless the SDK returns a Boolean. An IllegalArgumentException is logged and
     * also yields false.
     */
    static boolean isLoaded(Object obj) {
        boolean z = false;
        try {
            Object invokeMethod = invokeMethod(obj.getClass(), obj, "isLoaded", null, null);
            if (invokeMethod != null && Boolean.class.isInstance(invokeMethod)) {
                z = ((Boolean) invokeMethod).booleanValue();
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
        }
        return z;
    }

    /**
     * Probes for the rewarded video class only.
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
     * Reads the library's public static VERSION_NAME field. For a static field the object passed
     * to get is ignored. Any lookup or access failure is logged and returns null.
     */
    static String getSdkVersion() {
        String str = null;
        try {
            Class<?> cls = Class.forName("net.nend.android.BuildConfig");
            Field field = cls.getField("VERSION_NAME");
            field.setAccessible(true);
            str = (String) field.get(cls);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
            Logger.logException(e.getMessage(), e);
        }
        return str;
    }
}
