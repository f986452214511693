/*
 * Finds one target beacon by BLE scan, connects to it over GATT, enables notifications on its info
 * characteristic and reports version and device-info values read from it, and can switch to DFU
 * mode to hand a firmware update to the DFU service. startScan sets pendingIdentity, and a
 * matching scan result stops the scan and calls connect. The GATT callback then stores the link in
 * connectedGatts, discovers services, and either starts DFU or drops other links and enables
 * notifications. The flags scanning, connecting, dfuMode, closing and configRead are shared by the
 * scan callbacks, the GATT callback and the scan-timeout runnable. State changes go out through
 * BeaconEventListener and BeaconCallback.
 */
package jp.co.ralbevex.iot.phydsdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.beacon.HexCodePair;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class BeaconConnector {
    private final BluetoothManager bluetoothManager;
    /**
     * Firmware archive path handed to the DFU starter in startDfu.
     */
    private String zipPath;

    /**
     * Opens a GATT link to the scanned device and returns the new BluetoothGatt, first closing any
     * link already stored for the same identity; all later progress happens in the callback passed
     * to connectGatt.
     */
    private BluetoothGatt connect(final HexCodePair target, final BluetoothDevice device) {
        // check if a gatt instance has already been created
        BluetoothGatt gatt = getGatt(target);
        if (gatt != null) {
            // The old instance for this identity is closed and dropped first, even if its address
            // differs, so the map never keeps a stale gatt alongside the new one.
            // close the existing connection before creating a new one
            gatt.close();

            // remove the old connection instance from the list
            String key = String.format("%s,%s", target.firstCode, target.secondCode);
            connectedGatts.remove(key);
        }

        // initiate a bluetooth gatt layer connection to the beacon
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Only CONNECTED and DISCONNECTED change state here; the transitional states are
                // ignored.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // send a service discovery to the beacon
                        HexCodePair connected = findIdentity(gatt);
                        if (connected != null) {
                            storeGatt(connected, gatt);
                        } else {
                            storeGatt(target, gatt);
                        }

                        // getConnectedGatt checks the system connection state of every stored
                        // link; if none reports connected, the attempt ends as idle instead of
                        // discovering services.
                        if (getConnectedGatt() == null) {
                            clearConnecting();
                        } else {
                            gatt.discoverServices();
                        }
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        // connecting becomes true only in markConnecting, just before the
                        // notification descriptor is written, so a drop after that point is
                        // reported as a lost link and an earlier drop just returns to idle.
                        if (connecting) {
                            handleLinkLost(gatt);
                        } else {
                            clearConnecting();
                        }

                        // closing is set only by disconnectAll. Without it, every stored link is
                        // asked to reconnect; with it, this link is closed and removed, and once
                        // the map is empty closing is reset.
                        if (!closing) {
                            // auto reconnect to all devices
                            reconnectAll();
                        } else {
                            gatt.close();
                            // values().remove drops only the first entry that holds this gatt
                            // instance.
                            connectedGatts.values().remove(gatt);
                            if (connectedGatts.isEmpty()) {
                                clearGatts();
                            }
                        }
                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                    case BluetoothProfile.STATE_DISCONNECTING:
                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Discovery decides the next step: in DFU mode the firmware update starts on this
                // link; otherwise every stored link to another address is dropped before
                // notifications are enabled.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (dfuMode) {
                        startDfu(gatt);
                    } else {
                        disconnectOthers(gatt);
                        enableNotifications(gatt);
                    }
                } else {
                    clearConnecting();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Any failed write is reported as a DFU failure, whichever characteristic was
                // written.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    if (callback != null) {
                        callback.onDfuResult(BeaconSDKManager.LibErrorCode.GENERIC);
                    }
                } else {
                    String uuid = characteristic.getUuid().toString().toUpperCase();
                    // A successful write here switches to DFU mode and scans again for the same
                    // identity; with dfuMode set, the scan uses the DFU filter, skips the
                    // beacon-id check and times out after 30 s, and the next discovery starts DFU
                    // instead of enabling notifications.
                    if (uuid.equals("2CB90303-B204-4FB1-AA90-FB38FEE431B0")) {
                        dfuMode = true;

                        HexCodePair identity = findIdentity(gatt);
                        startScan(identity);
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                String uuid = characteristic.getUuid().toString().toUpperCase();
                switch (uuid) {
                    case "2CB90302-B204-4FB1-AA90-FB38FEE431B0":
                        // The first three value bytes form the version, e.g. bytes 01 02 0A give
                        // "1.2.10".
                        String version = String.format(Locale.US,
                                "%1$d.%2$d.%3$d",
                                characteristic.getValue()[0],
                                characteristic.getValue()[1],
                                characteristic.getValue()[2]);

                        if (callback != null) {
                            callback.onVersion(version, BeaconSDKManager.LibErrorCode.OK);
                        }

                        break;

                    case "2CB90102-B204-4FB1-AA90-FB38FEE431B0":
                        // getIntValue reads little-endian, so bytes 05 34 12 give firstCode 5 and
                        // secondCode 0x1234 (4660).
                        int firstCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        int secondCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                        // values of 0xFF / 0xFFFF are treated as invalid
                        if (firstCode != 0xFF && secondCode != 0xFFFF) {
                            if (callback != null) {
                                callback.onDeviceInfo(firstCode, secondCode);
                            }

                            // Stops the notification handler from issuing more reads until the
                            // next startScan resets the flag.
                            configRead = true;
                        }
                        break;
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Every notification, from any characteristic, is forwarded first.
                if (callback != null) {
                    callback.onNotify();
                }

                // device info notification
                String uuid = characteristic.getUuid().toString().toUpperCase();
                // A notification on the info characteristic triggers a read of the config
                // characteristic; this repeats on each such notification until one read yields
                // valid codes.
                if ("2CB90101-B204-4FB1-AA90-FB38FEE431B0".equals(uuid)) {
                    if (!configRead) {
                        readDeviceInfo(gatt);
                    }
                }
            }

            // Descriptor write and read results are not acted on.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            }
        });

        return gatt;
    }

    /**
     * Ends a connection attempt without error: clears connecting and reports onIdle to the
     * listener.
     */
    private void clearConnecting() {
        connecting = false;

        if (callback != null) {
            listener.onIdle();
        }
    }

    /**
     * Runs from the scan-timeout runnable: in DFU mode the failure is reported as TARGET_NOT_FOUND
     * and DFU mode is left, so the next scan looks for the normal service; otherwise the listener
     * gets onScanTimeout with the searched identity.
     */
    private void handleScanTimeout(HexCodePair identity) {
        connecting = false;

        if (callback != null) {
            if (dfuMode) {
                callback.onDfuResult(BeaconSDKManager.LibErrorCode.TARGET_NOT_FOUND);
                dfuMode = false;
            } else {
                listener.onScanTimeout(identity);
            }
        }
    }

    /**
     * Marks the attempt as in progress and reports the identity stored for this link, which is
     * null if no map entry has the link's address.
     */
    private void markConnecting(BluetoothGatt gatt) {
        connecting = true;

        if (callback != null) {
            HexCodePair identity = findIdentity(gatt);
            listener.onConnecting(identity);
        }
    }

    /**
     * Closes and removes every stored link whose device address differs from gatt, keeping entries
     * for the same address; the iterator's remove lets the map shrink while it is walked.
     */
    private void disconnectOthers(BluetoothGatt gatt) {
        Iterator<Map.Entry<String, BluetoothGatt>> it = connectedGatts.entrySet().iterator();
        while (it.hasNext()) {
            BluetoothGatt g = it.next().getValue();
            if (!sameDevice(gatt, g)) {
                g.disconnect();
                g.close();
                it.remove();
            }
        }
    }

    /**
     * Handles a drop after markConnecting: clears connecting and, outside DFU mode, reports the
     * identity of the lost link; during DFU nothing is reported.
     */
    private void handleLinkLost(BluetoothGatt gatt) {
        connecting = false;

        if (callback != null) {
            if (!dfuMode) {
                BeaconManager2.BeaconEventListener listener = this.listener;
                HexCodePair identity = findIdentity(gatt);
                listener.onLinkLost(identity);
            }
        }
    }

    /**
     * Resets closing together with emptying the map, so later disconnect events trigger reconnects
     * again.
     */
    private void clearGatts() {
        closing = false;
        connectedGatts.clear();
    }

    /**
     * Builds the id compared with pendingIdentity.toHexString from the raw advertisement bytes at
     * offsets 25 to 28, each as lowercase two-digit hex; e.g. bytes 12 34 00 AB give "123400ab".
     * Records shorter than 29 bytes give null, which never equals the target string.
     */
    private String extractBeaconId(byte[] bytes) {
        if (bytes == null || bytes.length < 29) {
            return null;
        }
        String firstCode = String.format(Locale.US, "%02x", bytes[25]) + String.format(Locale.US, "%02x", bytes[26]);
        String secondCode = String.format(Locale.US, "%02x", bytes[27]) + String.format(Locale.US, "%02x", bytes[28]);
        return firstCode + secondCode;
    }

    /**
     * Finds the key of any stored link with the same device address and splits it back into its
     * two codes; returns null if nothing matches or the key does not split into exactly two parts,
     * and if several entries share the address the last in map order wins.
     */
    private HexCodePair findIdentity(BluetoothGatt gatt) {
        HexCodePair identity = null;
        for (Map.Entry<String, BluetoothGatt> entry : connectedGatts.entrySet()) {
            BluetoothGatt g = entry.getValue();
            if (sameDevice(gatt, g)) {
                String key = entry.getKey();
                String codes[] = key.split(",");
                if (codes.length == 2) {
                    identity = new HexCodePair(codes[0], codes[1]);
                }
            }
        }

        return identity;
    }

    /**
     * The key format must stay identical to storeGatt and connect, or lookups miss.
     */
    private BluetoothGatt getGatt(HexCodePair target) {
        String key = String.format("%s,%s", target.firstCode, target.secondCode);
        if (connectedGatts.containsKey(key)) {
            return connectedGatts.get(key);
        }

        return null;
    }

    /**
     * Uses the system-wide GATT connection state for the link's device instead of any state
     * tracked in this class.
     */
    private boolean isConnected(BluetoothGatt gatt) {
        return bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Two links count as the same device when their device addresses match, whichever
     * BluetoothGatt instance holds them.
     */
    private boolean sameDevice(BluetoothGatt gatt, BluetoothGatt other) {
        return gatt.getDevice().getAddress().equals(other.getDevice().getAddress());
    }

    /**
     * Only the first match while scanning leads to a connection: scanning is cleared and the scan
     * stopped with the same API that started it before connecting.
     */
    private void onDeviceFound(HexCodePair identity, BluetoothDevice device) {
        if (scanning) {
            scanning = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null && scanCallback != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                if (legacyScanCallback != null) {
                    bluetoothAdapter.stopLeScan(legacyScanCallback);
                }
            }
            connect(identity, device);
        }
    }

    /**
     * Clears connecting and forwards the platform scan error code to the listener.
     */
    private void onScanError(int errorCode) {
        connecting = false;

        if (callback != null) {
            listener.onScanError(errorCode);
        }
    }

    /**
     * Walks the advertisement's length-type-data structures and collects listed 16-bit and 128-bit
     * service UUIDs. Example: bytes 03 03 0F 18 give length 3 and type 0x03, so one little-endian
     * short 0x180F is read and expanded to 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private List<UUID> parseServiceUuids(byte[] bytes) {
        List<UUID> uuids = new ArrayList<>();

        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Parsing stops when two or fewer bytes remain, at a zero length byte, or when a declared
        // length runs past the buffer.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) {
                break;
            }

            // fieldEnd counts from just after the length byte, because the length covers the type
            // byte plus the data.
            int fieldEnd = buffer.position() + length;
            if (fieldEnd > buffer.limit()) {
                break;
            }

            byte type = buffer.get();
            switch (type) {
                case 0x02: //Partial list of 16-bit UUIDs
                case 0x03: //Complete list of 16-bit UUIDs
                    // Each 16-bit UUID is placed into the Bluetooth base UUID.
                    while (buffer.position() + 2 <= fieldEnd) {
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                    }
                    break;

                case 0x06: //Partial list of 128-bit UUIDs
                case 0x07: //Complete list of 128-bit UUIDs
                    while (buffer.position() + 16 <= fieldEnd) {
                        // With little-endian order the low half comes first in the data, so lsb is
                        // read before msb.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                    }
                    break;

                default:
                    break;
            }
            // Jumping to fieldEnd skips unknown types and leftover bytes too short for a whole
            // UUID.
            buffer.position(fieldEnd);
        }

        return uuids;
    }

    /**
     * Stores the link under "firstCode,secondCode"; an existing entry with that key is replaced.
     */
    private void storeGatt(HexCodePair identity, BluetoothGatt gatt) {
        String key = String.format("%s,%s", identity.firstCode, identity.secondCode);
        connectedGatts.put(key, gatt);
    }

    /**
     * Requests a read of the config characteristic, whose value arrives in onCharacteristicRead; a
     * missing service or characteristic ends silently.
     */
    private void readDeviceInfo(BluetoothGatt gatt) {
        BluetoothGattService infoService = gatt.getService(UUID.fromString("2CB90100-B204-4FB1-AA90-FB38FEE431B0"));
        if (infoService == null) {
            return;
        }

        BluetoothGattCharacteristic configChar = infoService.getCharacteristic(UUID.fromString("2CB90102-B204-4FB1-AA90-FB38FEE431B0"));
        if (configChar == null) {
            return;
        }

        gatt.readCharacteristic(configChar);
    }

    /**
     * Asks every stored link, including one that just dropped, to reconnect; outcomes come back
     * through onConnectionStateChange.
     */
    private void reconnectAll() {
        for (Map.Entry<String, BluetoothGatt> entry : connectedGatts.entrySet()) {
            BluetoothGatt gatt = entry.getValue();
            gatt.connect();
        }
    }

    /**
     * Hands the update for this link's device address to the DFU service with the archive at
     * zipPath, creating the notification channel first on Android O and later. Progress and
     * completion arrive through BeaconManager2's listener; a failure to start leaves DFU mode,
     * closes the link and reports NOT_CONNECTED.
     */
    private void startDfu(BluetoothGatt gatt) {
        // start DFU
        try {
            final String address = gatt.getDevice().getAddress();
            final String name = gatt.getDevice().getName();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context);
            }

            final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                    .setDeviceName(name)
                    .setKeepBond(false)
                    .setDisableNotification(true)
                    .setZip(zipPath)
                    .disableResume();

            starter.start(context, DfuService.class);
        } catch (Exception e) {
            setDfuMode(false);
            gatt.close();

            if (callback != null) {
                callback.onDfuResult(BeaconSDKManager.LibErrorCode.NOT_CONNECTED);
            }
        }
    }

    /**
     * Subscribes to the info characteristic by enabling notifications locally and writing the
     * client configuration descriptor. A missing service, characteristic or descriptor, or no
     * stored link still connected, ends the attempt as idle. markConnecting runs before the write
     * so a drop from here on counts as a lost link.
     */
    private void enableNotifications(BluetoothGatt gatt) {
        BluetoothGattService infoService = gatt.getService(UUID.fromString("2CB90100-B204-4FB1-AA90-FB38FEE431B0"));
        if (infoService == null) {
            clearConnecting();
            return;
        }

        BluetoothGattCharacteristic infoChar = infoService.getCharacteristic(UUID.fromString("2CB90101-B204-4FB1-AA90-FB38FEE431B0"));
        if (infoChar == null) {
            clearConnecting();
            return;
        }

        // enable on-device notifications
        gatt.setCharacteristicNotification(infoChar, true);

        // write out the notification descriptor
        BluetoothGattDescriptor notif = infoChar.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (notif == null) {
            clearConnecting();
            return;
        }

        if (getConnectedGatt() == null) {
            clearConnecting();
            return;
        }

        markConnecting(gatt);
        notif.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(notif);
    }

    /**
     * Set once a device-info read yields valid codes; reset by startScan.
     */
    private boolean configRead = false;
    private final Context context;
    /**
     * True from startScan until a match, a scan failure or the timeout; keeps one scan from
     * connecting twice.
     */
    private boolean scanning = false;
    /**
     * Links keyed "firstCode,secondCode"; iteration follows insertion order, so getConnectedGatt
     * returns the last inserted link that is connected.
     */
    private final HashMap<String, BluetoothGatt> connectedGatts = new LinkedHashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Only one of legacyScanCallback and scanCallback is created, chosen by API level; the other
     * stays null.
     */
    private final BluetoothAdapter.LeScanCallback legacyScanCallback;
    private BluetoothLeScanner leScanner;
    private final ScanCallback scanCallback;
    private final BeaconManager2.BeaconEventListener listener;
    /**
     * Set by disconnectAll so disconnect events close links instead of reconnecting them; cleared
     * by clearGatts.
     */
    private boolean closing = false;
    private final BeaconCallback callback;
    /**
     * Runs the scan timeout and the no-adapter reset; the no-argument constructor binds it to the
     * constructing thread's Looper.
     */
    private final Handler handler = new Handler();
    /**
     * Kept so a new scan can cancel the previous scan's timeout.
     */
    private Runnable scanTimeout = null;
    /**
     * Switches the scan filter, beacon-id check, timeout and post-discovery action to firmware
     * update.
     */
    private boolean dfuMode = false;
    /**
     * True between markConnecting and the end of the attempt; decides whether a disconnect is
     * reported as a lost link.
     */
    private boolean connecting = false;
    /**
     * Identity the running scan looks for; cleared on match, failure or timeout, after which scan
     * results are ignored.
     */
    private HexCodePair pendingIdentity = null;

    /**
     * Creates the scan callback for the running API level and gets the BluetoothManager service;
     * no scan starts here.
     */
    public BeaconConnector(Context context, BeaconCallback callback, BeaconManager2.BeaconEventListener listener) {

        this.scanCallback = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();

                byte[] bytes = new byte[]{};
                if (record != null) {
                    bytes = record.getBytes();
                }

                // Results are ignored once the target was taken or the scan ended.
                if (pendingIdentity == null) {
                    return;
                }

                // Outside DFU mode the advertised beacon id must match the target; in DFU mode the
                // OS service filter alone selects the device.
                if (!dfuMode) {
                    String beaconId = extractBeaconId(bytes);
                    if (!pendingIdentity.toHexString().equals(beaconId)) {
                        // ignoring a beacon that doesn't match our target id
                        return;
                    }
                }

                // pendingIdentity is cleared before connecting so further results from this scan
                // are ignored.
                final HexCodePair target = pendingIdentity;
                pendingIdentity = null;

                onDeviceFound(target, result.getDevice());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed scan clears all scan state, ends the attempt as idle and reports the
                // platform error code.
                scanning = false;

                pendingIdentity = null;
                clearConnecting();
                leScanner.stopScan(scanCallback);

                onScanError(errorCode);
            }
        } : null;

        this.legacyScanCallback = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The legacy API takes no filter, so service UUIDs are parsed from the raw record
                // and checked here.
                List<UUID> uuids = parseServiceUuids(scanRecord);

                if (pendingIdentity == null) {
                    return;
                }

                // the advertised service list must contain the expected service uuid
                UUID mandatoryService = UUID.fromString("2CB90100-B204-4FB1-AA90-FB38FEE431B0");
                // In DFU mode a device advertising the DFU-mode UUID is accepted without the
                // beacon-id check.
                if (dfuMode) {
                    mandatoryService = UUID.fromString("0000fe59-0000-1000-8000-00805F9B34FB");
                } else {
                    String beaconId = extractBeaconId(scanRecord);
                    if (!pendingIdentity.toHexString().equals(beaconId)) {
                        // ignoring a beacon that doesn't match our target id
                        return;
                    }
                }

                if (!uuids.contains(mandatoryService)) {
                    return;
                }

                final HexCodePair target = pendingIdentity;
                pendingIdentity = null;

                onDeviceFound(target, device);
            }
        } : null;

        this.context = context;
        this.callback = callback;
        this.listener = listener;
        this.bluetoothManager = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
    }

    /**
     * Starts shutdown: connected links are asked to disconnect and stay in the map until their
     * STATE_DISCONNECTED event closes and removes them, while unconnected links are closed and
     * removed at once. With no connected link, no event would follow, so the map is cleared and
     * closing reset here.
     */
    public void disconnectAll() {
        closing = true;

        boolean alive = false;
        Iterator<Map.Entry<String, BluetoothGatt>> it = connectedGatts.entrySet().iterator();
        while (it.hasNext()) {
            BluetoothGatt gatt = it.next().getValue();
            if (isConnected(gatt)) {
                alive = true;
                gatt.disconnect();
            } else {
                gatt.disconnect();
                gatt.close();
                it.remove();
            }
        }

        if (!alive) {
            clearGatts();
        }
    }

    /**
     * Returns the last stored link the system reports as connected, in map order, or null if none
     * is.
     */
    public BluetoothGatt getConnectedGatt() {
        BluetoothGatt found = null;
        for (Map.Entry<String, BluetoothGatt> entry : connectedGatts.entrySet()) {
            BluetoothGatt gatt = entry.getValue();
            if (isConnected(gatt)) {
                found = gatt;
            }
        }

        return found;
    }

    /**
     * Reuses a stored link for the identity; returns BluetoothGatt.connect's result, or false when
     * nothing is stored, so the caller can fall back to scanning.
     */
    public boolean reconnect(HexCodePair identity) {
        BluetoothGatt gatt = getGatt(identity);
        if (gatt != null) {
            return gatt.connect();
        }

        return false;
    }

    /**
     * Begins a scan for identity, filtered by service UUID on Lollipop and later, and arms a
     * timeout of 10 s, or 30 s in DFU mode; a match is handled by the scan callbacks, which end in
     * connect.
     */
    public void startScan(final HexCodePair identity) {
        configRead = false;
        pendingIdentity = identity;

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Without Bluetooth the attempt is ended 100 ms later through the handler, not inside this
        // call.
        if ((bluetoothManager == null) || (bluetoothAdapter == null)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingIdentity = null;
                    clearConnecting();
                }
            }, 100);
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();

            List<ScanFilter> filters = new ArrayList<>();
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            if (dfuMode) {
                ParcelUuid uuid = ParcelUuid.fromString("0000fe59-0000-1000-8000-00805F9B34FB");
                filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
            } else {
                ParcelUuid uuid = ParcelUuid.fromString("2CB90100-B204-4FB1-AA90-FB38FEE431B0");
                filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
            }

            if (leScanner != null && scanCallback != null) {
                leScanner.startScan(filters, settings, scanCallback);
            }
        } else {
            if (legacyScanCallback != null) {
                bluetoothAdapter.startLeScan(legacyScanCallback);
            }
        }

        // scanning is set even when no scanner was available, so the timeout still ends the
        // attempt.
        scanning = true;
        // Cancels the previous timeout so only the latest scan's timer can fire.
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
        }
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                // Does nothing if a match or scan failure already cleared scanning.
                if (scanning) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (leScanner != null && scanCallback != null) {
                            leScanner.stopScan(scanCallback);
                        }
                    } else {
                        if (legacyScanCallback != null) {
                            bluetoothAdapter.stopLeScan(legacyScanCallback);
                        }
                    }

                    scanning = false;
                    pendingIdentity = null;
                    handleScanTimeout(identity);
                }
            }
        };
        handler.postDelayed(scanTimeout, dfuMode ? 30000L : 10000L);
    }

    /**
     * Called from BeaconManager2 when DFU completes or fails, and from startDfu when DFU cannot
     * start.
     */
    public void setDfuMode(boolean dfuMode) {
        this.dfuMode = dfuMode;
    }

}
