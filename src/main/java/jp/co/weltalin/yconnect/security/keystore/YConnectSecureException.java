/*
 * Checked exception built from a message or a cause that also carries one boolean flag; the flag
 * stays false unless the two-argument cause constructor sets it, and isEntryDelete reads it back.
 */
package jp.co.weltalin.yconnect.security.keystore;

public class YConnectSecureException extends Exception {

    private boolean mEntryDelete = false;

    public YConnectSecureException(String message) {
        super(message);
    }

    public boolean isEntryDelete() {
        return mEntryDelete;
    }

    public YConnectSecureException(Throwable cause) {
        this(cause, false);
    }

    public YConnectSecureException(Throwable cause, boolean isEntryDelete) {
        super(cause);
        mEntryDelete = isEntryDelete;
    }
}
