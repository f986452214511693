package jp.co.weltalin.android.apps.navi.deviceCheck.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import jp.co.weltalin.android.apps.navi.Taps;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FineLocationPermissionDialogFragmentTest {

    @Test
    public void positiveButtonOpensThisAppsDetailsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FineLocationPermissionDialogFragment fragment = new FineLocationPermissionDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "fine_location");
        ShadowLooper.idleMainLooper();

        Taps.tap(((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }
}
