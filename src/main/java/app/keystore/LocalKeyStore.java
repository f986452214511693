/*
 * Decrypts Base64 text that was encrypted with AES/CBC/PKCS5Padding, using a key derived from a
 * stored UUID and a stored 16-byte IV, each kept in its own file under the app's files directory.
 * Callers must run initialize() first: it builds the key spec, loads the IV, marks the store ready
 * and wakes any decryptBytes call blocked in wait().
 */
package app.keystore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalKeyStore {

    private final Context context;

    private String createRandomUuid() {

        String uuid = UUID.randomUUID().toString();

        if (!isValidUuid(uuid)) {

            // Return a known UUID

            return "00000000-0000-0000-0000-000000000000";

        }

        return uuid;

    }

    /**
     * Reads the whole file into one array sized from its length, and closes it even when the read
     * fails.
     */
    static byte[] readFileBytes(File fileToRead) throws IOException {

        RandomAccessFile raf = new RandomAccessFile(fileToRead, "r");

        try {

            byte[] bytes = new byte[(int) raf.length()];

            raf.readFully(bytes);

            return bytes;

        } finally {

            raf.close();

        }

    }

    static void writeFileBytes(File fileToWrite, byte[] bytes) throws IOException {

        FileOutputStream fos = new FileOutputStream(fileToWrite);

        try {

            fos.write(bytes);

        } finally {

            fos.close();

        }

    }

    private SecretKeySpec keySpec = null;
    private Cipher cipher = null;
    private byte[] iv = null;

    private final AtomicBoolean ready = new AtomicBoolean(false);

    public LocalKeyStore(Context context) {

        this.context = context.getApplicationContext();

    }

    /**
     * Returns null for null input or any decryption or decoding failure, and returns the input
     * itself when it is not valid Base64.
     */
    public String decrypt(String base64Bytes) {

        if (base64Bytes == null) {

            return null;

        }

        try {

            byte[] encrypted = Base64.decode(base64Bytes, Base64.DEFAULT);

            byte[] bytes = decryptBytes(encrypted);

            return (bytes != null) ? new String(bytes, "UTF-8") : null;

        } catch (CryptoException | UnsupportedEncodingException e) {

            return null;

        } catch (IllegalArgumentException e) {

            // Not a valid Base64 string.  This probably means the value wasn't encrypted
            return base64Bytes;

        }

    }

    synchronized byte[] decryptBytes(byte[] bytes) throws CryptoException {

        if (bytes == null) {

            return null;

        }

        try {

            // Loops instead of waiting once, so a spurious wakeup cannot get past before
            // initialize() sets ready; wait() releases this monitor, which lets the synchronized
            // initialize() run.
            while (!ready.get()) {

                wait();

            }

            // The cipher is created once but initialized again on every call with the same key and
            // IV, so each decryption starts from a fresh state.
            if (cipher == null) {

                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            }

            if (iv == null) {

                iv = getOrCreateIv();

            }

            if (iv == null) {

                throw new CryptoException(new IOException("IV unavailable"));

            }

            IvParameterSpec parameterSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec);

            return cipher.doFinal(bytes);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException |
                InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InterruptedException e) {

            throw new CryptoException(e);
        }

    }

    /**
     * Static, so the first id loaded in the process is reused by every instance.
     */
    private static String cachedKeyId;

    synchronized String getKeyId() {

        if (cachedKeyId != null) {

            return cachedKeyId.replaceAll("-", "");

        }

        File keyIdFile = new File(context.getFilesDir(), "__YLOCALKEYSTORE1__");

        try {

            if (keyIdFile.exists()) {

                String uuidStr = new String(readFileBytes(keyIdFile));

                if (isValidUuid(uuidStr)) {

                    cachedKeyId = uuidStr;

                } else {

                    // Unparseable contents are replaced with a fresh UUID, which changes the key,
                    // so values encrypted under the old key will then fail to decrypt and decrypt
                    // returns null.
                    keyIdFile.delete();

                    uuidStr = createRandomUuid();

                    writeFileBytes(keyIdFile, uuidStr.getBytes());

                    cachedKeyId = uuidStr;

                }

            } else {

                String uuidStr = createRandomUuid();

                writeFileBytes(keyIdFile, uuidStr.getBytes());

                cachedKeyId = uuidStr;

            }

        } catch (IOException e) {

            // I/O failure here is unchecked, so it escapes from initialize() and getKeyBytes().
            throw new RuntimeException(e);

        }

        // Strips the four dashes, leaving 32 hex characters.
        return cachedKeyId.replaceAll("-", "");

    }

    public synchronized byte[] getOrCreateIv() {

        File ivFile = new File(context.getFilesDir(), "__YLOCALKEYSTORE2__");

        try {

            byte[] bytes;

            if (ivFile.exists()) {

                // A stored IV is used without a length check; one other than 16 bytes makes
                // cipher.init throw, which reaches callers as CryptoException.
                bytes = readFileBytes(ivFile);

            } else {

                SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

                bytes = new byte[16];

                random.nextBytes(bytes);

                writeFileBytes(ivFile, bytes);

            }

            return bytes;

        } catch (IOException | NoSuchAlgorithmException e) {

            // Null here makes decryptBytes throw CryptoException with an "IV unavailable" cause.
            return null;
        }

    }

    public byte[] getKeyBytes() {

        // Example: the dashless UUID is 32 ASCII hex characters, so the flipped result is 32
        // bytes, which selects AES-256.
        return ByteFlipper.flipBytes(getKeyId().getBytes());

    }

    public synchronized void initialize() {

        if (keySpec == null) {

            keySpec = new SecretKeySpec(getKeyBytes(), "AES");

        }

        if (iv == null) {

            iv = getOrCreateIv();
        }

        // ready is set only after the key and IV fields are assigned, and notifyAll wakes every
        // thread waiting in decryptBytes.
        ready.set(true);

        notifyAll();

    }

    public boolean isReady() {

        return ready.get();

    }

    /**
     * Null or empty strings are rejected first; otherwise a string is valid when UUID.fromString
     * accepts it.
     */
    boolean isValidUuid(String id) {

        if (TextUtils.isEmpty(id)) {

            return false;

        }

        UUID uuid = null;

        try {

            uuid = UUID.fromString(id);

        } catch (IllegalArgumentException e) {

        }

        return uuid != null;

    }

}
