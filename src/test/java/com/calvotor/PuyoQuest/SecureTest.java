/*
 * Checks the app's crypto helpers against fixed expected answers: HMAC-SHA1 digests for two key
 * and message pairs, URL encoding of a space and a plus sign, an AES-128 encrypt and decrypt round
 * trip, and the null result for a key of the wrong length.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

public class SecureTest {
    /**
     * Renders the digest as unsigned big-endian hex, left-padded with zeros to 40 digits, which is
     * the width of a 20-byte SHA-1 output; the sign argument 1 stops a leading high bit from
     * making the number negative.
     */
    private static String hex(byte[] bytes) {
        return String.format("%040x", new BigInteger(1, bytes));
    }

    @Test
    public void hmacsha1GivesTheRfc2202Values() {
        // A 20-byte key with every byte set to 0x0b.
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00",
                hex(Secure.hmacsha1("Hi There".getBytes(), key)));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                hex(Secure.hmacsha1("what do ya want for nothing?".getBytes(), "Jefe".getBytes())));
    }

    @Test
    public void urlEncodeWritesSpacesAsPercent20() {
        assertEquals("a%20b%2Bc", Secure.urlEncode("a b+c"));
    }

    @Test
    public void aesDecryptGivesTheEncryptedInputBack() {
        byte[] plain = "engine save data".getBytes();
        // The 16-character input comes out as 32 bytes, so a second 16-byte block is added even
        // though the input already fills one block.
        byte[] cipher = CryptAES128.Encrypt("0123456789abcdef", "fedcba9876543210", plain);
        assertEquals(32, cipher.length);
        assertArrayEquals(plain, CryptAES128.Decrypt("0123456789abcdef", "fedcba9876543210", cipher));
    }

    @Test
    public void aesWithAKeyOfWrongLengthGivesNull() {
        // "short" is 5 bytes, not the 16 an AES-128 key needs, and Encrypt reports this by
        // returning null rather than by throwing.
        assertNull(CryptAES128.Encrypt("short", "fedcba9876543210", "x".getBytes()));
    }
}
