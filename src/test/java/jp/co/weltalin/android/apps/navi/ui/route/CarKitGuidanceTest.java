package jp.co.weltalin.android.apps.navi.ui.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import app.domain.DomainRegistry;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.domain.model.ColorScheme;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixConnectDeviceItem;
import jp.co.weltalin.android.apps.navi.evnonix.gg.FinderService_GG;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import tellano.EvnoNixState;
import tellano.EvnoNixUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The car kit's keys on the guidance screens, as RouteGuidanceTest reaches guidance: the app takes them
 * only in dark mode, whose colour scheme sets AppCompat's night mode for the process, which recreates
 * the activities that earlier tests of the same JVM left; so this is a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKitGuidanceTest {

    /** The user pairs the car kit on the settings' remote control screen (Android's part: its finder service runs). */
    private static BluetoothGatt pairCarKit(MainActivity activity) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RouteScreensFromMenuTest.fromMenu(activity, UIFragmentType.CONFIG);
        ListView settings = activity.findViewById(R.id.configuration_list);
        int row = 0;
        for (ArrayList<View> found = new ArrayList<>(); found.isEmpty(); row++) {
            settings.getAdapter().getView(row, null, settings).findViewsWithText(found,
                    activity.getString(R.string.config_remocon_connection_title), View.FIND_VIEWS_WITH_TEXT);
        }
        row--;
        settings.setSelection(row);
        ShadowLooper.idleMainLooper();
        Taps.tapItem(settings, row);
        ListView list = activity.findViewById(R.id.config_evnonix_connect_listview);
        Taps.tap(list.findViewById(R.id.toggle_switch));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!FinderService_GG.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(FinderService_GG.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        BluetoothDevice kit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(kit).setName("SB-Car-Remocon");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(kit, -60, new byte[0]);
        }
        ShadowLooper.idleMainLooper();
        int item = 0;
        while (!(list.getItemAtPosition(item) instanceof EvnoNixConnectDeviceItem)) item++;
        Taps.tapItem(list, item);
        RouteSheetTest.idleUntil(() -> !shadowOf(kit).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(kit).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(EvnoNixUuids.carServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(EvnoNixUuids.characteristicUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        key.addDescriptor(new BluetoothGattDescriptor(EvnoNixUuids.descriptorUuid, 0));
        service.addCharacteristic(key);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(kit.getAddress());
        RouteSheetTest.idleUntil(() -> EvnoNixState.connected);
        return gatt;
    }

    /** The car kit's key of the action, as its notification brings it. */
    private static void carKitKey(BluetoothGatt gatt, int action) {
        BluetoothGattCharacteristic key = gatt.getService(EvnoNixUuids.carServiceUuid).getCharacteristic(EvnoNixUuids.characteristicUuid);
        key.setValue(new byte[] {(byte) action});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
        ShadowLooper.idleMainLooper();
    }

    /** The car kit's pause key pauses on the toll road line; pressed again where the map is read, it resumes there. */
    @Test
    @Config(qualifiers = "night")
    public void theCarKitsPauseKeyResumesTheGuidanceWhereTheMapIsRead() throws InterruptedException {
        // the user's colour scheme follows the phone's, which is dark
        DomainRegistry.ensureInstance().getConfigRepository().getApplicationConfig().colorScheme().set(ColorScheme.AUTOMATIC);
        MainActivity activity = RouteGuidanceTest.launch();
        BluetoothGatt kit = pairCarKit(activity);
        RouteGuidanceTest.routeSelect(activity, RouteGuidanceTest.NAGOYA, "名古屋駅");
        ServiceController<OnNaviService> service = Robolectric.buildService(OnNaviService.class).create();
        RouteGuidanceTest.tollTab(activity);
        Taps.tap(activity.findViewById(R.id.route_select_navi_start));
        RouteGuidanceTest.drive(0.3);
        Taps.tap(activity.findViewById(R.id.btn_switch_portrait));
        carKitKey(kit, 102);
        RouteSheetTest.serve(service);
        assertTrue(NaviController.instance.isEnableSuspendNavi());
        // paused, the car kit's keys switch to the toll road screen and scroll its map: the map is read
        carKitKey(kit, 74);
        carKitKey(kit, 66);
        assertEquals(UIFragmentType.NAVI_READ_MAP, activity.getCurrentFragmentType());
        carKitKey(kit, 102);
        RouteSheetTest.serve(service);
        assertEquals(UIFragmentType.NAVI_READ_MAP, activity.getCurrentFragmentType());
        assertFalse(NaviController.instance.isEnableSuspendNavi());
    }
}
