package jp.co.weltalin.android.apps.navi.evnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

/**
 * The EV charger link screen, opened from the settings' remote control row (the yjcarnavi://conf link
 * opens the settings), lists its rows; its switch with Bluetooth off asks the user to turn it on.
 */
@RunWith(RobolectricTestRunner.class)
public class EvnoNixConnectFragmentTest {

    @Test
    public void theSwitchWithBluetoothOffAsksToTurnItOn() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.getSystemService(BluetoothManager.class).getAdapter().disable();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        ShadowLooper.idleMainLooper();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://conf")));
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        ListView settings = activity.getShownFragment().requireView().findViewById(R.id.configuration_list);
        int row = -1;
        for (int i = 0; i < settings.getCount() && row < 0; i++) {
            ArrayList<View> found = new ArrayList<>();
            settings.getAdapter().getView(i, null, settings).findViewsWithText(found,
                    activity.getString(R.string.config_remocon_connection_title), View.FIND_VIEWS_WITH_TEXT);
            row = found.isEmpty() ? -1 : i;
        }
        settings.setSelection(row);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Taps.tapItem(settings, row);

        assertEquals(UIFragmentType.REMOCON_CONNECT, activity.getCurrentFragmentType());
        ListView list = activity.getShownFragment().requireView().findViewById(R.id.config_evnonix_connect_listview);
        assertTrue(list.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Taps.tap(list.findViewById(R.id.toggle_switch));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(0x7f10040a), shadowOf(dialog).getMessage().toString());
    }
}
