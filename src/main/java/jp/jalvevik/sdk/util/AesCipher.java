/*
 * Pairs a javax.crypto Cipher with its transformation string, the algorithm name derived from it,
 * and an IV. create builds an instance. encrypt and encryptBlock initialise the cipher in encrypt
 * mode with the stored IV when one is set, and otherwise without parameters. Both then store
 * cipher.getIV() back into iv. computeHmac is a separate static helper whose checked exceptions
 * are rethrown through sneakyThrow.
 */
package jp.jalvevik.sdk.util;

import java.security.GeneralSecurityException;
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

public final class AesCipher {

	public String transformation = null;
	public String algorithm = null;
	public Cipher cipher = null;
	public byte[] iv = null;
	
	/**
	 * The algorithm is the text before the first '/'; "AES/CBC/PKCS5Padding" gives "AES", and
	 * "AES" stays "AES". SecretKeySpec needs this bare name.
	 */
	private static AesCipher create(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
		AesCipher aes = new AesCipher();
		int pos = transformation.indexOf('/');
		if (pos < 0) {
			aes.algorithm = transformation;
		}
		else {
			aes.algorithm = transformation.substring(0, pos);
		}
		aes.transformation = transformation;
		aes.cipher = Cipher.getInstance(transformation);

		return aes;
	}
	
	/**
	 * A null transformation means the object was not built by create, so cipher is also unset.
	 */
	private void checkTransformation() {
		if (transformation == null) {
			throw new NullPointerException("transformation is null");
		}
	}
	
	/**
	 * An empty algorithm falls back to HmacSHA256, while a null one throws at isEmpty. Errors such
	 * as NoSuchAlgorithmException or InvalidKeyException reach the caller unwrapped, though
	 * undeclared.
	 */
	public static byte[] computeHmac(String algorithm, byte[] data, byte[] key) {
		try {
			if (data == null || key == null) {
				throw new NullPointerException("data or key is null");
			}
			if (algorithm.isEmpty()) {
				algorithm = "HmacSHA256";
			}
			byte[] hmac = null;
			SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(keySpec);
			hmac = mac.doFinal(data);
			
			return hmac;
		} catch (GeneralSecurityException exception) {
			throw sneakyThrow(exception);
		}
	}
	
	/**
	 * Without a stored IV, the provider chooses one for modes that need it, such as a random IV
	 * for CBC.
	 */
	private byte[] encrypt(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		if (data == null || key == null) {
			throw new NullPointerException("data or key is null");
		}
		checkTransformation();
		byte[] result = null;
		IvParameterSpec ivSpec = null;
		if (iv != null) {
			ivSpec = new IvParameterSpec(iv);
		}
		// 暗号生成
		SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
		if (ivSpec != null) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		}
		else {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		}
		// getIV returns the IV actually used, or null for modes without one such as ECB, so iv may
		// become null here.
		iv = cipher.getIV();
		
		result = cipher.doFinal(data);
		return result;
	}
	
	/**
	 * Same steps as encrypt, including overwriting iv.
	 */
	private byte[] encryptBlock(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		if (data == null || key == null) {
			throw new NullPointerException("data or key is null");
		}
		checkTransformation();
		byte[] result = null;
		IvParameterSpec ivSpec = null;
		if (iv != null) {
			ivSpec = new IvParameterSpec(iv);
		}
		// 暗号生成
		SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
		if (ivSpec != null) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		}
		else {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		}
		iv = cipher.getIV();
		
		result = cipher.doFinal(data);
		return result;
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception is thrown unchanged. The declared
		// return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
