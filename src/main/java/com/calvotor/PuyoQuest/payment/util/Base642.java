package com.calvotor.PuyoQuest.payment.util;

import android.util.Base64;

/**
 * Decodes the store's Base64 keys and signatures.
 */
public class Base642 {
	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
