/*
 * A process-wide cache that reads a saved Google sign-in account from the private
 * SharedPreferences file "com.google.android.gms.signin". Lookup takes two steps. The
 * "defaultGoogleSignInAccount" entry gives an id, and the entry "googleSignInAccount:<id>" holds
 * the account string, which is parsed with GoogleSignInAccount.zab. One lock guards creating the
 * instance and another guards each preference read.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {
    private static GoogleSignInCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    GoogleSignInCache(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and its application context is kept rather than the
     * context passed in. A null context is rejected by checkNotNull before the lock is taken.
     */
    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * For example, ("googleSignInAccount", "42") gives "googleSignInAccount:42". The capacity is
     * the exact length of the result.
     */
    private static final String buildKey(String prefix, String id) {
        StringBuilder sb = new StringBuilder(String.valueOf(prefix).length() + 1 + String.valueOf(id).length());
        sb.append(prefix);
        sb.append(":");
        sb.append(id);
        return sb.toString();
    }

    /**
     * Returns null when there is no default id, when it is empty, when no account is stored under
     * it, or when the stored string fails to parse.
     */
    public GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount googleSignInAccount = null;
        String stored = getStoredString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(stored)) {
            String storedString = getStoredString(buildKey("googleSignInAccount", stored));
            if (storedString != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.zab(storedString);
                } catch (JSONException e) {
                    // an unreadable stored account is treated as absent
                }
            }
        }
        return googleSignInAccount;
    }

    /**
     * Gives null for a key that was never stored, which is how callers tell a missing entry apart.
     */
    protected final String getStoredString(String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
