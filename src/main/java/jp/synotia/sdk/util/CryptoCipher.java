/*
 * Wraps a javax.crypto Cipher for a single transformation. getInstance builds the Cipher and
 * records the bare algorithm name for key specs. encryptWithIv initialises and runs it, and keeps
 * the IV it used on the instance for the next call. hmac is a standalone helper built on Mac. Each
 * instance reuses one Cipher, so calls on the same instance must not overlap across threads.
 */
package jp.synotia.sdk.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoCipher {

    private String transformation = null;
    private String algorithm = null;
    private Cipher cipher = null;
    private byte[] iv = null;

    private CryptoCipher() {
    }

    /**
     * 暗号化アルゴリズムを使用するインスタンスを取得します。
     * 
     * @param transformation
     *            暗号化アルゴリズム (例 : AES, AES/CBC, AES/CBC/PKCS5Padding)
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    public static CryptoCipher getInstance(String transformation) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        CryptoCipher cipher = new CryptoCipher();
        // Key specs need only the algorithm name. For example, "AES/CBC/PKCS5Padding" gives "AES",
        // and "AES" with no slash is used whole.
        int idx = transformation.indexOf('/');
        if (idx < 0) {
            cipher.algorithm = transformation;
        } else {
            cipher.algorithm = transformation.substring(0, idx);
        }

        cipher.transformation = transformation;
        cipher.cipher = Cipher.getInstance(cipher.transformation);
        return cipher;
    }

    private void checkTransformation() {
        if (transformation == null) {
            throw new NullPointerException("transformation is null");
        }
    }

    /**
     * HMAC値を算出します。
     * 
     * @param algorithm
     *            アルゴリズム (例 : HmacSHA256, HmacMD5, HmacSHA512)
     * @param data
     *            算出に使用するデータ
     * @param key
     *            暗号化に使う共有鍵
     */
    public static byte[] hmac(String algorithm, byte[] data, byte[] key) {
        if (data == null || key == null) {
            throw new NullPointerException("data or key is null");
        }
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "HmacSHA256";
        }

        SecretKeySpec sKeySpec = new SecretKeySpec(key, algorithm);
        Mac mac = null;
        // A checked NoSuchAlgorithmException or InvalidKeyException leaves through sneakyThrow
        // unwrapped, so callers get it even though the method declares no throws clause.
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(sKeySpec);
            return mac.doFinal(data);
        } catch (NoSuchAlgorithmException ex) {
            throw sneakyThrow(ex);
        } catch (InvalidKeyException ex) {
            throw sneakyThrow(ex);
        }
    }

    public byte[] encrypt(byte[] data, byte[] key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The IV kept from the previous call is dropped, so the provider makes a fresh one each call.
        this.iv = null;
        return encryptWithIv(data, null, key);
    }

    /**
     * 暗号化アルゴリズムを使用して文字列を暗号化します。
     * ブロック性の共通鍵暗号アルゴリズムで CBC モードを使用する場合は、IVも指定することができます。
     * 
     * 
     * @param data
     *            暗号化に使用するデータ
     * @param iv
     *            IV (CBC モードを使用する際に必要)
     * @param key
     *            暗号化に使う共通鍵
     * @return 暗号化結果を示すバイト配列
     */
    public byte[] encryptWithIv(byte[] data, byte[] iv, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        if (data == null || key == null) {
            throw new NullPointerException("data or key is null");
        }

        checkTransformation();

        IvParameterSpec specificationForEnc = null;

        // A null iv argument falls back to the IV kept from the previous call on this instance.
        // Only when both are null is the cipher initialised without an IV, which lets the provider
        // choose one for modes that need it.
        if (iv == null) {
            iv = this.iv;
        }

        if (iv != null) {
            specificationForEnc = new IvParameterSpec(iv);
        }

        SecretKeySpec sKeySpec = new SecretKeySpec(key, algorithm);
        if (specificationForEnc != null) {
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, specificationForEnc);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
        }
        // getIV reads back the IV actually in use, including one the provider generated, or null
        // for modes without an IV. It becomes the fallback for the next call.
        this.iv = cipher.getIV();
        return cipher.doFinal(data);
    }

    // 検査例外を宣言せずにそのまま再スローします。
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception is thrown
        // unchanged. T is inferred as RuntimeException at each call site, so callers need no
        // throws clause. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
