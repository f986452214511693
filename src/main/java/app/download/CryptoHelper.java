/*
 * Decrypts a Base64 payload whose first 16 decoded bytes seed the key derivation and whose
 * remaining bytes are AES-CBC ciphertext. decrypt passes the seed to deriveKeys, which chains
 * SHA-256 digests of a fixed string plus the seed and stores the hex results in two static fields.
 * decrypt then reads those fields back as key and IV, all under the class lock. decrypt and
 * sha256Hex log failures and return null; deriveKeys logs and leaves the fields unchanged.
 */
package app.download;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class CryptoHelper {
    /**
     * Hex strings set by deriveKeys: 64 characters (a 32-byte AES-256 key) and 32 characters (a
     * 16-byte IV); shared between calls, so they are read only under the class lock.
     */
    private static String aesKey;
    private static String aesIv;

    /**
     * Returns a new array holding a followed by b; neither argument may be null.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] resultData = null;
        try {
            // After decoding, bytes 0-15 are the seed and the rest is ciphertext; input shorter
            // than 16 bytes makes the second copyOfRange throw, which is logged and yields null.
            data = Base64.decodeBase64(data);

            byte[] aesIv = Arrays.copyOfRange(data, 0, 16);
            byte[] crypted = Arrays.copyOfRange(data, 16, data.length);

            byte[] keyBuf;
            byte[] ivBuf;
            // Derivation and both reads share one lock hold, so another thread cannot replace the
            // fields between them.
            synchronized (CryptoHelper.class) {
                deriveKeys(aesIv);

                keyBuf = Hex.decodeHex(CryptoHelper.aesKey.toCharArray());
                ivBuf = Hex.decodeHex(CryptoHelper.aesIv.toCharArray());
            }

            SecretKeySpec secretKey = new SecretKeySpec(keyBuf, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBuf);
            // NoPadding returns exactly as many bytes as the ciphertext, so callers trim the
            // result; ciphertext not a multiple of 16 bytes makes doFinal throw and decrypt return
            // null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
            resultData = cipher.doFinal(crypted);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return resultData;
    }

    /**
     * Each hex digest has 64 characters, so fullKey reaches 192: the key is characters 0-63, the
     * whole first digest, and the IV is characters 64-95, the first half of the second.
     */
    public static synchronized void deriveKeys(byte[] a) {

        try {
            byte[] derivedKeySalt = concat("KEY_DERIVATION_SALT_PLACEHOLDER".getBytes(), a);

            String fullKey = "";
            String[] keys = new String[3];
            keys[0] = sha256Hex(derivedKeySalt);
            fullKey += keys[0];

            for (int i = 1; i < 3; i++) {
                // Each round prepends the previous digest's raw 32 bytes to the base material, so
                // each digest depends on all earlier ones.
                byte[] salt = concat(Hex.decodeHex(keys[i - 1].toCharArray()), derivedKeySalt);
                keys[i] = sha256Hex(salt);
                fullKey += keys[i];
            }

            CryptoHelper.aesKey = fullKey.substring(0, 64);
            CryptoHelper.aesIv = fullKey.substring(64, 96);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    public static String sha256Hex(byte[] a) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(a);
            byte byteData[] = md.digest();

            StringBuilder hexString = new StringBuilder(2 * byteData.length);
            for (byte byteDatum : byteData) {
                // Masking with 0xFF gives 0-255 so %02x prints two digits, e.g. byte -1 gives ff
                // and 10 gives 0a.
                hexString.append(String.format("%02x", 0xFF & byteDatum));
            }

            result = hexString.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return result;
    }
}
