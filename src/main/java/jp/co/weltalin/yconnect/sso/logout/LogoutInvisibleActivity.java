package jp.co.weltalin.yconnect.sso.logout;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.yconnect.YJLoginManager;
import logout.LogoutCallback;

/**
 * Logs the current user out with no screen of its own: RESULT_OK when done, RESULT_CANCELED when
 * nobody is signed in or the logout failed.
 */
public class LogoutInvisibleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        YJLoginManager manager = YJLoginManager.getInstance();
        String yid = manager.getCurrentYid(this);
        if (yid == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        manager.logoutYid(this, yid, new LogoutCallback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
