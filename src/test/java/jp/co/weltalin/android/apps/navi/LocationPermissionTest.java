package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.FineLocationPermissionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fineLocationIsNeededWhenOnlyCoarseIsGranted() {
        MainActivity activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(LocationPermissionKt.isFineLocationNotNeeded(activity));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationPermissionKt.isFineLocationNotNeeded(activity));
    }

    @Test
    public void permissionDialogIsAddedOnlyOnce() {
        MainActivity activity = launch();
        LocationPermissionKt.showFineLocationPermissionDialog(activity);
        ShadowLooper.idleMainLooper();
        LocationPermissionKt.showFineLocationPermissionDialog(activity);
        ShadowLooper.idleMainLooper();

        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FineLocationPermissionDialogFragment) {
                dialogs++;
            }
        }
        assertEquals(1, dialogs);
    }
}
