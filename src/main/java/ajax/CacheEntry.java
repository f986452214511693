/*
 * Cached JsonTask response text, held by SoftReference so the garbage collector may drop it, with
 * its expiry in epoch milliseconds.
 */
package ajax;

import java.lang.ref.SoftReference;

public class CacheEntry {
    final SoftReference<String> value;

    final long expiresAt;

    CacheEntry(final String value, final long expiresAt) {
        this.value = new SoftReference<String>(value);
        this.expiresAt = expiresAt;
    }
}
