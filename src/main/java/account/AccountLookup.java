package account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import model.LabeledRecord;
import userinfo.UserInfoStore;

/**
 * Looks up the account record kept from the last sign-in (its login hint and shared ID token) and
 * hands it to the listener on the main thread.
 */
public class AccountLookup {

    private final UserInfoStore store;

    public AccountLookup(Context context) {
        store = new UserInfoStore(context);
    }

    public void lookup(AccountLookupListener listener) {
        lookup(listener, 0);
    }

    /** mode: which record is looked up; this store keeps one record for every mode. */
    public void lookup(final AccountLookupListener listener, int mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LabeledRecord record = store.load();
                listener.onAccountLookupResult(record);
            }
        });
    }
}
