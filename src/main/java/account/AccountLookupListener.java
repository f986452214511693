package account;

import model.LabeledRecord;

/** Gets the account record shared for the one-tap login (null when there is none). */
public interface AccountLookupListener {

    void onAccountLookupResult(LabeledRecord result);
}
