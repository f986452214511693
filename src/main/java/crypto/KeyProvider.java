package crypto;

import android.content.Context;

import javax.crypto.SecretKey;

/**
 * Interface for retrieving cryptographic keys within an Android application.
 */
public interface KeyProvider {
    /**
     * Returns a SecretKey instance.
     *
     * @param context the application context used to locate the key
     * @return the discovered SecretKey
     */
    SecretKey provideKey(Context context);
}
