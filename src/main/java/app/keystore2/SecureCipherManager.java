package app.keystore2;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * The {@link SecureCipher} of the app: AES-GCM with a key in the Android key store, created on
 * first use. Where the key store can't be had, every call fails with YConnectSecureException and
 * the callers keep the secret out of it.
 */
public final class SecureCipherManager {

    private static final String ALIAS = "yconnect_secret_key_wrapper";
    private static final String PROVIDER = "AndroidKeyStore";
    private static SecureCipher instance;

    private SecureCipherManager() {
    }

    public static synchronized SecureCipher getInstance(Context context) {
        if (instance == null) {
            instance = new KeyStoreCipher();
        }
        return instance;
    }

    private static final class KeyStoreCipher implements SecureCipher {

        private SecretKey key() throws Exception {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            if (keyStore.containsAlias(ALIAS)) {
                return (SecretKey) keyStore.getKey(ALIAS, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }

        @Override
        public byte[] encrypt(byte[] plain) throws YConnectSecureException {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key());
                byte[] iv = cipher.getIV();
                byte[] body = cipher.doFinal(plain);
                byte[] out = new byte[1 + iv.length + body.length];
                out[0] = (byte) iv.length;
                System.arraycopy(iv, 0, out, 1, iv.length);
                System.arraycopy(body, 0, out, 1 + iv.length, body.length);
                return out;
            } catch (Exception e) {
                throw new YConnectSecureException(e);
            }
        }

        @Override
        public byte[] decrypt(byte[] sealed) throws YConnectSecureException {
            try {
                int ivLength = sealed[0];
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, sealed, 1, ivLength));
                return cipher.doFinal(sealed, 1 + ivLength, sealed.length - 1 - ivLength);
            } catch (Exception e) {
                throw new YConnectSecureException(e);
            }
        }
    }
}
