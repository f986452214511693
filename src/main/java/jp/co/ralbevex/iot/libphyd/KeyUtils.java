package jp.co.ralbevex.iot.libphyd;

/**
 * Key material that Config derives for a drive.
 */
final class KeyUtils {
    private KeyUtils() {
    }

    /**
     * The data key and its IV, as Config.deriveKeyAndIv returns them.
     */
    static final class EncryptKeyPair<K, V> {
        final K key;
        final V iv;

        EncryptKeyPair(K key, V iv) {
            this.key = key;
            this.iv = iv;
        }
    }
}
