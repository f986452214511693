/*
 * Derives a stable hashed device identifier from a seed. The seed is the advertising ID when one
 * is available, otherwise ANDROID_ID, or a fixed constant when ANDROID_ID is null. A fixed suffix
 * is appended to the seed, which is then hashed with SHA-1 into a 40-character lowercase hex
 * string, so the same seed always yields the same value.
 */
package app.telvevel;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class TelveVelGenerator {
    private static final String DUMMY_ANDROID_ID = "9774d56d682e549c";

    private static String getAndroidId(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Only a null ANDROID_ID is replaced; an empty string is returned as it is.
        if (isNull(androidId)) {
            androidId = DUMMY_ANDROID_ID;
            DebugLog.debug("ANDROID_ID is " + DUMMY_ANDROID_ID + " (dummy)");
        } else {
            DebugLog.debug("ANDROID_ID is " + androidId);
        }

        return androidId;
    }

    private static boolean isNull(final String androidId) {
        return androidId == null;
    }

    public static String generateTelveVel(final Context context) {
        final String seed = getSeed(context);
        if (seed == null) {
            return null;
        }
        return hashWithSalt(seed);
    }

    private static String getSeed(final Context context) {
        final String advertisingId = AdvertisingIdFetcher.getAdvertisingId(context);
        // isEmpty treats both null and "" as absent, so a failed advertising-ID lookup falls back
        // to ANDROID_ID.
        if (!TextUtils.isEmpty(advertisingId)) {
            DebugLog.debug("TelveVel Seed is : Advertising ID");
            return advertisingId;
        } else {
            DebugLog.debug("TelveVel Seed is : Android ID");
            return getAndroidId(context);
        }

    }

    private static String hashString(String text, final String hashMethod, final String format) {
        String hash = null;

        // Null or empty input yields null, as does any exception thrown while hashing.
        if (text != null && text.length() > 0) {
            try {
                final MessageDigest digest = MessageDigest.getInstance(hashMethod);
                digest.update(text.getBytes(), 0, text.length());

                // Signum 1 makes the digest a non-negative number, and %040x pads it to 40 digits.
                // A digest whose first byte is 00 therefore still gives a 40-character string with
                // leading zeros.
                hash = String.format(format, new BigInteger(1, digest.digest()));
            } catch (Exception e) {
                DebugLog.logError("Could not generate hash of " + text, e);
            }
        }

        DebugLog.debug("create hash : "+hash);
        return hash;
    }

    private static String hashWithSalt(final String seed) {

        final String seedWithSalt = seed + "SALT_PLACEHOLDER";
        final String hash = hashString(seedWithSalt, "SHA-1", "%040x");

        DebugLog.debug("Hashed ID is " + hash);
        return hash;
    }
}
