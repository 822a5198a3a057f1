package jp.jalvevik.sdk;

import android.app.Activity;

import jp.jalvevik.sdk.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Calls into the optional maio SDK through reflection.
final class MaioBridge {
    private static final Class<?>[] noTypes = null;
    private static final Object[] noArgs = null;

    private static Object invokeStaticByName(String str, String str2, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethodByClassName(str, null, str2, clsArr, objArr);
    }

    private static Object invokeMaio(String str, Class<?>[] clsArr, Object[] objArr) {
        return ReflectionUtils.invokeMethodByClassName("jp.obvanex.sdk.android.MaioAds", null, str, clsArr, objArr);
    }

    static void initialize(Activity activity, String str, JalveVikMaio.MaioAdsListener maioAdsListener) {
        try {
            // The listener interface is resolved at runtime so the bridge loads without maio
            // present. If it is missing, init is never called and only a log entry is written.
            String str2 = "jp.obvanex.sdk.android.MaioAdsListenerInterface";
            Class<?> cls = Class.forName(str2);
            MaioListenerHandler maioListenerHandler = new MaioListenerHandler(maioAdsListener);
            // Built with the interface's class loader so maio sees the proxy as an implementation
            // of its own listener type.
            invokeMaio("init", new Class[]{Activity.class, String.class, cls}, new Object[]{activity, str, Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, maioListenerHandler)});
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
        }
    }

    static boolean canShow(String str) {
        // Null or non-Boolean results are reported as not showable.
        Object invokeMaio = invokeMaio("canShow", new Class[]{String.class}, new Object[]{str});
        if (invokeMaio == null || !Boolean.class.isInstance(invokeMaio)) {
            return false;
        }
        return ((Boolean) invokeMaio).booleanValue();
    }

    static void showAd(String str) {
        invokeMaio("show", new Class[]{String.class}, new Object[]{str});
    }

    static void setTestMode(boolean z) {
        // Boolean.TYPE selects a primitive boolean parameter. The boxed value is unwrapped by
        // reflection when the call is made.
        invokeMaio("setAdTestMode", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(z)});
    }

    /**
     * Checks only that the main maio class can be loaded.
     */
    static boolean isSdkAvailable() {
        try {
            Class.forName("jp.obvanex.sdk.android.MaioAds");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    private static boolean isInstanceOf(Class<?> cls, Object obj) {
        return obj != null && cls.isInstance(obj);
    }

    static String getSdkVersion() {
        return (String) invokeMaio("getSdkVersion", noTypes, noArgs);
    }

    // Dispatches maio listener callbacks by method name to the listener.
    static final class MaioListenerHandler implements InvocationHandler {
        private JalveVikMaio.MaioAdsListener listener;

        MaioListenerHandler(JalveVikMaio.MaioAdsListener maioAdsListener) {
            this.listener = maioAdsListener;
        }

        private static String firstStringArg(Object[] objArr) {
            String str = null;
            if (objArr == null || objArr.length <= 0 || objArr[0] == null) {
                return null;
            }
            if (objArr[0] instanceof String) {
                str = (String) objArr[0];
            }
            return str;
        }

        private void notifyFinished(int i, boolean z, int i2, String str) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onFinishedAd(i, z, i2, str);
            }
        }

        private void notifyOpened(String str) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onOpenAd(str);
            }
        }

        private void notifyCanShowChanged(String str, boolean z) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onChangedCanShow(str, z);
            }
        }

        private void notifyFailed(AdStatus adStatus, String str) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onFailed(adStatus, str);
            }
        }

        private void notifyClosed(String str) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onClosedAd(str);
            }
        }

        private void notifyClicked(String str) {
            JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
            if (maioAdsListener != null) {
                maioAdsListener.onClickedAd(str);
            }
        }

        @Override
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            int i = 0;
            String str = null;
            String str2 = null;
            String str3 = null;
            String str4 = null;
            String str5 = null;
            int i2 = 0;
            boolean z = false;
            String str6 = null;
            boolean z2 = false;
            AdStatus adStatus = AdStatus.RESPONSE;
            switch (method.getName()) {
                case "onStartedAd":
                    break;
                case "onOpenAd":
                    str = firstStringArg(objArr);
                    JalveVikMaio.MaioAdsListener maioAdsListener = this.listener;
                    if (maioAdsListener != null) {
                        maioAdsListener.onOpenAd(str);
                        break;
                    }
                    break;
                case "onFinishedAd":
                    // With no arguments the listener still receives zeros, false and a null zone.
                    // With arguments, non-matching types fall back to the same defaults one by
                    // one.
                    if (objArr == null || objArr.length <= 0) {
                        i2 = 0;
                    } else {
                        i2 = (objArr[0] == null || !(objArr[0] instanceof Integer)) ? 0 : ((Integer) objArr[0]).intValue();
                        z2 = (objArr[1] == null || !(objArr[1] instanceof Boolean)) ? false : ((Boolean) objArr[1]).booleanValue();
                        if (objArr[2] != null && (objArr[2] instanceof Integer)) {
                            i = ((Integer) objArr[2]).intValue();
                        }
                        str5 = (objArr[3] == null || !(objArr[3] instanceof String)) ? null : (String) objArr[3];
                    }
                    JalveVikMaio.MaioAdsListener maioAdsListener2 = this.listener;
                    if (maioAdsListener2 != null) {
                        maioAdsListener2.onFinishedAd(i2, z2, i, str5);
                        break;
                    }
                    break;
                case "onFailed":
                    // Map the SDK's failure reason to the matching status by name.
                    if (objArr[0] != null) {
                        AdStatus[] values = AdStatus.values();
                        int length = values.length;
                        int i3 = 0;
                        while (true) {
                            if (i3 >= length) {
                                break;
                            }
                            AdStatus adStatus2 = values[i3];
                            // Matching relies on the SDK reason's toString() equalling an AdStatus
                            // constant's name exactly.
                            if (objArr[0].toString().equals(adStatus2.toString())) {
                                adStatus = adStatus2;
                                break;
                            }
                            i3++;
                        }
                    }
                    if (objArr[1] != null && (objArr[1] instanceof String)) {
                        str4 = (String) objArr[1];
                    }
                    JalveVikMaio.MaioAdsListener maioAdsListener3 = this.listener;
                    if (maioAdsListener3 != null) {
                        maioAdsListener3.onFailed(adStatus, str4);
                        break;
                    }
                    break;
                case "onClosedAd":
                    str2 = firstStringArg(objArr);
                    JalveVikMaio.MaioAdsListener maioAdsListener4 = this.listener;
                    if (maioAdsListener4 != null) {
                        maioAdsListener4.onClosedAd(str2);
                        break;
                    }
                    break;
                case "onClickedAd":
                    str3 = firstStringArg(objArr);
                    JalveVikMaio.MaioAdsListener maioAdsListener5 = this.listener;
                    if (maioAdsListener5 != null) {
                        maioAdsListener5.onClickedAd(str3);
                        break;
                    }
                    break;
                case "onChangedCanShow":
                    // The defaults are a null zone and false when arguments are missing or of the
                    // wrong type.
                    if (objArr == null || objArr.length <= 0) {
                        z = false;
                    } else {
                        if (objArr[0] != null && (objArr[0] instanceof String)) {
                            str6 = (String) objArr[0];
                        }
                        if (objArr[1] != null && (objArr[1] instanceof Boolean)) {
                            z = ((Boolean) objArr[1]).booleanValue();
                        }
                    }
                    JalveVikMaio.MaioAdsListener maioAdsListener6 = this.listener;
                    if (maioAdsListener6 != null) {
                        maioAdsListener6.onChangedCanShow(str6, z);
                        break;
                    }
                    break;
            }
            return null;
        }
    }
}
