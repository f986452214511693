package jp.co.weltalin.android.apps.navi.deviceCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import androidx.fragment.app.DialogFragment;

import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.DisableGpsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckFragmentTest {

    private MainActivity host(DeviceCheckFragment fragment) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "device_check_fragment").commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void gpsOffShowsItsDialogAndItsCloseEndsTheChecks() {
        Application app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        int[] updates = {0};
        Observer observer = (o, arg) -> updates[0]++;
        DeviceCheckNotifier.getInstance().addObserver(observer);

        MainActivity activity = host(new DeviceCheckFragment());
        DialogFragment gps = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DisableGpsDialogFragment.TAG);
        assertNotNull(gps);
        assertEquals(0, updates[0]);
        gps.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(updates[0] >= 1);
        DeviceCheckNotifier.getInstance().deleteObserver(observer);
    }

    @Test
    public void gpsDialogsDoNotShowAgainKeepsItFromTheNextStart() {
        Application app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        DialogFragment gps = (DialogFragment) host(new DeviceCheckFragment()).getSupportFragmentManager()
                .findFragmentByTag(DisableGpsDialogFragment.TAG);
        Taps.tap(((AlertDialog) gps.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        MainActivity next = host(new DeviceCheckFragment());
        assertNull(next.getSupportFragmentManager().findFragmentByTag(DisableGpsDialogFragment.TAG));
    }
}
