/*
 * Process-wide hub that relays Bluetooth discovery and connection work between two pluggable
 * sides. Commands such as starting LE discovery or connecting to an address go to the registered
 * controller, and events such as a found device or a ready service go to the registered listener.
 * Each relay writes a debug line under the evnonix tag and does nothing if its target is null.
 * setController and setListener must run before the relays have any effect.
 */
package evnonix;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class EvnoNixManager {
    private static EvnoNixManager instance;

    public EvnoNixController controller = null;
    public EvnoNixListener listener = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static EvnoNixManager getInstance() {
        if (instance == null) {
            instance = new EvnoNixManager();
        }
        return instance;
    }

    /**
     * Events reach the listener only while one is set; otherwise they are dropped.
     */
    public void notifyBluetoothDeviceFound(BluetoothDevice device) {
        if (listener != null) {
            DebugLog.writeDebug("evnonix", "onBluetoothDeviceFound");
            listener.onBluetoothDeviceFound(device);
        }
    }

    public void notifyBluetoothDiscoveryStateChanged(boolean isDiscovery) {
        if (listener != null) {
            DebugLog.writeDebug("evnonix", "onBluetoothDiscoveryStateChanged");
            listener.onBluetoothDiscoveryStateChanged(isDiscovery);
        }
    }

    public void notifyServiceIsReady() {
        if (listener != null) {
            DebugLog.writeDebug("evnonix", "onServiceIsReady");
            listener.onServiceIsReady();
        }
    }

    /**
     * Commands from here on go to the controller; with no controller set, each call is a no-op.
     */
    public void connectDevice(String address) {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onConnectDevice");
            controller.connectDevice(address);
        }
    }

    public void cancelConnectDevice() {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onCancelConnectDevice");
            controller.cancelConnect();
        }
    }

    public void startLeDiscovery() {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onStartLeDiscovery");
            controller.startLeDiscovery();
        }
    }

    public void stopLeDiscovery() {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onStopLeDiscovery");
            controller.stopLeDiscovery();
        }
    }

    public void removeDevice(String address) {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onRemoveDevice");
            controller.removeDevice(address);
        }
    }

    /**
     * The handler is forwarded, not stored, so one passed before a controller is registered is
     * lost.
     */
    public void setMainHandler(Handler mainHandler) {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onSetMainHandler");
            controller.setMainHandler(mainHandler);
        }
    }

    public void setSettingHandler(Handler settingHandler) {
        if (controller != null) {
            DebugLog.writeDebug("evnonix", "onSetSettingHandler");
            controller.setSettingHandler(settingHandler);
        }
    }

    public void setController(EvnoNixController controller) {
        this.controller = controller;
    }

    public void setListener(EvnoNixListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the side that does the Bluetooth work; the manager's command relays call it.
     */
    public interface EvnoNixController {
        void setMainHandler(Handler handler);
        void setSettingHandler(Handler handler);
        void startLeDiscovery();
        void stopLeDiscovery();
        void removeDevice(String address);
        void connectDevice(String address);
        void cancelConnect();
    }

    /**
     * Receives the events pushed by the notify methods.
     */
    public interface EvnoNixListener {
        void onBluetoothDeviceFound(BluetoothDevice device);
        void onBluetoothDiscoveryStateChanged(boolean isDiscovery);
        void onServiceIsReady();
    }
}
