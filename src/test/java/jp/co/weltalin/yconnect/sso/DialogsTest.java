package jp.co.weltalin.yconnect.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.weltalin.yconnect.sso.browsersync.ConfirmDialogFragment;
import jp.co.weltalin.yconnect.sso.fido.FidoErrorDialogs;
import jp.co.weltalin.android.apps.navi.Taps;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class DialogsTest {

    @Test
    public void fidoNetworkErrorDialogShowsAndClosesOnOk() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        FidoErrorDialogs.INSTANCE.showNetworkError(activity.getSupportFragmentManager(), "error", 1);
        shadowOf(Looper.getMainLooper()).idle();

        ErrorDialogFragment fragment = (ErrorDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("error");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("ネットワークに接続したうえで再試行してください。", message.getText().toString());

        Taps.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("error"));
    }

    @Test
    public void browserSyncConfirmDialogAsksWithYesAndCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ConfirmDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        ConfirmDialogFragment fragment = (ConfirmDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("confirm");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("キャンセル", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
