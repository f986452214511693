package jp.co.weltalin.yconnect.data.util;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Random values for the sign-in flows: nonces, states and PKCE verifiers (URL-safe base64 of 32
 * random bytes).
 */
public final class NonceUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private NonceUtil() {
    }

    public static String generate() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
