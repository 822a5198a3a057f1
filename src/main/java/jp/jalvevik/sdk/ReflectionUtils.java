/*
 * Holds small helpers: reflective method calls that log and return null on failure, URL encoding
 * for OAuth signing, and a zone lookup handed to the AdsConfig singleton.
 */
package jp.jalvevik.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import jp.jalvevik.sdk.util.Logger;

final class ReflectionUtils {

    /**
     * getMethod finds only public methods, inherited ones included; pass null as self for a static
     * method. Every reflective failure, including an exception thrown by the target, is logged and
     * returned as null, so a null result can also mean the method itself returned null.
     */
    static Object invokeMethod(Class<?> clazz, Object self, String methodName,
                        Class<?>[] paramTypes, Object[] args) {
        Object result;
        try {
            Method method = clazz.getMethod(methodName, paramTypes);
            result = method.invoke(self, args);
        } catch (IllegalAccessException e) {
            Logger.logException(e.getMessage(), e);
            result = null;
        } catch (IllegalArgumentException e) {
            Logger.logException(e.getMessage(), e);
            result = null;
        } catch (NoSuchMethodException e) {
            Logger.logException(e.getMessage(), e);
            result = null;
        } catch (InvocationTargetException e) {
            Logger.logException(e.getMessage(), e);
            result = null;
        }
        return result;
    }

    /**
     * A class that cannot be loaded is logged and also yields null.
     */
    static Object invokeMethodByClassName(String className, Object self, String methodName,
                                          Class<?>[] paramTypes, Object[] args) {
        Object result;
        try {
            Class<?> clazz = Class.forName(className);
            result = invokeMethod(clazz, self, methodName, paramTypes, args);
        } catch (ClassNotFoundException e) {
            Logger.logException(e.getMessage(), e);
            result = null;
        }
        return result;
    }

    // URL-encodes with spaces as %20 instead of '+'
    static String urlEncode(String str) {
        // A literal '+' in the input is already encoded as %2B, so any '+' left stands for a
        // space. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        try {
            String encoded = URLEncoder.encode(str, "UTF-8");
            if (encoded.contains("+")) {
                encoded = encoded.replaceAll("\\+", "%20");
            }
            return encoded;

        } catch (Throwable e) {
            // UTF-8 is always available in Java, so the checked encoding exception is rethrown
            // unchecked instead of being declared.
            throw sneakyThrow(e);
        }
    }

    static ZoneData getZoneData(String zoneId, AdsConfig.ZoneLookupType type) {
        return AdsConfig.getInstance().getDataFromZoneId(zoneId, type);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
