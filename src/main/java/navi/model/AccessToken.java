/*
 * Wraps an access token string and decides whether it may be used: getValidToken hands it out only
 * when the login data from DomainRegistry allows, and containsNonAscii checks it against printable
 * ASCII. equals and hashCode compare only the string, and empty() returns one shared instance
 * holding "".
 */
package navi.model;

import android.text.TextUtils;

import app.nav.contract.NavIntentData;
import app.domain.DomainRegistry;

public class AccessToken {
    private final static AccessToken EMPTY = new AccessToken("");

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken empty() {
        return EMPTY;
    }

    /**
     * Returns the token only if it is non-null and non-empty and the login data reports logged in
     * and ready; otherwise, or when an IllegalStateException is thrown, it returns "".
     */
    public String getValidToken() {
        String result = "";
        try {
            NavIntentData loginService = DomainRegistry.getInstance()
                    .getNavIntentData();

            if (null != token
                    && loginService.isLoggedIn()) {
                if (loginService.isReady()) {
                    if (!token.equals("")) {
                        result = token;
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean containsNonAscii() {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        final int L = token.length();
        for (int i = 0; i < L; i++) {
            char ch = token.charAt(i);
            // Anything outside 0x20..0x7f counts: "abc" gives false, a tab or "é" (0xE9) gives
            // true, and 0x7f itself does not count.
            if (ch < 0x20 || ch > 0x7f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals an AccessToken; two null tokens
        // are equal.
        if (o == null || AccessToken.class != o.getClass()) return false;

        AccessToken that = (AccessToken) o;

        return token != null
                ? token.equals(that.token)
                : that.token == null;
    }

    @Override
    public int hashCode() {
        return token != null ? token.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AccessToken{" +
                "mToken='" + token + '\'' +
                '}';
    }
}
