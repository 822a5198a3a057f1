/*
 * Helpers for signing and encoding: HMAC-SHA1 over raw bytes, lowercase hex conversion, and UTF-8
 * URL encoding with spaces written as %20.
 */
package com.calvotor.PuyoQuest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Secure
{
  private static final String toHexString(byte[] bytes)
  {
    StringBuffer strBuffer = new StringBuffer();

    for (int i = 0; i < bytes.length; i++) { 
      // The mask widens the signed byte to 0..255, so -1 becomes "ff" rather than "ffffffff". The
      // loop pads single digits, so 10 becomes "a" and then "0a".
      String hex = Integer.toHexString(0xFF & bytes[i]);
      for (; hex.length() < 2; ) { 
        hex = "0" + hex; 
        continue; 
        } 
      strBuffer.append(hex); 
      } 
     return strBuffer.toString();
  }

  public static final byte[] hmacsha1(byte[] value,byte[] key)
  {
    try
    {
      SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
      // JCA algorithm names are case-insensitive, so this resolves to HmacSHA1.
      Mac mac = Mac.getInstance("HMacSHA1");
      mac.init(keySpec);
      return mac.doFinal(value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Any failure yields null, so callers must check the result before using it.
    return null;
  }
  
  public final static String urlEncode(String s)
  {
    String result;
    try {
        result = URLEncoder.encode(s, "UTF-8");

        // URLEncoder writes spaces as '+' and a literal '+' as %2B, so every '+' left is a space.
        // For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
        if (result.indexOf("+") != -1) {
            // スペースを %20 に置き換える
            result = result.replaceAll("\\+", "%20");
        }

    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        result = "";
    }

    return result;
  }

}
