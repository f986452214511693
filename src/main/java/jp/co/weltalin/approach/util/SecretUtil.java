package jp.co.weltalin.approach.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Salted hashes that sign the schemes the web view bridge may open. */
public final class SecretUtil {
    private SecretUtil() {
    }

    /** SHA-256 of value followed by salt, as lower-case hex. */
    public static String generateSaltedHash(String value, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((String.valueOf(value) + String.valueOf(salt)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
