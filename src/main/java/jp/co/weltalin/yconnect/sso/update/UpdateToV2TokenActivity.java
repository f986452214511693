package jp.co.weltalin.yconnect.sso.update;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.List;

import app.storage.SecureStorage;
import tokenupdate.TokenUpdateCallbacks;
import tokenupdate.TokenUpdateListener;

/**
 * Brings the stored tokens of every signed-in YID up to v2 in a loader, then finishes with
 * RESULT_OK when all were updated, RESULT_CANCELED otherwise.
 */
public class UpdateToV2TokenActivity extends FragmentActivity implements TokenUpdateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> yids = SecureStorage.getInstance().getLoginYidList(this);
        Bundle args = new Bundle();
        args.putStringArrayList("updateList", yids != null ? new ArrayList<>(yids) : new ArrayList<String>());
        LoaderManager.getInstance(this).initLoader(0, args, new TokenUpdateCallbacks(this, this));
    }

    @Override
    public void onTokenUpdated(Boolean isUpdated) {
        if (Boolean.TRUE.equals(isUpdated)) {
            SecureStorage.getInstance().setV2TokenUpdated(this, true);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
