package account;

import android.content.Context;

import userinfo.UserInfoStore;

/**
 * Deletes the account record kept on the device for the one-tap login.
 */
public class AccountDeleter {

    private final UserInfoStore store;

    public AccountDeleter(Context context) {
        store = new UserInfoStore(context);
    }

    public void delete(AccountDeleteListener listener) {
        store.clear();
        if (listener != null) {
            listener.onDeleted();
        }
    }
}
