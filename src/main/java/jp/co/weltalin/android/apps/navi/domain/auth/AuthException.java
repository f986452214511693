/*
 * IOException that carries, next to its message, a flag fixed at construction which callers read
 * back through isNeedRelogin.
 */
package jp.co.weltalin.android.apps.navi.domain.auth;

import java.io.IOException;

public class AuthException extends IOException {
    private final boolean mIsNeedRelogin;

    public AuthException(final String message, final boolean isNeedRelogin) {
        super(message);

        mIsNeedRelogin = isNeedRelogin;
    }

    public boolean isNeedRelogin() {
        return mIsNeedRelogin;
    }
}
