/*
 * Fronts a BeaconConnector for the client: connect reuses a connected or stored link before
 * scanning, and stop tears all links down. A DFU progress listener registered with the DFU library
 * forwards progress percentages to the callback and, on completion or error, clears the
 * connector's DFU mode and reports OK or GENERIC through onDfuResult. The connector gets the same
 * callback and the BeaconEventListener passed in.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.beacon.HexCodePair;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class BeaconManager2 {

    /**
     * Receives connection-state events from BeaconConnector: scan timeout or error, an attempt
     * entering the connecting phase, a return to idle, and loss of an established link.
     */
    interface BeaconEventListener {
        void onScanTimeout(HexCodePair identity);

        void onScanError(int errorCode);

        void onConnecting(HexCodePair identity);

        void onIdle();

        void onLinkLost(HexCodePair identity);
    }

    private Context context;
    private BeaconConnector connector;
    private BeaconCallback callback;
    private BeaconEventListener listener;
    private DfuProgressListener dfuListener;

    /**
     * The DFU listener is registered at construction, before any DFU can start.
     */
    BeaconManager2(Context context, BeaconCallback callback, BeaconEventListener handler) {
        this.dfuListener = new DfuProgressListener() {
            @Override
            public void onDeviceConnecting(String deviceAddress) {
            }

            @Override
            public void onDeviceConnected(String deviceAddress) {
            }

            @Override
            public void onEnablingDfuMode(String deviceAddress) {
            }

            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                // Only the percentage is forwarded; speed and part counts are dropped.
                if (BeaconManager2.this.callback != null) {
                    BeaconManager2.this.callback.onDfuProgress(percent);
                }
            }

            @Override
            public void onFirmwareValidating(String deviceAddress) {
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
            }

            @Override
            public void onDeviceDisconnected(String deviceAddress) {
            }

            @Override
            public void onDfuCompleted(String deviceAddress) {
                // DFU mode is cleared before reporting so the next scan looks for the normal
                // service again.
                connector.setDfuMode(false);
                if (BeaconManager2.this.callback != null) {
                    BeaconManager2.this.callback.onDfuResult(BeaconSDKManager.LibErrorCode.OK);
                }
            }

            @Override
            public void onDfuAborted(String deviceAddress) {
            }

            @Override
            public void onDfuProcessStarting(String deviceAddress) {
            }

            @Override
            public void onDfuProcessStarted(String deviceAddress) {
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                // Any DFU error leaves DFU mode and is reported as GENERIC, whatever the error
                // code.
                connector.setDfuMode(false);
                if (BeaconManager2.this.callback != null) {
                    BeaconManager2.this.callback.onDfuResult(BeaconSDKManager.LibErrorCode.GENERIC);
                }
            }
        };
        DfuServiceListenerHelper.registerProgressListener(context, dfuListener);
        this.context = context;
        this.callback = callback;
        this.listener = handler;
        this.connector = new BeaconConnector(context, callback, handler);
    }

    /**
     * Unregisters DFU updates, then starts disconnecting; links still connected finish closing in
     * the connector's disconnect handling.
     */
    public void stop() {
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuListener);
        connector.disconnectAll();
    }

    /**
     * Tries three steps in order: return if any link is already connected, reconnect a stored link
     * for identity, else scan for it. The DFU listener is registered on each call, which restores
     * it after stop.
     */
    public void connect(HexCodePair identity) {
        DfuServiceListenerHelper.registerProgressListener(context, dfuListener);
        // if we already have one device connected, bail out
        BluetoothGatt gatt = connector.getConnectedGatt();
        if (gatt != null) {
            return;
        }

        if (connector.reconnect(identity)) {
            return;
        }

        connector.startScan(identity);
    }
}
