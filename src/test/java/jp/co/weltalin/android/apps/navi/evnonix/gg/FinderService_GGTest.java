package jp.co.weltalin.android.apps.navi.evnonix.gg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import evnonix.EvnoNixManager;
import tellano.EvnoNixState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinderService_GGTest {

    @Test
    public void startsAsTheManagersControllerAndFindsNoPairedDevice() {
        EvnoNixState.noPairedDevice = false;
        ServiceController<FinderService_GG> controller = Robolectric.buildService(FinderService_GG.class).create().startCommand(0, 1);
        assertSame(controller.get(), EvnoNixManager.getInstance().controller);
        assertTrue(EvnoNixState.noPairedDevice);
        controller.destroy();
    }

    @Test
    public void connectedBroadcastResetsTheLinkState() {
        ServiceController<FinderService_GG> controller = Robolectric.buildService(FinderService_GG.class).create();
        EvnoNixState.connecting = true;
        EvnoNixState.linkLoss = true;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        Application app = ApplicationProvider.getApplicationContext();
        app.sendBroadcast(new Intent("com.vencer.ble.action.connected")
                .setPackage(app.getPackageName())
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertFalse(EvnoNixState.connecting);
        assertFalse(EvnoNixState.linkLoss);
        controller.destroy();
    }
}
