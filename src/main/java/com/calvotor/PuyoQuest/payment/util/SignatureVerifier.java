/*
 * Checks whether a string was signed with the private half of a given RSA key. verify rejects
 * empty input, decodes the Base642-encoded X.509 public key, then checks a Base642-encoded
 * SHA1withRSA signature over the string's bytes. A malformed key surfaces as an exception, while
 * any failure during verification is reported only as false.
 */
package com.calvotor.PuyoQuest.payment.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
  private static final String TAG = "IABUtil/Security";
  private static final String KEY_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

  /**
   * A key that cannot be decoded or parsed becomes IllegalArgumentException; a missing RSA
   * provider becomes RuntimeException.
   */
  private static PublicKey decodePublicKey(String publicKey) {
    try {
      byte[] decodedKey = Base642.decode(publicKey);
      return KeyFactory.getInstance(KEY_ALGORITHM)
          .generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (InvalidKeySpecException e) {
      throw new IllegalArgumentException(e);
    } catch (Base64DecoderException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Returns false without touching the key when any of the three strings is null or empty; a
   * non-empty but malformed key still throws from decodePublicKey instead of returning false.
   */
  public static boolean verify(String base64PublicKey, String signedData, String signature) {
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
        || TextUtils.isEmpty(signature)) {
      return false;
    }
    PublicKey key = decodePublicKey(base64PublicKey);
    return verifySignature(key, signedData, signature);
  }

  private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
    try {
      Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
      sig.initVerify(publicKey);
      // getBytes() uses the platform default charset, so the data must be hashed in the same
      // encoding it was signed in.
      sig.update(signedData.getBytes());
      if (!sig.verify(Base642.decode(signature))) {
        return false;
      }
      return true;
    } catch (NoSuchAlgorithmException e) {
    } catch (InvalidKeyException e) {
    } catch (SignatureException e) {
    } catch (Base64DecoderException e) {
    }
    // Every caught exception, including a signature that is not valid Base642, ends here as false.
    return false;
  }
}
