package jp.evvetro.android.obfuscated.conversion;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The form a conversion token takes in a URL: its SHA-256, in lowercase hex.
 */
public final class TokenHasher {
    private TokenHasher() {
    }

    public static String hash(String token) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each byte gives two digits and the result 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
