/*
 * Runs as a started Android service that keeps one Bluetooth LE GATT connection to a saved device,
 * retries it on a timer, and reports connection events to UI handlers. onStartCommand loads the
 * saved device and asks the manager to connect. connectDevice schedules PopConnectTask, which
 * opens the GATT connection; gattCallback then drives onDeviceConnected, service discovery,
 * onDeviceRefresh, a descriptor read, enableNotification and finally onCharacteristicChanged,
 * which forwards incoming bytes. Disconnects and error statuses go to onDeviceLinkLoss, which
 * closes the connection and restarts the timer with a longer delay. The steps share state through
 * the static EvnoNixState and EvnoNixDevice fields, the gattIdle flag and the static timer fields.
 */
package jp.co.weltalin.android.apps.navi.evnonix.gg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import app.notification.NotificationBuilderFactory;
import evnonix.EvnoNixManager;
import tellano.EvnoNixDevice;
import tellano.EvnoNixState;
import tellano.EvnoNixUuids;
import jp.co.weltalin.android.apps.navi.DarkModeUtil;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

/**
 * Implements the manager's controller interface; onCreate registers this instance with the
 * manager, which can then call back into scanning, connecting, removing and the handler setters
 * below.
 */
@SuppressLint("NewApi")
public class FinderService_GG extends Service implements EvnoNixManager.EvnoNixController {
    /**
     * Incremented when the GATT callback reports status 133 or 257, and reset to zero on a
     * successful STATE_CONNECTED.
     */
    private int status133Count = 0;
    private int status257Count = 0;
    /**
     * Set in onDescriptorRead to the characteristic whose descriptor was read most recently.
     */
    private BluetoothGattCharacteristic lastCharacteristic;

    /**
     * Set to the service itself in onCreate before the receiver is registered; PopConnectTask also
     * passes it to connectGatt.
     */
    private Context context = null;
    private EvnoNixManager evnoNixManager = null;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private IntentFilter intentFilter = null;
    /**
     * The single GATT client, replaced by each connect attempt. Closing it keeps the reference
     * non-null, so PopConnectTask decides whether to open a new connection from gattIdle, not from
     * null alone.
     */
    private BluetoothGatt bluetoothGatt = null;
    /**
     * Set by the UI through setMainHandler and setSettingHandler; every message path checks its
     * handler for null before sending, and onStartCommand only auto-reconnects while mainHandler
     * is still null.
     */
    private Handler mainHandler = null;
    private Handler settingHandler = null;

    /**
     * True while no connection attempt is open. PopConnectTask clears it before connectGatt, and
     * closeGatt, onDestroy and a Bluetooth STATE_ON set it back, so repeating timer ticks open a
     * new connection only after the previous one was closed.
     */
    private boolean gattIdle = true;
    /**
     * Static, so the schedule is shared by every instance of the service; cancelConnect cancels
     * and nulls both this and connectTask.
     */
    private static Timer connectTimer;                                                                	// Device reconnect timer
    private static TimerTask connectTask;                                                             // Device reconnect task

    /**
     * Description: 发送消息到主界面
     */
    private void sendMainMessage(String name, String addr, String type, int id) {
        // Packs name, address and type into a Bundle; the id becomes the message's what value,
        // which the receiving handler uses to tell messages apart. Callers send 514 after service
        // discovery and 517 on link loss, each only after checking that mainHandler is non-null.
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("addr", addr);
        b.putString("type", type);
        Message msg = Message.obtain(mainHandler, id);
        msg.setData(b);
        msg.sendToTarget();
    }

    /**
     * Description: 发送消息到setting界面
     */
    private void sendSettingMessage(String name, String addr, int action, int id) {
        // Same pattern for the setting screen, with an int action instead of a type. Link loss
        // sends id 517 with action 0 and then id 535 with action 107, while
        // onCharacteristicChanged sends id 535 with the first byte of the notified value.
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("addr", addr);
        b.putInt("action", action);
        Message msg = Message.obtain(settingHandler, id);
        msg.setData(b);
        msg.sendToTarget();
        DebugLog.writeDebug("evnonix_dev", "sendSettingMessage");
    }

    /**
     * Description: 表示连接成功
     */
    private void showConnectNotification() {
        // Builds a notification that opens MainActivity with the extra "send"="remocon" when
        // tapped. The PendingIntent is marked immutable, which recent Android versions require for
        // every PendingIntent.
        final Context app = getApplicationContext();
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("send", "remocon");

        PendingIntent contentIntent = PendingIntent.getActivity(app, 10003, intent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap bm = BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_shortcut_evnonix);
        final NotificationCompat.Builder b = new NotificationBuilderFactory(this).createBuilder(NaviNotificationChannel.GENERAL);
        b.setContentIntent(contentIntent);
        b.setContentTitle(getString(R.string.app_notice_device_connecting));
        b.setContentText(getString(R.string.app_navi_name));
        b.setSmallIcon(R.drawable.icon_notification_small);
        b.setLargeIcon(bm);
        b.setWhen(System.currentTimeMillis());
        b.setAutoCancel(true);
        b.setOngoing(false);
        b.setPriority(0);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        Notification notification = b.build();
        if (notificationManager != null) {
            // Notification id 3 is the same id onDeviceLinkLoss cancels, so a later link loss
            // removes this notice.
            notificationManager.notify(3, notification);
        }
    }

    /**
     * Description: 表示
     */
    private void showToast(final String msg) {
        // Posts to the main looper because callers run on GATT callback threads or the timer
        // thread, and a Toast has to be shown from a looper thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Description: 注册设备状态广播
     */
    private void registerStateReceiver() {
        // A new filter is built on every call, holding system Bluetooth actions plus the custom
        // refresh, connected, disconnected, linkloss, rssi and battery actions handled in
        // stateReceiver.
        intentFilter = new IntentFilter();

        // Bluetooth initialize state change
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Bluetooth discovery state change
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // Device bond state change
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // Device link control
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.EXTRA_RSSI);

        // Each custom action carries the device as BluetoothDevice.EXTRA_DEVICE and is routed to
        // the same onDevice handlers the GATT callback uses.
        intentFilter.addAction("com.vencer.ble.action.refresh");
        intentFilter.addAction("com.vencer.ble.action.connected");
        intentFilter.addAction("com.vencer.ble.action.disconnected");
        intentFilter.addAction("com.vencer.ble.action.linkloss");
        intentFilter.addAction("com.vencer.ble.action.rssi");
        // 暂时没被用
        intentFilter.addAction("com.vencer.ble.action.battery");

        if (context != null) {
            // RECEIVER_NOT_EXPORTED keeps the receiver closed to other apps; onCreate sets context
            // before calling this, so in normal startup the receiver gets registered.
            context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Description: 0.5秒后连接
     */
    private void schedulePopConnect(BluetoothDevice device) {
        // First attempt runs after 500 ms and then repeats every 10 s until cancelConnect, for
        // example at 0.5 s, 10.5 s and 20.5 s. A tick does nothing while an attempt is already
        // open.
        DebugLog.writeDebug("evnonix", "startPopConnect 1");
        // Overwrites the static timer fields without cancelling them, so every caller runs
        // cancelConnect first.
        connectTimer = new Timer();
        connectTask = new PopConnectTask(device);
        connectTimer.schedule(connectTask, 500, 10000);
    }

    /**
     * Description: 5秒后连接
     */
    private void schedulePopConnectDelayed(BluetoothDevice device) {
        // Same schedule with a 5 s first delay (5 s, 15 s, 25 s ...); it is reached through
        // restartConnect after a link loss.
        DebugLog.writeDebug("evnonix", "startPopConnect 2");
        connectTimer = new Timer();
        connectTask = new PopConnectTask(device);
        connectTimer.schedule(connectTask, 5000, 10000);
    }

    /**
     * Description: 取消注册设备状态广播
     */
    private void unregisterStateReceiver() {
        // unregisterReceiver throws if the receiver is not registered; onDestroy calls this inside
        // its try block.
        context.unregisterReceiver(stateReceiver);
    }

    /**
     * Cancels any pending schedule first, so only one reconnect timer runs at a time.
     */
    public void restartConnect(BluetoothDevice device) {
        cancelConnect();
        schedulePopConnectDelayed(device);
    }

    /**
     * Disconnects and closes the current client and marks it idle, so the next timer tick creates
     * a fresh connection; with no client it does nothing.
     */
    public void closeGatt(String addr) {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            gattIdle = true;
            DebugLog.writeDebug("evnonix", "GATT CLOSE");
        }
    }

    /**
     * Runs on the Timer's background thread and reads and writes bluetoothGatt and gattIdle, which
     * the GATT callback threads also use.
     */
    private class PopConnectTask extends TimerTask {
        BluetoothDevice device;

        public PopConnectTask(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                DebugLog.writeDebug("evnonix", "mBluetoothGatt = " + bluetoothGatt);
                // Opens a connection only when idle or when none exists yet; otherwise the tick is
                // skipped, so the 10 s repeats do not stack connections. autoConnect=false asks
                // for a direct connection attempt.
                if (gattIdle || bluetoothGatt == null) {
                    // Cleared before connecting, so later ticks skip until a close sets it back to
                    // true.
                    gattIdle = false;
                    bluetoothGatt = device.connectGatt(context, false, gattCallback);
                    DebugLog.writeDebug("evnonix", "接続処理　device = " + device.getName() + "(" + device.getAddress() + ")" + "run mBluetoothGatt = " + bluetoothGatt);
                } else {
                    DebugLog.writeDebug("evnonix", "接続処理のスキップ");
                }
            } catch (Exception e) {
                // A failed attempt is only printed; the timer keeps its schedule and tries again
                // on the next tick.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached on STATE_CONNECTED or the connected broadcast. Stops the reconnect timer and clears
     * every state flag, including linkLossNotified, so the next loss is reported again; connected
     * stays false until onDeviceRefresh after service discovery.
     */
    public void onDeviceConnected(BluetoothDevice device) {
        DebugLog.writeDebug("evnonix", "Constant.BLECONNECT addr: " + device.getAddress());
        cancelConnect();

        EvnoNixState.connecting = false;
        EvnoNixState.connected = false;
        EvnoNixState.linkLoss = false;
        EvnoNixState.removed = false;
        EvnoNixState.refreshOne = false;
        EvnoNixState.linkLossNotified = false;

        EvnoNixDevice.deviceReady = false;
    }

    public void onDeviceDisconnected(BluetoothDevice device) {
        DebugLog.writeDebug("evnonix", "Constant.BLEDISCONNECT addr: " + device.getAddress());
    }

    /**
     * Reached from GATT status 133 or 257, from STATE_DISCONNECTED, or from the linkloss
     * broadcast.
     */
    public void onDeviceLinkLoss(BluetoothDevice device) {
        DebugLog.writeDebug("evnonix", "Constant.BLELINKLOSS addr: " + device.getAddress());

        // While a connect is marked in progress the loss is ignored entirely: the connection stays
        // open and no retry is scheduled.
        if (EvnoNixState.connecting) {
            DebugLog.writeDebug("evnonix", "Connecting  LLS");
            return;
        }

        // Closing first sets gattIdle, which the timer started by restartConnect below needs
        // before it can open a new connection.
        closeGatt(EvnoNixDevice.deviceAddress);
        EvnoNixState.connected = false;
        EvnoNixState.refreshOne = false;
        EvnoNixState.linkLoss = true;

        // Make sure "linkloss" will be notified only one time
        if (!EvnoNixState.linkLossNotified) {
            // Only the first loss after onDeviceConnected notifies and reconnects. For example,
            // STATE_DISCONNECTED followed by a status 133 callback restarts the timer once, and
            // the second call goes to the else branch.
            EvnoNixState.linkLossNotified = true;

            // Device not removed
            if (!EvnoNixState.removed) {
                // Taken unless removeDevice set removed; a removed device gets neither a reconnect
                // nor a notice.
                DebugLog.writeDebug("evnonix", "onConnectDeviceDelay_QQQQQQQQQQQQ");
                // Finder service is ready to reconnect after bonded device linkloss
                EvnoNixDevice.deviceReady = true;

                // Try to reconnect bonded device after connection loss
                restartConnect(device);

                if (mainHandler != null) {
                    if (EvnoNixState.connecting) {
                        DebugLog.writeDebug("evnonix", "Connecting, don't show linkloss");
                    } else {
                        // Checked again because the flag can change between the entry check and
                        // this point.
                        sendMainMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "Car", 517);
                    }
                }

                // Update Finder UI
                if (settingHandler != null) {
                    // The setting screen receives two messages in this order: id 517 with action
                    // 0, then id 535 with action 107.
                    sendSettingMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, 0, 517);
                    sendSettingMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, 107, 535);
                }

                // Dismiss "device connecting" notification
                if (!EvnoNixState.connecting) {
                    // Shows the disconnect toast and cancels notification id 3 posted by
                    // showConnectNotification.
                    showToast(getString(R.string.app_notice_device_disconnect));
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(3);
                    }
                }
                DebugLog.writeDebug("evnonix", "Notify LLS and Reconnect");
            } else {
                //塞车设备已解绑,不需要做提示和重连
                DebugLog.writeDebug("evnonix", "Removed");
            }
        }
        //多余的LLS
        else {
            DebugLog.writeDebug("evnonix", "Already notify, do nothing");
        }
    }

    /**
     * Runs after successful service discovery or on the refresh broadcast. readTxPower starts a
     * descriptor read whose callback enables notifications, and only here does connected become
     * true.
     */
    public void onDeviceRefresh(BluetoothDevice connectedDevice) {
        DebugLog.writeDebug("evnonix", "Constant.BLEREFRESH addr: " + connectedDevice.getAddress());
        readTxPower();
        EvnoNixState.connected = true;
        if (mainHandler != null) {
            sendMainMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "Car", 514);
        }

        // refreshOne limits the save check to the first refresh per connection; onDeviceConnected
        // and onDeviceLinkLoss clear it again.
        if (!EvnoNixState.refreshOne) {
            DebugLog.writeDebug("evnonix", "Device.bleRefreshOne=false");
            EvnoNixState.refreshOne = true;
            // A device is saved only when its address differs from the stored one. For example,
            // after removeDevice stored an empty address, the next connected device is always
            // saved as the new one.
            if (!connectedDevice.getAddress().equals(EvnoNixDevice.deviceAddress)) {
                //保存连接过的设备信息
                DebugLog.writeDebug("evnonix", "接続したデバイスの情報を保存");
                DebugLog.writeDebug("carkti", "接続デバイス名：" + connectedDevice.getName() + " デバイスのアドレス:" + connectedDevice.getAddress());
                EvnoNixDevice.saveDevice(connectedDevice.getName(), connectedDevice.getAddress());
            }
        }

        // 重连
        DebugLog.writeDebug("evnonix", "RECONNECT");

        // With DarkModeUtil.state enabled a toast replaces the connection notification.
        if (DarkModeUtil.state.isEnabled()) {
            showToast(getString(R.string.app_notice_device_connected));
        } else {
            showConnectNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.writeDebug("evnonix", "onBind");
        // Returning null means clients cannot bind; the service is used only through startService
        // and the manager.
        return null;
    }

    /**
     * Description: Service Create
     */
    @Override
    public void onCreate() {
        DebugLog.writeDebug("evnonix", "FinderService_onCreate");
        super.onCreate();
        // Set before registerStateReceiver, which skips registration while context is null.
        context = this;

        // If any step throws, the later fields stay null; for example, a null bluetoothAdapter
        // turns startLeDiscovery and stopLeDiscovery into no-ops.
        try {
            evnoNixManager = EvnoNixManager.getInstance();
            evnoNixManager.setController(this);

            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();

            registerStateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: Cancel device connect
     */
    @Override
    public void cancelConnect() {
        // Timer.cancel stops future ticks but lets a running one finish; the fields are nulled so
        // the next schedule starts fresh. With nothing scheduled only the log line runs.
        DebugLog.writeDebug("evnonix", "onCancelConnectDevice");
        if (connectTimer != null) {
            DebugLog.writeDebug("evnonix", "onCancelConnectDevice timeConnect.cancel()");
            connectTimer.cancel();
        }

        if (connectTask != null) {
            DebugLog.writeDebug("evnonix", "onCancelConnectDevice taskConnect.cancel()");
            connectTask.cancel();
        }

        connectTimer = null;
        connectTask = null;
    }

    /**
     * Description: Stop bluetooth LE scan
     */
    @Override
    public void stopLeDiscovery() {
        DebugLog.writeDebug("evnonix", "onStopLeDiscovery");
        if (bluetoothAdapter != null) {
            // Passes the same callback instance used by startLeDiscovery, because stopLeScan
            // identifies the scan by its callback.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Description: Service Destroy
     */
    @Override
    public void onDestroy() {
        // Stops scanning, unregisters the receiver, resets the flags, cancels the timer and closes
        // GATT. Everything after the scan stop sits in one try block, so if unregistering throws,
        // the resets and the GATT close are skipped.
        DebugLog.writeDebug("evnonix", "onDestroy");
        super.onDestroy();

        // Stop bluetooth LE scan
        stopLeDiscovery();

        // Receiver
        try {
            unregisterStateReceiver();
            EvnoNixState.connecting = false;
            EvnoNixState.connected = false;
            EvnoNixState.linkLoss = false;
            EvnoNixState.removed = false;
            EvnoNixState.destroyed = false;
            EvnoNixState.refreshOne = false;
            EvnoNixState.linkLossNotified = false;
            cancelConnect();
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                gattIdle = true;
                DebugLog.writeDebug("evnonix", "GATT CLOSE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: Service Start Command
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells the manager the service is up, then auto-reconnects only while no main handler has
        // been set.
        DebugLog.writeDebug("evnonix", "onStartCommand");

        if (evnoNixManager != null) {
            evnoNixManager.notifyServiceIsReady();
        }

        if (mainHandler == null) {
            autoReconnect();
        }
        // START_NOT_STICKY: if the system kills the service it is not recreated until started
        // again.
        return START_NOT_STICKY;
    }

    /**
     * Description: Device reconnection
     */
    public void autoReconnect() {
        // Loads the saved device from the app's files directory. An empty name means nothing is
        // paired and sets noPairedDevice; otherwise, if not connected, it asks the manager to
        // connect the saved address and stops any LE scan.
        DebugLog.writeDebug("evnonix", "【GG autoReconnect】autoReconnectきたよ");

        // The path has to be set before loadDevice, which reads from it.
        EvnoNixDevice.filePath = getFilesDir().getPath() + "/" + "device";
        EvnoNixDevice.loadDevice();

        if (!EvnoNixDevice.deviceName.equals("")) {
            DebugLog.writeDebug("evnonix", "【GG autoReconnect】Found Paired Device: " + EvnoNixDevice.deviceName);
            EvnoNixState.noPairedDevice = false;

            DebugLog.writeDebug("evnonix", "【GG autoReconnect】bleDevcieConnected " + EvnoNixState.connected);
            if (!EvnoNixState.connected) {
                DebugLog.writeDebug("evnonix", "【GG autoReconnect】Auto Reconnecting...");
                evnoNixManager.connectDevice(EvnoNixDevice.deviceAddress);
                stopLeDiscovery();
            }
        } else {
            DebugLog.writeDebug("evnonix", "GG There is no paired device");
            EvnoNixState.noPairedDevice = true;
        }
    }

    /**
     * Description: Device gatt callback process
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Callbacks arrive on Bluetooth binder threads, not the main thread.
        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic,
                int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.writeDebug("evnonix", "onCharacteristicRead####### UUID #######" + characteristic.getUuid());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            DebugLog.writeDebug("evnonix", "onCharacteristicWrite::" + status);
            DebugLog.writeDebug("evnonix", "onCharacteristicWrite:uuid:" + characteristic.getUuid().toString());

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        // status is checked before newState, so 133 and 257 count as a link loss whatever newState
        // says. bleExit suppresses the 133 and disconnect cases but not 257.
        @Override
        public void onConnectionStateChange(
                final BluetoothGatt gatt, int status, int newState) {

            DebugLog.writeDebug("evnonix", "gatt = " + gatt + ", status = " + status + ", newState = " + newState);

            if (status == 133) {
                DebugLog.writeDebug("evnonix", "133きた");
                status133Count++;
                if (EvnoNixState.bleExit) {
                    DebugLog.writeDebug("evnonix", "onConnectionStateChange - (Global.bleExit)");
                    return;
                }

                // Link loss notify
                if (gatt != null) {
                    onDeviceLinkLoss(gatt.getDevice());
                }
            } else if (status == 257) {
                DebugLog.writeDebug("evnonix", "257きた");
                status257Count++;
                // Link loss notify
                if (gatt != null) {
                    onDeviceLinkLoss(gatt.getDevice());
                }
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                DebugLog.writeDebug("evnonix", "onConnectionStateChange - STATE_CONNECTED");
                status133Count = 0;
                status257Count = 0;

                if (gatt != null) {
                    onDeviceConnected(gatt.getDevice());
                    // Service discovery continues in onServicesDiscovered, which calls
                    // onDeviceRefresh.
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                DebugLog.writeDebug("evnonix", "onConnectionStateChange - STATE_DISCONNECTED");
                if (EvnoNixState.bleExit) {
                    DebugLog.writeDebug("evnonix", "onConnectionStateChange - (Global.bleExit)");
                    return;
                }

                // Link loss notify
                if (gatt != null) {
                    onDeviceLinkLoss(gatt.getDevice());
                }
            }
        }

        @Override
        public void onCharacteristicChanged(
                BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            DebugLog.writeDebug("evnonix", "onCharacteristicChanged UUID: " + characteristic.getUuid());
            // Notifications arriving after bluetoothGatt was cleared are dropped.
            if (bluetoothGatt == null) return;
            if (EvnoNixUuids.characteristicUuid.equals(characteristic.getUuid())) {
                byte[] value = characteristic.getValue();
                // Only the first byte is forwarded, and it is sign-extended when widened to the
                // int action; for example 0x80 arrives as -128.
                byte data = value[0];

                if (settingHandler != null) {
                    sendSettingMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, data, 535);
                }
                DebugLog.writeDebug("evnonix", "onCharacteristicChanged=>" + data);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            DebugLog.writeDebug("evnonix", "onDescriptorRead: " + descriptor.getUuid());
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            // Fires for the descriptor read started by readTxPower; notification is enabled
            // whatever the read status was, completing the setup chain.
            lastCharacteristic = characteristic;
            DebugLog.writeDebug("evnonix", "onDescriptorRead: " + enableNotification(true, characteristic));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            DebugLog.writeDebug("evnonix", "onReliableWriteCompleted: " + status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing follows, so connected stays false until a later refresh.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DebugLog.writeDebug("evnonix", "onServicesDiscovered");
                onDeviceRefresh(gatt.getDevice());
            }
        }
    };

    /**
     * Description: Enable or disable notification of a characteristic
     */
    public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        // Runs three steps: enable local notification delivery, find the configuration descriptor,
        // and write the enable or disable value. It returns false at the first step that fails.
        DebugLog.writeDebug("evnonix", "enableNotification getWriteType=" + characteristic.getWriteType());
        if (bluetoothGatt == null) {
            DebugLog.writeDebug("evnonix", "enableNotification-(mBluetoothGatt == null)");
            return false;
        }

        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            DebugLog.writeDebug("evnonix", "enableNotification-(setCharacteristicNotification == null)");
            return false;
        }

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(EvnoNixUuids.descriptorUuid);
        if (clientConfig == null) {
            DebugLog.writeDebug("evnonix", "enableNotification-(clientConfig == null)");
            return false;
        }

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // A true result only means the write was queued; completion arrives in onDescriptorWrite.
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Description: Read serial Tx power
     */
    public void readTxPower() {
        // Walks service, characteristic and descriptor, logging and returning at the first missing
        // one; a successful read leads to onDescriptorRead, which turns on notifications for that
        // characteristic.
        if (bluetoothGatt == null) {
            return;
        }

        BluetoothGattService service = bluetoothGatt.getService(EvnoNixUuids.carServiceUuid);
        if (service == null) {
            DebugLog.writeDebug("evnonix", "Notice-Tx power service not found!");
            return;
        }

        BluetoothGattCharacteristic BtPowerLevel = service.getCharacteristic(EvnoNixUuids.characteristicUuid);
        if (BtPowerLevel == null) {
            DebugLog.writeDebug("evnonix", "Notice-(BtPowerLevel==null)");
            return;
        }

        BluetoothGattDescriptor mTxPowerccc = BtPowerLevel.getDescriptor(EvnoNixUuids.descriptorUuid);
        if (mTxPowerccc == null) {
            DebugLog.writeDebug("evnonix", "Notice-(mTxPowerccc == null)");
            return;
        }

        if (bluetoothGatt.readDescriptor(mTxPowerccc) == false) {
            DebugLog.writeDebug("evnonix", "Notice-readDescriptor() is failed");
        }
    }

    /**
     * Description: Bluetooth LE scan state broadcast
     */
    public void onDiscoveryStateChanged(boolean enabled) {
        // Forwards the system discovery start and finish broadcasts to the manager.
        DebugLog.writeDebug("evnonix", "onBluetoothDiscoveryStateChanged enabled: " + enabled);
        if (evnoNixManager != null) {
            evnoNixManager.notifyBluetoothDiscoveryStateChanged(enabled);
        }
    }

    /**
     * Description: Bluetooth state change broadcast
     */
    public void onBluetoothStateChanged(int state) {
        // Only STATE_ON acts; OFF and the turning states are just logged.
        DebugLog.writeDebug("evnonix", "onBluetoothStateChanged state: " + state);
        // When Bluetooth comes back on, the old connection is disconnected and closed. Marking
        // it idle lets the next timer tick open a new one.
        if (state == BluetoothAdapter.STATE_ON) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
            }
            gattIdle = true;
        }
    }

    /**
     * Description: Bluetooth state change broadcast receiver
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string; every branch runs inside the try, so a malformed
            // intent is printed instead of crashing the receiver.
            String action = intent.getAction();
            DebugLog.writeDebug("evnonix", "action = " + action);
            try {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra defaults to STATE_OFF, which onBluetoothStateChanged
                    // ignores.
                    int initState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    onBluetoothStateChanged(initState);
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                    onDiscoveryStateChanged(true);
                } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                    onDiscoveryStateChanged(false);
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    DebugLog.writeDebug("evnonix", "BOND State: " + bondState);
                } else if (action.equals("com.vencer.ble.action.refresh")) {
                    // The custom broadcasts must carry EXTRA_DEVICE; without it the handler gets
                    // null and its getAddress call throws, which the catch below prints.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceRefresh(device);
                } else if (action.equals("com.vencer.ble.action.connected")) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceConnected(device);
                } else if (action.equals("com.vencer.ble.action.disconnected")) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceDisconnected(device);
                } else if (action.equals("com.vencer.ble.action.linkloss")) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onDeviceLinkLoss(device);
                } else if (action.equals("com.vencer.ble.action.rssi")) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // RSSI arrives as a string extra; a non-numeric value throws
                    // NumberFormatException, caught below.
                    int rssi = Integer.parseInt(intent.getStringExtra(BluetoothDevice.EXTRA_RSSI));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every scan result is passed to the manager, which decides what to do with found devices.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (evnoNixManager != null) {
                evnoNixManager.notifyBluetoothDeviceFound(device);
            }
        }
    };

    /**
     * Description: Start Bluetooth LE scan
     */
    @Override
    public void startLeDiscovery() {
        DebugLog.writeDebug("evnonix", "onStartLeDiscovery");

        if (bluetoothAdapter != null) {
            // Stopping first makes a repeated call restart the scan rather than start the same
            // callback twice.
            bluetoothAdapter.stopLeScan(leScanCallback);
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Description: Remove device
     */
    @Override
    public void removeDevice(String address) {
        DebugLog.writeDebug("evnonix", "onRemoveDevice : " + address);
        // Set before closing, so any later link loss takes the removed branch and does not
        // reconnect.
        EvnoNixState.removed = true;
        cancelConnect();
        closeGatt(address);

        EvnoNixState.connecting = false;
        EvnoNixState.connected = false;
        EvnoNixState.linkLoss = false;
        EvnoNixState.removeDone = false;
        EvnoNixState.refreshOne = false;

        // Clearing the saved name and address makes the next autoReconnect report no paired
        // device.
        EvnoNixDevice.saveDevice("", "");
    }

    /**
     * Description: Set main handler
     */
    @Override
    public void setMainHandler(Handler handler) {
        DebugLog.writeDebug("evnonix", "onSetMainHandler");
        mainHandler = handler;
    }

    /**
     * Description: Setting Connect Device
     */
    @Override
    public void connectDevice(String deviceAddr) {
        // Resolves the address through the adapter, which throws on a malformed address, then
        // replaces any pending schedule with a new one whose first attempt runs after 500 ms.
        if (bluetoothGatt == null) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
            cancelConnect();
            schedulePopConnect(device);
        } else {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
            cancelConnect();
            schedulePopConnect(device);
        }
    }

    /**
     * Description: Set Setting Handler
     */
    @Override
    public void setSettingHandler(Handler handler) {
        DebugLog.writeDebug("evnonix", "onSetSettingHandler");
        // The setting handler receives link-loss updates and the notified characteristic bytes.
        settingHandler = handler;
    }
}
