package jp.co.weltalin.android.apps.navi.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.sso.IssueRefreshTokenActivity;
import jp.co.weltalin.android.apps.navi.Taps;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class TokenRefreshFailureDialogFragmentTest {

    @Test
    public void reloginButtonStartsTheSignInAgain() {
        Application app = RuntimeEnvironment.getApplication();
        YJLoginManager.getInstance().initialize(app, "client", "yj-test");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        TokenRefreshFailureDialogFragment.showAllowingStateLoss(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        TokenRefreshFailureDialogFragment fragment = (TokenRefreshFailureDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(TokenRefreshFailureDialogFragment.TAG);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.confirm_tokenrefresh_fail), message.getText().toString());

        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IssueRefreshTokenActivity.class.getName(), started.getComponent().getClassName());
    }
}
