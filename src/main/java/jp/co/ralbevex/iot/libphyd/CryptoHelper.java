/*
 * Keeps AES keys for the SDK and uses them to encrypt and decrypt files. On API 23 and later the
 * AES key is generated and held in the Android KeyStore under the alias name. Below that, a
 * software AES-256 key is wrapped with an RSA pair from the KeyStore, stored as Base64 in a file,
 * and unwrapped on later loads. getSymmetricKey and getCachedSymmetricKey hand out keys under one
 * shared lock; the latter memoizes them in a static map that clearCache empties. encryptToFile and
 * decryptFromFile share a layout of 16-byte IV, 4-byte big-endian plaintext length and
 * AES/CBC/PKCS7 ciphertext, processed in 4 KB chunks, while encryptFile takes a hex key and IV and
 * writes only ciphertext.
 */
package jp.co.ralbevex.iot.libphyd;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * 暗号処理補助クラス
 */
class CryptoHelper {

    /**
     * Maps alias.getName() to a loaded key so repeat calls skip the KeyStore or key file; it is
     * only read or written while holding lock.
     */
    private static final HashMap<String, SecretKey> keyCache = new HashMap<>();
    /**
     * Single monitor serializing cache access and key creation, so two threads cannot both find an
     * alias missing and each generate a different key for it.
     */
    private static final Object lock = new Object();

    /**
     * 暗号鍵を削除します。
     *
     * @param alias エイリアス
     */
    static void deleteKeys(KeyAlias alias) {
        // Removes both the default and master entries of the alias; any KeyStore failure is
        // swallowed, so callers get no signal. keyCache is not touched here; clearCache empties it
        // separately.
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with a null parameter before any alias query.
            ks.load(null);
            final String aliasStrSymmetric = alias.getDefaultName();
            if (ks.containsAlias(aliasStrSymmetric)) {
                ks.deleteEntry(aliasStrSymmetric);
            }
            final String aliasStrMaster = alias.getMasterName();
            if (ks.containsAlias(aliasStrMaster)) {
                ks.deleteEntry(aliasStrMaster);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * SDK接頭辞とUUIDを持つKeyStoreエイリアスを削除する
     */
    static void deleteStaleAliases() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // エイリアス一覧を走査
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                // Each alias gets its own try, so one entry that fails parsing or deletion does
                // not stop the scan of the rest.
                try {
                    if (alias.startsWith("SONYPHYDSDK-")) {
                        String deviceIdStr = alias.substring("SONYPHYDSDK-".length(), alias.length() - 1);
                        // masterを除去
                        if (deviceIdStr.endsWith("-master")) {
                            deviceIdStr = deviceIdStr.substring(0, deviceIdStr.length() - "-master".length());
                        }
                        // Used only as a check: fromString throws for a non-UUID remainder, the
                        // inner catch swallows it, and that entry is kept, so only prefixed names
                        // with a UUID-shaped middle reach deleteEntry.
                        UUID.fromString(deviceIdStr);
                        ks.deleteEntry(alias);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * キャッシュの内容をクリアする
     */
    public static void clearCache() {
        synchronized (lock) {
            keyCache.clear();
        }
    }

    /**
     * ファイルから読み込み、復号して返す
     *
     * @param filePath   ファイルパス
     * @param key        復号鍵
     * @return 平文バイト列
     * @throws SdkException
     */
    static byte[] decryptFromFile(String filePath, SecretKey key) throws SdkException {
        File file = new File(filePath);
        // ファイル存在チェック
        if (!file.exists() || !file.isFile()) {
            throw new SdkException(ErrorCode2.NOT_EXIST_FILE);
        }

        // 暗号文サイズ（先頭はIV(16バイト)と平文長(4バイト)）
        final int clength = (int) (new File(filePath).length() - 16 - 4);
        if (clength < 0) {
            throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
        }

        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            byte[] ivBytes = new byte[16];
            fileInputStream.read(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));

            byte[] counterBytes = new byte[4];
            fileInputStream.read(counterBytes);
            final int decryptLength = ByteBuffer.wrap(counterBytes).getInt();
            // PKCS7 adds 1 to 16 bytes of padding, so the stored length must sit within 16 below
            // the ciphertext size; with clength 112 the accepted range is 96 to 112, so a stored
            // 100 passes.
            if (decryptLength < (clength - 16) || decryptLength > clength) {
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR);
            }

            final int bufferSize = 4096;  // 4KB
            byte[] buffer = new byte[bufferSize];
            // getOutputSize bounds the whole decryption, so result is sized once and update and
            // doFinal write into it at the running position.
            byte[] result = new byte[cipher.getOutputSize(clength)];

            int remaining = clength;
            int position = 0;
            // Chunks go through update until the read that empties remaining, which goes through
            // doFinal to strip padding. With clength 0 the loop is skipped, position stays 0, and
            // only a stored length of 0 passes the check below, giving an empty array.
            while (remaining > 0) {
                int readCount = Math.min(remaining, bufferSize);
                fileInputStream.read(buffer, 0, readCount);
                remaining -= readCount;

                if (remaining < 1) {
                    position += cipher.doFinal(buffer, 0, readCount, result, position);
                    break;
                } else {
                    position += cipher.update(buffer, 0, readCount, result, position);
                }
            }

            // The byte count actually produced must equal the header length, catching output that
            // decrypted without an exception but disagrees with the stored size.
            if (position != decryptLength) {
                Logger.info("decryptAESreadFromFile outputlength mismatch (outputOffset=" + position + ", decryptedLength=" + decryptLength + ", inputLength=" + clength);
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR);
            }

            // Trims result, whose getOutputSize-based size can exceed the real plaintext.
            byte[] decryptBytes = new byte[decryptLength];
            System.arraycopy(result, 0, decryptBytes, 0, decryptLength);

            return decryptBytes;
        } catch (FileNotFoundException e) {
            throw new SdkException(ErrorCode2.NOT_EXIST_FILE);
        } catch (Exception e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    /**
     * ファイルに書き込む
     *
     * @param filePath 保存先ファイルパス
     * @param key      暗号鍵
     * @param bytes    平文バイト列
     * @throws SdkException
     */
    static void encryptToFile(String filePath, SecretKey key, byte[] bytes) throws SdkException {
        // Parent directories must exist before FileOutputStream can open the path.
        if (!FileUtils.createParentDirectories(filePath)) {
            String log = "writeToFile: failed to create dirs..." + filePath;
            Logger.info(log);
            throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // No IV is passed, so init picks a fresh random one per call; getIV reads it back and
            // it is written first so decryptFromFile can rebuild the cipher.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            fileOutputStream.write(cipher.getIV());
            // ByteBuffer writes big-endian, matching the getInt read in decryptFromFile.
            fileOutputStream.write(ByteBuffer.allocate(4).putInt(bytes.length).array());

            final int inputLength = bytes.length;
            final int bufferSize = 4096; // 4KB
            // Much larger than any single update or doFinal result for a 4096-byte chunk, which is
            // at most the chunk plus one 16-byte block.
            byte[] buffer = new byte[12304]; // 12KB + 16B
            int position = 0;
            int remaining = inputLength;
            int workLength;

            // E.g. 10000 bytes go out as update 4096, update 4096, doFinal 1808; 10000 is a
            // multiple of 16, so padding adds a full block and the file holds 20 + 10016 bytes.
            // Empty input skips the loop and writes only the 20-byte header, which decryptFromFile
            // reads back as an empty array.
            while (remaining > 0) {
                workLength = Math.min(remaining, bufferSize);
                remaining -= workLength;

                // True for every chunk except the one ending at inputLength, which must go through
                // doFinal to emit the padded final block.
                if (position + workLength < inputLength) {
                    int outputLength = cipher.update(bytes, position, workLength, buffer, 0);
                    fileOutputStream.write(buffer, 0, outputLength);
                    position += workLength;
                } else {
                    int outputLength = cipher.doFinal(bytes, position, workLength, buffer, 0);
                    fileOutputStream.write(buffer, 0, outputLength);
                    position += workLength;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.logThrowable(e);
            throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR, e);
        } catch (Exception e) {
            Logger.logThrowable(e);
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    /**
     * ファイルをAES/CBC/PKCS7Paddingで暗号化します
     *
     * @param srcFilePath 暗号化前のファイルパス
     * @param dstFilePath 暗号化後の保存先ファイルパス
     * @param keyHex      暗号鍵
     * @param ivHex       IV
     * @throws SdkException
     */
    static void encryptFile(String srcFilePath, String dstFilePath, String keyHex, String ivHex)
            throws SdkException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        Logger.debug("CryptoHelper: encryptFile: srcFilePath=" + srcFilePath + ", dstFilePath=" + dstFilePath);

        try {
            // Measured before reading; doFinal runs only on the read whose running total equals
            // this size.
            long fileSize = new File(srcFilePath).length();
            long totalBytesRead = 0;

            fis = new FileInputStream(srcFilePath);
            fos = new FileOutputStream(dstFilePath);

            // hexToBytes turns each pair of hex characters into one byte, so a 64-character key
            // gives 32 bytes for AES-256 and a 32-character IV gives the 16 bytes CBC needs.
            SecretKeySpec sks = new SecretKeySpec(hexToBytes(keyHex), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(ivHex));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);

            byte[] in = null;
            byte[] out = null;
            int readByte = 0;

            while (true) {
                in = new byte[4096]; // 4KB
                // Room for 4096 input bytes plus the padded block doFinal may add.
                out = new byte[4224]; // 4KB + 128B

                // A -1 from read ends the loop; the doFinal branch is reached only when the
                // running total reaches fileSize first.
                readByte = fis.read(in);

                // ファイル終端に達した
                if (readByte < 0) {
                    // 書き込み処理を終了する
                    fos.close();
                    // Nulling after the explicit close means finally passes null rather than the
                    // already closed stream.
                    fos = null;
                    break;
                }

                totalBytesRead += readByte;

                if (totalBytesRead != fileSize) {
                    // 4KB 暗号化して書き込み
                    fos.write(out, 0, cipher.update(in, 0, readByte, out));
                } else {
                    // 最後のデータ読み込み
                    fos.write(out, 0, cipher.doFinal(in, 0, readByte, out));

                    // 書き込み処理を終了する
                    fos.close();
                    fos = null;

                    break;
                }
            }

            fis.close();
            fis = null;
        } catch (FileNotFoundException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (IOException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (NoSuchPaddingException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (NoSuchAlgorithmException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (InvalidKeyException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (ShortBufferException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (BadPaddingException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } catch (IllegalBlockSizeException e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        } finally {
            // Closes whatever is still open after an exception; on normal exit both references are
            // already null.
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns the RSA pair stored under alias.getName(), creating it in AndroidKeyStore on first
     * use; wrapKey and unwrapKey use it for the software AES key below API 23.
     */
    private static KeyPair getOrCreateRsaKeyPair(Context context, KeyAlias alias) throws SdkException {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            final String aliasStr = alias.getName();
            if (!ks.containsAlias(aliasStr)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                // KeyGenParameterSpec needs API 23, so older devices use the legacy spec, which
                // requires a self-signed certificate subject, serial and validity, here 100 years
                // from now.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 100);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(aliasStr)
                            .setSubject(new X500Principal("CN=" + aliasStr))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    generator.initialize(spec);
                } else {
                    // ECB with PKCS1 padding is declared so the key accepts the
                    // RSA/ECB/PKCS1Padding cipher used in wrapKey and unwrapKey.
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                            aliasStr, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();
                    generator.initialize(spec);
                }
                generator.generateKeyPair();
            }
            // The public key is read from the stored certificate and the private key from getKey
            // with a null password, since AndroidKeyStore entries carry none.
            return new KeyPair(ks.getCertificate(aliasStr).getPublicKey(), (PrivateKey) ks.getKey(aliasStr, null));
        } catch (Exception e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    /**
     * Picks the storage by API level: 23 and up keeps the AES key in AndroidKeyStore, lower levels
     * use the wrapped key file, so wrappedKeyFilePath matters only below 23. It neither reads nor
     * fills keyCache.
     */
    static SecretKey getSymmetricKey(Context context, String wrappedKeyFilePath, KeyAlias alias) throws SdkException {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT < 23) {
                return getSymmetricKeyFromDefault(context, wrappedKeyFilePath, alias);
            } else {
                return getSymmetricKeyFromKeyStore(alias);
            }
        }
    }

    @TargetApi(23)
    private static SecretKey getSymmetricKeyFromKeyStore(KeyAlias alias) throws SdkException {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            final String aliasStr = alias.getName();
            if (!ks.containsAlias(aliasStr)) {
                Logger.debug("getSymmetricKeyFromAndroidKeyStore: create newly...");
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // Restricts the key to AES/CBC/PKCS7Padding, the transformation encryptToFile and
                // decryptFromFile use; randomized encryption stays at its default, so encryption
                // must let the cipher pick the IV, as encryptToFile does.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        aliasStr, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(new X500Principal("CN=" + aliasStr))
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
                generator.init(spec);
                generator.generateKey();
                Logger.debug("getSymmetricKeyFromAndroidKeyStore: ...created");
            }
            // Both the freshly generated and an existing entry are fetched here, yielding a
            // KeyStore-backed key handle.
            SecretKey k = (SecretKey) ks.getKey(aliasStr, null);
            Logger.debug("getSymmetricKeyFromAndroidKeyStore: key=" + k);
            return k;
        } catch (Exception e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    private static SecretKey getSymmetricKeyFromDefault(Context context, String wrappedKeyFilePath, KeyAlias alias) throws SdkException {
        try {
            File file = new File(wrappedKeyFilePath);
            // A directory at the key path can be neither read nor written as the key file, so it
            // fails before any key work.
            if(file.isDirectory()){
                throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, new Exception("wrappedKeyFilePath exists as directory..."));
            }

            // Sets the master flag on the caller's alias object before it reaches wrapKey or
            // unwrapKey, which locate the RSA pair through that alias.
            alias.setMaster(true);

            SecretKey symmetricKey;
            // The first call generates a random AES-256 key and persists it only in wrapped form;
            // later calls unwrap the same file, so losing the file or the RSA entry makes that key
            // unrecoverable.
            if (!file.exists()) {
                Logger.debug("getSymmetricKeyFromDefault: generating newly...");
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                symmetricKey = generator.generateKey();
                FileUtils.writeStringToFile(wrappedKeyFilePath, wrapKey(context, alias, symmetricKey));
            } else {
                Logger.debug("getSymmetricKeyFromDefault: loading from file...");
                byte[] wrappedKeyBytes = FileUtils.readFileBytes(wrappedKeyFilePath);
                if (wrappedKeyBytes == null) {
                    throw new SdkException(ErrorCode2.FILE_ACCESS_ERROR);
                }

                // The file holds the Base64 text from wrapKey, so the bytes become a String again
                // before decoding.
                symmetricKey = (SecretKey) unwrapKey(context, alias, new String(wrappedKeyBytes), KeyProperties.KEY_ALGORITHM_AES, Cipher.SECRET_KEY);
            }

            return symmetricKey;
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    public static SecretKey getCachedSymmetricKey(Context context, String wrappedKeyFilePath, KeyAlias alias) throws SdkException {
        synchronized (lock) {
            final String aliasStr = alias.getName();
            SecretKey k = keyCache.get(aliasStr);
            // A miss loads the key and caches it. Like getSymmetricKey, this path takes the lock.
            if (k == null) {
                k = Build.VERSION.SDK_INT < 23 ? getSymmetricKeyFromDefault(context, wrappedKeyFilePath, alias)
                        : getSymmetricKeyFromKeyStore(alias);
                keyCache.put(aliasStr, k);
            }

            return k;
        }
    }

    /**
     * Two hex characters per byte, e.g. "0aff" gives 0x0A and 0xFF; an odd trailing character is
     * dropped by the integer division.
     */
    private static byte[] hexToBytes(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * (i + 1)), 16);
        }
        return bytes;
    }

    private static Key unwrapKey(Context context, KeyAlias alias, String wrappedKeyStr, String wrappedKeyAlgorithm, int wrappedKeyType) throws SdkException {
        try {
            // Needs the private half of the same RSA pair wrapKey used; if the pair was recreated,
            // unwrap fails and is reported as LIB_INTERNAL_ERROR.
            KeyPair keyPair = getOrCreateRsaKeyPair(context, alias);
            byte[] wrappedKey = Base64.decode(wrappedKeyStr, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());

            // Rebuilds a key of the algorithm and type the caller names, here an AES secret key.
            return cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
        } catch (Exception e) {
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }

    private static String wrapKey(Context context, KeyAlias alias, Key key) throws SdkException {
        try {
            KeyPair keyPair = getOrCreateRsaKeyPair(context, alias);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());

            // Base64.DEFAULT inserts line breaks, which Base64.decode with the same flag in
            // unwrapKey accepts.
            return Base64.encodeToString(cipher.wrap(key), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.logThrowable(e);
            throw new SdkException(ErrorCode2.LIB_INTERNAL_ERROR, e);
        }
    }
}
