/*
 * Encrypts or decrypts bytes with AES in CBC mode with PKCS5 padding; the raw bytes of the key and
 * IV strings are used directly as the key and the IV.
 */
package com.calvotor.PuyoQuest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptAES128 {
	static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static byte[] Decrypt(String key, String iv, byte[] cipher) {
		return doCipher(Cipher.DECRYPT_MODE, key, iv, cipher);
	}

	public static byte[] Encrypt(String key, String iv, byte[] plain) {
		return doCipher(Cipher.ENCRYPT_MODE, key, iv, plain);
	}

	private static byte[] doCipher(int mode, String key, String iv, byte input[]) {
		SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
		byte[] output = null;
		IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

		try {
			Cipher cipher = Cipher.getInstance(CryptAES128.TRANSFORMATION);
			cipher.init(mode, skey, ivspec);

			// Any failure leaves output null, so callers must check for null. Examples are a key
			// that is not 16, 24 or 32 bytes, an IV that is not 16 bytes, or bad padding on
			// decrypt.
			output = cipher.doFinal(input);
		} catch (Exception e) {
		}

		return output;
	}
}
