/*
 * Supplies a device identifier for API requests as a hex string of AES-encrypted bytes. getUidType
 * chooses the source once per instance: devices whose manufacturer equals one fixed string use the
 * Android ID, and all others use the advertising ID. The advertising ID is read by reflection from
 * Google Play Services and cached only after a call that allows fetching; calls that don't allow
 * it return the cached value or nothing. Both sources pass through encryptAes with the same fixed
 * key.
 */
package jp.jalvevik.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.jalvevik.sdk.util.AesCipher;
import jp.jalvevik.sdk.util.HexEncoder;
import jp.jalvevik.sdk.util.Logger;

final class DeviceIdProvider {

    private static DeviceIdProvider instance = null;

    private Context context;
    /**
     * Starts as UIDTYPE_NONE and is set on the first getUidType call; after that it only ever
     * holds UIDTYPE_ADVERTISING or UIDTYPE_ANDROID.
     */
    private int uidType = UIDTYPE_NONE;
    private static final int UIDTYPE_ADVERTISING = 1;
    private static final int UIDTYPE_ANDROID = 2;
    private static final int UIDTYPE_NONE = 0;
    private String advertisingId = null;

    /**
     * Encrypts with AES/ECB/PKCS5Padding and returns hex, or null after logging any caught crypto
     * failure. The key must be 16, 24 or 32 bytes, or InvalidKeyException ends in null. For
     * example, a 36-byte ID pads to 48 bytes, giving 96 hex characters.
     */
    private static String encryptAes(byte[] data, byte[] key) {
        try {
            final AesCipher aesCipher = new AesCipher();
            final String algorithm = "AES/ECB/PKCS5Padding";
            // The part before the first '/' ("AES") names the key algorithm for SecretKeySpec,
            // while the full string is the cipher transformation.
            final int index = algorithm.indexOf('/');
            if (index < 0) {
                aesCipher.algorithm = algorithm;
            } else {
                aesCipher.algorithm = algorithm.substring(0, index);
            }

            aesCipher.transformation = algorithm;
            aesCipher.cipher = Cipher.getInstance(algorithm);
            // NullPointerException is not among the caught exceptions, so null input reaches the
            // caller instead of returning null.
            if (data == null || key == null) {
                throw new NullPointerException("data or key is null");
            }
            if (aesCipher.transformation == null) {
                throw new NullPointerException("transformation is null");
            }
            final byte[] iv = aesCipher.iv;
            // An IV is used only if the AesCipher already carries one; otherwise the cipher is
            // initialised with the key alone.
            final IvParameterSpec ivSpec = iv != null ? new IvParameterSpec(iv) : null;
            final SecretKeySpec keySpec = new SecretKeySpec(key, aesCipher.algorithm);
            if (ivSpec != null) {
                aesCipher.cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            } else {
                aesCipher.cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            }
            aesCipher.iv = aesCipher.cipher.getIV();
            String result = HexEncoder.encode(aesCipher.cipher.doFinal(data));
            return result;

        } catch (NoSuchPaddingException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        } catch (IllegalBlockSizeException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        } catch (InvalidKeyException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        } catch (BadPaddingException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e.getMessage(), e);
            return null;
        }
    }

    private DeviceIdProvider(Context context) {
        this.context = context;
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context);
        }
        return instance;
    }

    // Looked up by reflection so the SDK works without Google Play Services.
    private String getAdvertisingId() {
        // Calls the static getAdvertisingIdInfo(Context), then getId() on its result. Exceptions
        // thrown inside those calls arrive wrapped in InvocationTargetException and end in null,
        // the same as a missing library.
        try {
            Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfoMethod = adIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object adIdInfo = getAdvertisingIdInfoMethod.invoke(null, this.context);

            Method getIdMethod = adIdInfo.getClass().getMethod("getId");
            Object adId = getIdMethod.invoke(adIdInfo);
            // A null or non-string ID falls through to null; a string ID is encrypted before it
            // leaves this class.
            if (adId != null && adId instanceof String) {
                String encryptedAdId = encryptAes(((String)adId).getBytes(), "YOUR_AES_KEY_16B".getBytes());
                return encryptedAdId;
            }

        } catch (ClassNotFoundException e) {
            Logger.logWarning("Google Play Services SDK not found!");
        } catch (NoSuchMethodException e) {
            Logger.logException("failed to getting advertising id", e);
        } catch (IllegalAccessException e) {
            Logger.logException("failed to getting advertising id", e);
        } catch (InvocationTargetException e) {
            Logger.logException("failed to getting advertising id", e);
        }
        return null;
    }

    public final int getUidType() {
        if (uidType == UIDTYPE_NONE) {
            // Build.MANUFACTURER is compared case-sensitively against the exact string, and every
            // other device gets the advertising type.
            if(android.os.Build.MANUFACTURER.equals("Amazon")) {
                uidType = UIDTYPE_ANDROID;
            } else {
                uidType = UIDTYPE_ADVERTISING;
            }
        }
        Logger.logDebug("UID Type: "+uidType);
        return uidType;
    }

    public final String getUid(boolean useAdvertisingId) {
        // For the advertising type, a missing ID becomes an empty string, but the Android-ID path
        // can return null. getUidType never returns UIDTYPE_NONE, so the null branch is not taken.
        switch (getUidType()) {
            case UIDTYPE_ADVERTISING:
                String ad_id = getAdvertisingUid(useAdvertisingId);
                if (ad_id == null) {
                    ad_id = "";
                }
                return ad_id;
            case UIDTYPE_ANDROID:
                return getAndroidId();
            case UIDTYPE_NONE:
            default:
                return null;
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID on every call without caching. The result is null if the
     * setting is missing or encryption fails.
     */
    public final String getAndroidId() {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(android_id != null){
            android_id = encryptAes(android_id.getBytes(), "YOUR_AES_KEY_16B".getBytes());
        }
        return android_id;
    }

    /**
     * A cached ID is returned whatever the flag says. With nothing cached, only useAdvertisingId
     * true does the lookup, and a failed lookup is not cached, so the next true call tries again.
     */
    public final String getAdvertisingUid(boolean useAdvertisingId) {
        final int uidType = getUidType();
        if (uidType != UIDTYPE_ADVERTISING) {
            return null;
        }
        if (advertisingId == null) {
            if (useAdvertisingId) {
                String adId = getAdvertisingId();
                if (adId == null) {
                    return null;
                }
                advertisingId = adId;
            } else {
                return null;
            }
        }
        return advertisingId;
    }
}
