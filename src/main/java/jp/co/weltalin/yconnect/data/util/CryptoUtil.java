package jp.co.weltalin.yconnect.data.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.keystore2.SecureCipher;
import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * AES (CBC, PKCS#5 padding) encryption of the sign-in SDK's stored values with its secret key.
 * A value stored in one string is "base64(iv):base64(cipher text)".
 */
public final class CryptoUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    /** A value encrypted with a fresh IV: the IV and the cipher text, each base64. */
    public static final class Encrypted {
        private final String iv;
        private final String value;

        Encrypted(String iv, String value) {
            this.iv = iv;
            this.value = value;
        }

        public String getIv() {
            return iv;
        }

        public String getValue() {
            return value;
        }
    }

    /** A new random 256-bit secret key. */
    public static byte[] generateKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    public static String encodeKey(byte[] key) {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public static byte[] decodeKey(String encoded) {
        try {
            return Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The secret key sealed with the device's key store cipher, base64. */
    public static String wrapKey(byte[] key, SecureCipher cipher) throws YConnectSecureException {
        return Base64.encodeToString(cipher.encrypt(key), Base64.NO_WRAP);
    }

    public static Encrypted encryptWithIv(String plain, byte[] key) {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return new Encrypted(Base64.encodeToString(iv, Base64.NO_WRAP),
                    Base64.encodeToString(out, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    public static String encrypt(String plain, byte[] key) {
        Encrypted encrypted = encryptWithIv(plain, key);
        return encrypted.getIv() + ":" + encrypted.getValue();
    }

    public static String decrypt(String stored, byte[] key) throws BadPaddingException {
        int colon = stored.indexOf(':');
        if (colon < 0) {
            throw new BadPaddingException("not an encrypted value");
        }
        return decrypt(stored.substring(colon + 1), stored.substring(0, colon), key);
    }

    public static String decrypt(String value, String iv, byte[] key) throws BadPaddingException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
            byte[] out = cipher.doFinal(Base64.decode(value, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }
}
