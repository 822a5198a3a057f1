/*
 * Wraps an optional ad SDK that is reached only through reflection on class names, so the app can
 * run without it. Calls go through invokeMaio as static calls on the SDK's main class, and boolean
 * results are type-checked before use. initialize is the only call that registers callbacks. It
 * builds a Proxy on the SDK's listener interface, backed by MaioListenerHandler. That handler
 * decodes each callback by its method name and positional arguments and forwards it to a
 * JalveVikMaio.MaioAdsListener.
 */
package jp.jalvevik.sdk;

import android.app.Activity;

import jp.jalvevik.sdk.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Calls into the optional maio SDK through reflection.
final class MaioBridge {
    /**
     * Null parameter types and null arguments are passed for the no-argument getSdkVersion call.
     */
    private static final Class<?>[] noTypes = null;
    private static final Object[] noArgs = null;

    private static Object invokeStaticByName(String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethodByClassName(className, null, methodName, parameterTypes, args);
    }

    /**
     * The null target makes every call a static call on the SDK's main class.
     */
    private static Object invokeMaio(String methodName, Class<?>[] parameterTypes, Object[] args) {
        return ReflectionUtils.invokeMethodByClassName("jp.obvanex.sdk.android.MaioAds", null, methodName, parameterTypes, args);
    }

    static void initialize(Activity activity, String mediaId, JalveVikMaio.MaioAdsListener maioAdsListener) {
        try {
            // If the listener interface cannot be loaded, the exception is logged and init is
            // never invoked through this path.
            Class<?> listenerInterface = Class.forName("jp.obvanex.sdk.android.MaioAdsListenerInterface");
            MaioListenerHandler maioListenerHandler = new MaioListenerHandler(maioAdsListener);
            // The proxy uses the interface's own loader and type, so it satisfies init's third
            // parameter; every callback the SDK makes on it lands in maioListenerHandler.invoke.
            invokeMaio("init", new Class[]{Activity.class, String.class, listenerInterface}, new Object[]{activity, mediaId, Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[]{listenerInterface}, maioListenerHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static boolean canShow(String zoneId) {
        // A null result or any non-Boolean result reads as false.
        Object canShow = invokeMaio("canShow", new Class[]{String.class}, new Object[]{zoneId});
        if (canShow == null || !Boolean.class.isInstance(canShow)) {
            return false;
        }
        return (Boolean) canShow;
    }

    static void showAd(String zoneId) {
        invokeMaio("show", new Class[]{String.class}, new Object[]{zoneId});
    }

    static void setTestMode(boolean enabled) {
        // Boolean.TYPE selects a primitive boolean parameter; reflection unboxes the boxed
        // argument when it makes the call.
        invokeMaio("setAdTestMode", new Class[]{Boolean.TYPE}, new Object[]{enabled});
    }

    /**
     * Only checks that the main class loads; it makes no call into the SDK.
     */
    static boolean isSdkAvailable() {
        try {
            Class.forName("jp.obvanex.sdk.android.MaioAds");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    private static boolean isInstanceOf(Class<?> type, Object value) {
        return value != null && type.isInstance(value);
    }

    /**
     * The cast assumes a String result; a null result passes through as null.
     */
    static String getSdkVersion() {
        return (String) invokeMaio("getSdkVersion", noTypes, noArgs);
    }

    // Dispatches maio listener callbacks by method name to the listener.
    static final class MaioListenerHandler implements InvocationHandler {
        /**
         * May be null; each notify method checks it before calling.
         */
        private JalveVikMaio.MaioAdsListener listener;

        MaioListenerHandler(JalveVikMaio.MaioAdsListener maioAdsListener) {
            this.listener = maioAdsListener;
        }

        /**
         * Returns args[0] when it is a non-null String. A null array, an empty array, a null first
         * element or any other type gives null.
         */
        private static String firstStringArg(Object[] args) {
            String first = null;
            if (args == null || args.length <= 0 || args[0] == null) {
                return null;
            }
            if (args[0] instanceof String) {
                first = (String) args[0];
            }
            return first;
        }

        private void notifyFinished(int playTime, boolean skipped, int duration, String zoneId) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onFinishedAd(playTime, skipped, duration, zoneId);
            }
        }

        private void notifyOpened(String zoneId) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onOpenAd(zoneId);
            }
        }

        private void notifyCanShowChanged(String zoneId, boolean canShow) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onChangedCanShow(zoneId, canShow);
            }
        }

        private void notifyFailed(AdStatus adStatus, String zoneId) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onFailed(adStatus, zoneId);
            }
        }

        private void notifyClosed(String zoneId) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onClosedAd(zoneId);
            }
        }

        private void notifyClicked(String zoneId) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onClickedAd(zoneId);
            }
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            // Every local gets a default first, so each case can fall back on it: zone ids null,
            // numbers 0, flags false, and status RESPONSE when no failure reason matches.
            int duration = 0;
            String openedZoneId = null;
            String closedZoneId = null;
            String clickedZoneId = null;
            String failedZoneId = null;
            String finishedZoneId = null;
            int playTime = 0;
            boolean canShow = false;
            String changedZoneId = null;
            boolean skipped = false;
            AdStatus adStatus = AdStatus.RESPONSE;
            switch (method.getName()) {
                // Start callbacks are accepted, but this handler passes nothing on for them.
                case "onStartedAd":
                    break;
                case "onOpenAd":
                    openedZoneId = firstStringArg(args);
                    notifyOpened(openedZoneId);
                    break;
                case "onFinishedAd":
                    // With no arguments the listener still gets (0, false, 0, null). Otherwise it
                    // reads four positions, play time, skipped, duration and zone id, and a null
                    // or wrongly typed value keeps its default. Example: {30, false, 30, "z"}
                    // gives (30, false, 30, "z"), while {null, TRUE, "x", "z"} gives (0, true, 0,
                    // "z").
                    if (args == null || args.length <= 0) {
                        playTime = 0;
                    } else {
                        playTime = (args[0] == null || !(args[0] instanceof Integer)) ? 0 : (Integer) args[0];
                        skipped = (args[1] == null || !(args[1] instanceof Boolean)) ? false : (Boolean) args[1];
                        if (args[2] != null && (args[2] instanceof Integer)) {
                            duration = (Integer) args[2];
                        }
                        finishedZoneId = (args[3] == null || !(args[3] instanceof String)) ? null : (String) args[3];
                    }
                    notifyFinished(playTime, skipped, duration, finishedZoneId);
                    break;
                case "onFailed":
                    // Map the SDK's failure reason to the matching status by name.
                    if (args[0] != null) {
                        // Scans the AdStatus constants in declaration order, comparing the
                        // reason's toString with each constant's toString; the first equal one
                        // wins. An unmatched name leaves RESPONSE.
                        AdStatus[] values = AdStatus.values();
                        int length = values.length;
                        int index = 0;
                        while (true) {
                            if (index >= length) {
                                break;
                            }
                            AdStatus candidate = values[index];
                            if (args[0].toString().equals(candidate.toString())) {
                                adStatus = candidate;
                                break;
                            }
                            index++;
                        }
                    }
                    // The zone id comes from the second argument and stays null if that argument
                    // is null or not a String.
                    if (args[1] != null && (args[1] instanceof String)) {
                        failedZoneId = (String) args[1];
                    }
                    notifyFailed(adStatus, failedZoneId);
                    break;
                case "onClosedAd":
                    closedZoneId = firstStringArg(args);
                    notifyClosed(closedZoneId);
                    break;
                case "onClickedAd":
                    clickedZoneId = firstStringArg(args);
                    notifyClicked(clickedZoneId);
                    break;
                case "onChangedCanShow":
                    // Reads the zone id and then the can-show flag. With no arguments the listener
                    // gets (null, false), and each argument of the wrong type keeps its default.
                    if (args == null || args.length <= 0) {
                        canShow = false;
                    } else {
                        if (args[0] != null && (args[0] instanceof String)) {
                            changedZoneId = (String) args[0];
                        }
                        if (args[1] != null && (args[1] instanceof Boolean)) {
                            canShow = (Boolean) args[1];
                        }
                    }
                    notifyCanShowChanged(changedZoneId, canShow);
                    break;
            }
            // Null is returned for every method name, including names no case matches.
            return null;
        }
    }
}
