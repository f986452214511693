/*
 * Drives a settings screen that switches a Bluetooth LE remote-control connection on and off,
 * lists found and paired remocon devices, and connects to the one the user taps. Bluetooth
 * callbacks and timer threads never edit rows; they post numbered messages through updateUiMessage
 * or sendEmptyMessageDelayed to mHandler, whose handleMessage adds, replaces or rebuilds rows of
 * the list adapter. Turning the switch on runs a chain: initBluetooth asks the activity to check
 * permissions, onGranted checks location permission and GPS, handleDeviceBluetoothStatus starts
 * the finder service, and onServiceIsReady restarts discovery and calls autoReconnect. Connection
 * progress is shared through static fields of EvnoNixState and EvnoNixDevice, and two static
 * timers bound a connect attempt to 60 s and a scan to 120 s.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import app.navi.history.NaviController;
import evnonix.EvnoNixManager;
import tellano.EvnoNixDevice;
import tellano.EvnoNixState;
import db.BluetoothStateReceiver;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.evnonix.gg.FinderService_GG;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItem;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.StateDispatcher;
import jp.co.weltalin.android.apps.navi.ui.config.ValueConfigItem;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.PermissionCallback;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

/**
 * Settings screen for the remocon connection. Every list change goes through mHandler via
 * updateUiMessage, so Bluetooth callbacks and timer threads never touch the list directly. The
 * rows are laid out in this order: index 0 holds a EvnoNixFooterItem, index 1 the switch, then the
 * remocon rows from index 2, then the EvnoNixToggleItem, then an optional EvnoNixHeaderItem.
 */
public class EvnoNixConnectFragment extends AbstractUIFragment implements EvnoNixManager.EvnoNixListener, PermissionCallback {

    /**
     * 60 * 1000 = 60000 ms. If the device is still not connected when this runs out,
     * ConnectTimeOutTask resets the connection state and posts 8888 to ask the user whether to
     * retry.
     */
    private static final long CONNECTING_TIME_OUT_MILLIS = (long) 60 * 1000;
    /**
     * Remocon rows start here and always stay above the EvnoNixToggleItem. getRemoconPosition stops
     * scanning once it reaches that item.
     */
    private static final int REMOCON_START_POSITION = 2;

    private View mView = null;

    private BluetoothAdapter mBtAdapter = null;
    private EvnoNixManager mFinderManager;
    private BluetoothManager mBtManager = null;
    /**
     * Addresses already reported to the list. onBluetoothDeviceFound skips any address in here, so
     * each device posts 513 once until the list is cleared by startSearch, onRemoveDevice, the
     * connect timeout or onStartLeDiscovery(true).
     */
    private ArrayList<String> mPairingDevice = new ArrayList<>();
    /**
     * While true, onBluetoothDiscoveryStateChanged restarts discovery each time it stops; only
     * onStopBLeDiscovery sets it back to false.
     */
    private boolean mLeDiscovery = false;

    EvnoNixItemAdapter mAdapter = null;
    EvnonixSwitchItem mEvnonixSwitchItem = null;
    ListView mListView = null;
    BluetoothStateReceiver mBtsReceiver = null;

    private ProgressBar imageSearch;

    /**
     * Number of remocon rows inserted into the current adapter. A new remocon row goes at
     * REMOCON_START_POSITION plus this count, so remocon rows keep the order they were found in.
     * initFinderBuildList resets it to 0 along with the adapter.
     */
    private int mFoundRemoconDeviceSize = 0;

    /**
     * Decides, when the list is rebuilt, the EvnoNixToggleItem state and whether an
     * EvnoNixHeaderItem is appended.
     */
    private boolean mIsSwitchOn = false;

    /**
     * The timers and tasks are static, so they are shared by every instance of this fragment. Each
     * start method cancels the previous pair before scheduling a new one.
     */
    private static Timer timeConnectTimeOut = null;
    private static Timer timeScan = null;
    private static TimerTask taskScan;
    private static TimerTask taskConnectTimeOut;

    /**
     * The tap handler ignores taps on this address while EvnoNixState.connecting is true.
     */
    private String mConnectingDeviceAddress = null;

    /**
     * initBluetooth resets this to false and only handleDeviceBluetoothStatus sets it to true,
     * when the adapter is enabled. Callers that read it right after initBluetooth see true only if
     * the whole permission and Bluetooth check finished inside that call.
     */
    private boolean mIsSuccessInitBluetooth = false;

    /**
     * Step counter for the 521 and 522 repeat loops. 521 subtracts 2 and reposts while the result
     * is 0 or more; from 10 it runs with 8, 6, 4, 2, 0 and -2, removing six times. 522 adds 2 and
     * reposts while the result is 20 or less.
     */
    private static int deleteProgress;


    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. The three fields are overwritten by each message; empty messages carry
     * an empty bundle, so they read null.
     */
    private Handler mHandler = new Handler() {
        String deviceName;
        String deviceAddr;
        String deviceType;

        @Override
        public void handleMessage(Message message) {

            super.handleMessage(message);

            // May be null once the fragment is detached; the cases that show a dialog or change
            // fragments then do nothing.
            final MainActivity mainActivity = getMainActivity();

            try {
                Bundle bundle = message.getData();
                deviceName = bundle.getString("name");
                deviceAddr = bundle.getString("addr");
                deviceType = bundle.getString("type");

                switch (message.what) {
                    // Posted by ConnectTimeOutTask one second after a connect attempt gives up.
                    // Either button first clears all device rows; one pops this screen, the other
                    // re-registers the listener, reruns the permission and Bluetooth chain, starts
                    // a new search and rebuilds the list.
                    case 8888: // タイムアウトの時がここに来る
                        if (mainActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setTitle(2131756053);
                            builder.setMessage(2131756050);
                            builder.setPositiveButton(2131756052, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    updateUiMessage("Refresh", "Refresh", "type", 512);
                                    mainActivity.popFragment();
                                }
                            });
                            builder.setNegativeButton(2131756051, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // ダイアログを閉じて継続。
                                    updateUiMessage("Refresh", "Refresh", "type", 512);
                                    setManager();
                                    initBluetooth();
                                    startSearch();
                                    initFinderBuildList();
                                }
                            });
                            // Not cancelable, so the dialog closes only through one of its two
                            // buttons.
                            builder.setCancelable(false);
                            builder.show();
                        }
                        break;

                    // Switches the activity to the CONFIG fragment.
                    case 1234:
                        if (mainActivity != null) {
                            mainActivity.changeFragment(UIFragmentManager.UIFragmentType.CONFIG);
                        }
                        break;

                    // Rebuilds the list from scratch, dropping every device row and resetting the
                    // remocon row count.
                    case 512:
                        DebugLog.writeDebug("evnonix", "PXP_READY_MSG");

                        removeAllDeviceItemRows();
                        break;

                    // Marks a connect attempt in progress. Both branches add the row as
                    // CONNECTING, which first returns the other remocon rows to UNCONNECTED.
                    case 515:
                        DebugLog.writeDebug("evnonix", "PXP_CONNECTING_MSG");

                        EvnoNixState.connecting = true;

                        if (EvnoNixState.firstPaired){
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.CONNECTING);
                        }else{
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.CONNECTING);
                        }

                        break;

                    // Clears the connecting flag, stops the connect timer and, one second later
                    // through 536, shows the stored device as CONNECTED. endSearch removes a
                    // pending 536 so it cannot redraw after leaving.
                    case 514:
                        DebugLog.writeDebug("evnonix", "PXP_REFRESH_MSG");

                        EvnoNixState.connecting = false;

                        mHandler.sendEmptyMessageDelayed(536, 1000);

                        cancelConnectTimeOutTimer();
                        break;

                    // Puts the row for this address back to UNCONNECTED; the row is kept, not
                    // removed.
                    case 517:
                        DebugLog.writeDebug("evnonix", "PXP_DISCONNECTED_MSG");

                        removeDeviceItemRow(deviceName, deviceAddr);
                        break;

                    // Shows the stored device with its status taken from EvnoNixState.connected.
                    case 520:
                        DebugLog.writeDebug("evnonix", "PXP_DEVICE_LOAD_MSG");

                        if (EvnoNixState.connected) {
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.CONNECTED);
                        } else {
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.UNCONNECTED);
                        }
                        break;

                    // Reads the stored EvnoNixDevice values rather than the bundle, because 536 is
                    // always sent as an empty message.
                    case 536:
                        addDeviceItemRow(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, EvnoNixConnectDeviceItem.ConnectStatus.CONNECTED);

                        break;

                    // Each pass resets the row for the address to UNCONNECTED and reposts itself
                    // until deleteProgress drops below 0.
                    case 521:
                        deleteProgress -= 2;

                        if (EvnoNixState.connected == true) {
                            removeDeviceItemRow(deviceName, deviceAddr);
                        } else {
                            removeDeviceItemRow(deviceName, deviceAddr);
                        }

                        if (deleteProgress >= 0) {
                            updateUiMessage(deviceName, deviceAddr, deviceType, 521);
                        }

                        break;

                    case 522:
                        deleteProgress += 2;

                        if (EvnoNixState.connected == true) {
                            removeDeviceItemRow(deviceName, deviceAddr);
                        } else {
                            removeDeviceItemRow(deviceName, deviceAddr);
                        }
                        if (deleteProgress <= 20) {
                            updateUiMessage(deviceName, deviceAddr, deviceType, 522);
                        }
                        break;

                    // A device found by discovery. Both branches add it as UNCONNECTED; a remocon
                    // row with the same address is replaced in place instead of duplicated.
                    case 513: // 検索時に来るっぽい
                        DebugLog.writeDebug("evnonix", "found ble device");

                        if (EvnoNixState.firstPaired){   //ペアリング済みデバイスがない場合
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.UNCONNECTED);
                        }else{  //ペアリング済みデバイスがある場合
                            addDeviceItemRow(deviceName, deviceAddr, EvnoNixConnectDeviceItem.ConnectStatus.UNCONNECTED);
                        }

                        break;

                    case 523:
                        removeDeviceItemRow("", "");
                        break;

                    // Posted five seconds after autoReconnect finds a stored device that is not
                    // connected. Connects to the stored address and starts the 60 s timeout.
                    case 531:
                        DebugLog.writeDebug("evnonix","Auto ReConnect_____");

                        onConnectDevice(EvnoNixDevice.deviceAddress);
                        startConnectTimeOutTimer();
                        break;

                    // Restarts discovery without clearing mPairingDevice, so devices already
                    // reported are not posted again.
                    case 532:
                        DebugLog.writeDebug("evnonix","Auto Search");
                        onStartLeDiscovery(false);

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Cancels both the Timer and its task and nulls them, so the next start creates a fresh pair.
     * Each is null-checked, so calling it with nothing scheduled does nothing.
     */
    private void cancelConnectTimeOutTimer() {
        if(timeConnectTimeOut != null) {
            timeConnectTimeOut.cancel();
        }
        if(taskConnectTimeOut != null){
            taskConnectTimeOut.cancel();
        }
        timeConnectTimeOut = null;
        taskConnectTimeOut = null;
        DebugLog.writeDebug("evnonix", "cancelConnectTimeOutTimer");
    }

    private void cancelScanTimeOut() {
        if(timeScan != null){
            timeScan.cancel();
        }
        if(taskScan != null){
            taskScan.cancel();
        }
        timeScan  = null;
        taskScan = null;
        DebugLog.writeDebug("evnonix", "cancelScan");
    }

    /**
     * Stops connecting and scanning and detaches this fragment as the manager's listener, so no
     * more callbacks arrive. The branches differ only in setting searchStopped when not connected.
     * mFinderManager must be set before this is called.
     */
    private void endSearch() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        DebugLog.writeDebug("evnonix","endSearch");

        if (EvnoNixState.connected) {
            mHandler.removeMessages(536);
            mFinderManager.cancelConnectDevice();
            mFinderManager.stopLeDiscovery();
            mFinderManager = EvnoNixManager.getInstance();
            mFinderManager.setListener(null);
        } else {
            EvnoNixState.searchStopped = true;
            mHandler.removeMessages(536);
            mFinderManager.cancelConnectDevice();
            mFinderManager.stopLeDiscovery();
            mFinderManager = EvnoNixManager.getInstance();
            mFinderManager.setListener(null);
        }

    }

    /**
     * Returns the row index for addr, or -1. The scan begins at index 2 and stops at the
     * EvnoNixToggleItem, so only the remocon block is searched. A hit is always 2 or more, so
     * callers test position > 0.
     */
    private int getRemoconPosition(String addr) {
        for (int i = REMOCON_START_POSITION; i < mAdapter.getCount(); i++) {
            // Compares exact classes, so a subclass of either item type would be neither matched
            // nor treated as the end of the block.
            if (mAdapter.getItemAt(i).getClass() == EvnoNixConnectDeviceItem.class) {
                if (((EvnoNixConnectDeviceItem)mAdapter.getItemAt(i)).getAddress().equals(addr)) {
                    return i;
                }
            } else if (mAdapter.getItemAt(i).getClass() == EvnoNixToggleItem.class) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 端末のbluetoothの対して、状態チェックする
     */
    private void handleDeviceBluetoothStatus() {
        // Reached from onGranted once location permission and GPS are confirmed.
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        mBtManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBtManager.getAdapter();

        // BluetoothManager.getAdapter returns null on a device without Bluetooth; the switch is
        // then left as it is.
        if (mBtAdapter == null) {
            return;
        }

        if (mBtAdapter.isEnabled()) {
            DebugLog.writeDebug("evnonix", "gg bluetooth enabled");
            startFinderService();
            mIsSuccessInitBluetooth = true;
        } else {
            DebugLog.writeDebug("evnonix", "gg bluetooth not enabled");
            // The dialog points the user to the Bluetooth settings, and changeSwitchOff saves the
            // setup flag as false and clears the stored device.
            showBTOffDialog();
            changeSwitchOff();
        }
    }

    @SuppressLint("NewApi")
    private void initBluetooth() {
        mIsSuccessInitBluetooth = false;
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        mainActivity.checkPermissions(this);
    }

    /**
     * Replaces the adapter with a new one each time, so every device row and the remocon count are
     * lost; devices reappear only when messages add them again. Needs mView to be inflated first.
     */
    private void initFinderBuildList() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        mFoundRemoconDeviceSize = 0;

        mAdapter = new EvnoNixItemAdapter(mainActivity);

        EvnoNixFooterItem mHeader = new EvnoNixFooterItem();
        mAdapter.addItem(mHeader);

        mEvnonixSwitchItem = new EvnonixSwitchItem("リモコン接続", true);
        mAdapter.addItem(mEvnonixSwitchItem);

        EvnoNixToggleItem mSetup = new EvnoNixToggleItem(mIsSwitchOn);
        mAdapter.addItem(mSetup);

        if (mIsSwitchOn) {
            EvnoNixHeaderItem headerItem = new EvnoNixHeaderItem();

            mAdapter.addItem(headerItem);
        }

        mListView = (ListView) mView.findViewById(R.id.config_evnonix_connect_listview);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only remocon rows with a valid Bluetooth address start a connection; taps on the
                // device already connecting or already connected are ignored.
                final ConfigItem item = (ConfigItem) mListView.getAdapter().getItem(position);

                if (item instanceof EvnoNixConnectDeviceItem) {
                    EvnoNixConnectDeviceItem target = ((EvnoNixConnectDeviceItem) item);
                    String deviceName = target.getDeviceName();
                    String address = target.getAddress();

                    if (!target.isRemocon()) {
                        return;
                    }

                    if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                        return;
                    }

                    if (EvnoNixState.connecting == true) {
                        if (address.equals(mConnectingDeviceAddress)) {
                            DebugLog.writeDebug("evnonix", "接続中デバイスなので何もしない");
                            return;
                        }
                    } else if (EvnoNixState.connected == true) {
                        if (address.equals(EvnoNixDevice.deviceAddress)) {
                            DebugLog.writeDebug("evnonix", "既に接続済みなので何もしない");
                            return;
                        }
                    }

                    // Drops the currently stored device from the manager before switching the
                    // connection to the tapped one.
                    mFinderManager.removeDevice(EvnoNixDevice.deviceAddress);
                    // Shows the tapped row as CONNECTING through the Handler, then starts the
                    // connection and its 60 s timeout.
                    updateUiMessage(deviceName, address, "Tag", 515);
                    onConnectDevice(address);
                    startConnectTimeOutTimer();
                }
            }
        });


    }

    /**
     * Returns false when there is no activity or no NaviController instance, which callers treat
     * as setup being off.
     */
    private boolean loadEvnoNixConnectSetupFlag() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return false;
        }
        NaviController naviController = NaviController.instance;
        if (naviController == null) {
            return false;
        }
        return naviController.isEvnoNixSetup();
    }

    /**
     * 登録オブジェクトの内容が変更された時や選択項目が変更された時に呼び出される
     * ListViewの描画更新を行う
     */
    private void notifyDataSetChanged() {
        // Keeps the scroll position: takes the first visible index and the top offset of its view,
        // refreshes, then restores both. When the list has no child view yet, nothing is
        // refreshed.
        int idx = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);

        if (v != null) {
            int top = v.getTop();
            mAdapter.notifyDataSetChanged();
            mListView.setSelectionFromTop(idx, top);
        }
    }

    /**
     * Recording the address first lets the tap handler ignore repeated taps on the device being
     * connected.
     */
    private void onConnectDevice(String address) {
        mConnectingDeviceAddress = address;
        mFinderManager.connectDevice(address);
    }

    /**
     * Full reset: forgets the stored device in the manager and on disk, stops the connect timer,
     * clears every EvnoNixState flag and the reported addresses, and posts 512 to rebuild the
     * list.
     */
    private void onRemoveDevice() {
        mFinderManager.removeDevice(EvnoNixDevice.deviceAddress);

        cancelConnectTimeOutTimer();

        EvnoNixState.connecting = false;
        EvnoNixState.connected = false;
        EvnoNixState.pairing = false;
        EvnoNixState.discovering = false;
        EvnoNixState.ready = false;

        EvnoNixDevice.saveDevice("", "");

        mPairingDevice.clear();

        updateUiMessage("Alex", "Alex", "type", 512);
    }

    /**
     * mLeDiscovery is set before the early returns, so it is true even when discovery does not
     * start. Passing true also clears the reported addresses so every device is posted again.
     */
    private void onStartLeDiscovery(boolean autoReconnect) {


        mLeDiscovery = true;
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        // Discovery starts only while the saved setup flag is on.
        if (!loadEvnoNixConnectSetupFlag()) {
            return;
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        if (autoReconnect) {
            mPairingDevice.clear();
        }

        DebugLog.writeDebug("evnonix", "onStartLeDiscovery 1");
        mFinderManager.startLeDiscovery();
        DebugLog.writeDebug("evnonix", "onStartLeDiscovery 2");

        // Each start restarts the 120 s scan timer, so the scan ends 120 s after the most recent
        // start.
        startScanTimeOut();
    }

    private void onStopBLeDiscovery() {

        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        // Cleared before stopping so a discovery-stopped callback does not start the scan again.
        mLeDiscovery = false;
        mFinderManager.stopLeDiscovery();

    }



    /**
     * Stores the setup flag through NaviController; returns false without touching it when there
     * is no activity.
     */
    private boolean saveEvnoNixConnectSetupFlag(boolean on) {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return false;
        }
        NaviController naviController = NaviController.instance;
        return naviController.saveEvnoNixSetupFlag(on);
    }

    /**
     * Re-registers this fragment as listener after endSearch cleared it.
     */
    private void setManager() {
        mFinderManager = EvnoNixManager.getInstance();
        mFinderManager.setListener(this);
    }

    /**
     * Shown from onDenied. The settings button opens this app's details screen so permissions can
     * be granted there; OK turns the remocon switch off.
     */
    private void showBTPermissionDialog() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);

        //
        // alert setting
        //
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle(2131755933);
        alertDialogBuilder.setMessage(2131755932);

        //
        // settings button
        //
        alertDialogBuilder.setNegativeButton("設定", (DialogInterface arg0, int arg1) -> {
                // アプリの設定画面を開くIntent
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mainActivity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
        });

        //
        // OK button
        //
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            changeSwitchOff();
        });

        //
        // show Dialog
        //
        alertDialogBuilder.show();
    }

    /**
     * Cancels any earlier attempt's timer first, so only the latest connect attempt can time out.
     */
    private void startConnectTimeOutTimer() {
        cancelConnectTimeOutTimer();

        timeConnectTimeOut = new Timer();
        taskConnectTimeOut = new ConnectTimeOutTask();
        timeConnectTimeOut.schedule(taskConnectTimeOut, CONNECTING_TIME_OUT_MILLIS);

        DebugLog.writeDebug("evnonix","startConnectTime");
    }

    private void startFinderService() {
        DebugLog.writeDebug("evnonix", "start service");

        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        mainActivity.startService(new Intent(mainActivity.getApplicationContext(), FinderService_GG.class));
    }

    /**
     * 120 * 1000L = 120000 ms; when it fires ScanTimeOutTask stops discovery and ends the restart
     * loop.
     */
    private void startScanTimeOut() {
        cancelScanTimeOut();

        timeScan = new Timer();
        taskScan = new ScanTimeOutTask();
        timeScan.schedule(taskScan, 120 * 1000L);

        DebugLog.writeDebug("evnonix", "startScanTimeOut");
    }

    /**
     * Returns without searching when Bluetooth is off. If mBtAdapter has not been fetched yet, the
     * exception from calling it is caught and printed and no search starts.
     */
    private void startSearch() {
        EvnoNixState.searchStopped = false;
        try {
            if (!mBtAdapter.isEnabled()) {
                return;
            }
            // Clears the reported addresses and rebuilds the list before discovery, so found
            // devices are listed afresh.
            mPairingDevice.clear();
            updateUiMessage("Alex", "Alex", "type", 512);
            onStartLeDiscovery(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the row data into a bundle and queues it on mHandler, so any thread may call it; the
     * row change happens later on the Handler's thread, after this method returns.
     */
    private void updateUiMessage(String name, String addr, String type, int what) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("addr", addr);
        bundle.putString("type", type);
        msg.setData(bundle);
        msg.what = what;
        msg.sendToTarget();
    }


    /**
     * Listにデバイスの項目を追加する
     */
    public void addDeviceItemRow(String name, String address, EvnoNixConnectDeviceItem.ConnectStatus status) {

        if (getMainActivity() == null) {
            return;
        }

        EvnoNixConnectDeviceItem item = new EvnoNixConnectDeviceItem(getMainActivity(), name, address, status);

        if (item.getDeviceName().equals("SB-Car-Remocon")) {
            if (EvnoNixConnectDeviceItem.ConnectStatus.CONNECTING == status) {
                // Before a CONNECTING row is placed, every other remocon row is reset, so only the
                // new one shows as connecting.
                resetAllDeviceConnectStatus();
            }

            int position = getRemoconPosition(item.getAddress());
            if (position > 0) {
                //Item(EvnoNixConnectDeviceItem)が登録されてる場合
                mAdapter.setItemAt(position, item);
            } else {
                //Item(EvnoNixConnectDeviceItem)が登録されてない場合
                mAdapter.insertItem(REMOCON_START_POSITION + mFoundRemoconDeviceSize, item);
                mFoundRemoconDeviceSize++;
            }
        } else {
            mAdapter.addItem(item);
        }

        notifyDataSetChanged();
    }

    /**
     * ペアリング済のデバイスを探し、発見した場合は再接続を行う
     * ペアリング済のデバイスが無い場合、新たに検索を開始する
     */
    public void autoReconnect() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        // デバイス名・アドレスの読み込み
        EvnoNixDevice.filePath = mainActivity.getFilesDir().getPath() + "/device";
        EvnoNixDevice.loadDevice();

        // 端末にペアリング済みのデバイスがあるかないか
        if (!EvnoNixDevice.deviceName.equals("")) {
            DebugLog.writeDebug("evnonix", "Found Paired Device: " + EvnoNixDevice.deviceName);

            EvnoNixState.firstPaired = false; // ペアリング済みデバイスあり
            mPairingDevice.add(EvnoNixDevice.deviceAddress);

            DebugLog.writeDebug("evnonix", "bleDevcieConnected " + EvnoNixState.connected);

            if (EvnoNixState.connected) {
                updateUiMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "", 514);
            } else {
                updateUiMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "", 515);
                DebugLog.writeDebug("evnonix","Auto Reconnecting...");
                mHandler.sendEmptyMessageDelayed(531, 5000);
            }
        } else {
            DebugLog.writeDebug("evnonix","There is no paired device");

            EvnoNixState.firstPaired = true; // ペアリング済みデバイスなし
        }
    }

    /**
     * リモコン接続スイッチをオフにし、リモコン接続をOFFにする
     */
    public void changeSwitchOff() {
        // Flips the switch 200 ms later through turnOff, whose performClick fires the switch
        // listener, so the off path there also runs. The flag save and reset below happen at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mEvnonixSwitchItem != null){
                    mEvnonixSwitchItem.turnOff();
                }
            }
        }, 200);

        saveEvnoNixConnectSetupFlag(false);

        onRemoveDevice();
    }

    @Override
    public void onBackPressed() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        endSearch();

        mainActivity.popFragment();
    }

    @Override
    public void onBluetoothDeviceFound(BluetoothDevice device) {
        if (!mPairingDevice.contains(device.getAddress())) {
            mPairingDevice.add(device.getAddress());

            DebugLog.writeDebug("evnonix", "Found Device: " + device.getName() + "   addr: " + device.getAddress());

            updateUiMessage(device.getName(), device.getAddress(), "Car", 513);
        }
    }

    @Override
    public void onBluetoothDiscoveryStateChanged(boolean discoveryStarted) {
        if (!discoveryStarted) {
            if (mLeDiscovery) {
                onStartLeDiscovery(false);
            } else {
                DebugLog.writeDebug("evnonix", "Finish startDiscovery");
            }
        }
    }

    public void onBluetoothStateChanged(int prevState) {

    }

    /**
     * Sets the device file path and registers the listener before anything else, because endSearch
     * and startSearch use mFinderManager. With the setup flag on it starts the permission chain
     * and searches only if that chain already finished; otherwise it stops any search. The list is
     * built last.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.writeDebug("evnonix", "onCreateview");
        super.onCreate(savedInstanceState);

        final MainActivity mainActivity = getMainActivity();
        mView = inflater.inflate(2131492939, container, false);

        if (mainActivity == null) {
            return mView;
        }

        DebugLog.writeDebug("evnonix", "mDevicePath: " + EvnoNixDevice.filePath);

        EvnoNixDevice.filePath = mainActivity.getFilesDir().getPath() + "/device";
        mFinderManager = EvnoNixManager.getInstance();
        mFinderManager.setListener(this);

        mIsSwitchOn = loadEvnoNixConnectSetupFlag();

        if (mIsSwitchOn) {
            initBluetooth();
            if (mIsSuccessInitBluetooth) {
                startSearch();
            }
        } else {
            endSearch();
        }

        initFinderBuildList();

        SimpleAppBar appBar = (SimpleAppBar) mView.findViewById(R.id.evnonix_appbar);
        appBar.setBackClickListener(view -> onBackPressed());
        appBar.setOption1ClickListener(view -> mainActivity.closeSettingMenu());

        return mView;
    }

    @Override
    public void onDenied() {
        showBTPermissionDialog();
    }

    @Override
    public void onDestroy() {
        DebugLog.writeDebug("evnonix","onDestroy()");
        super.onDestroy();
        mFinderManager.cancelConnectDevice();
        mFinderManager = EvnoNixManager.getInstance();
        mFinderManager.setListener(null);
    }

    @Override
    public void onGranted() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                mainActivity.showLocationPermissionDialog();
                changeSwitchOff();
                return;
            }
        }
        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mainActivity.showLocationSettingDialog();
            return;
        } else {
            handleDeviceBluetoothStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        DebugLog.writeDebug("evnonix","onPause()");
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (mBtsReceiver != null) {
                mainActivity.unregisterReceiver(mBtsReceiver);
                mBtsReceiver = null;
            }
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {

        super.onResume();

        DebugLog.writeDebug("evnonix","onResume()");

        EvnoNixState.searchStopped = false;

        if (EvnoNixState.removeRequested == true) {
            onRemoveDevice();
        }

        EvnoNixDevice.loadDevice();

        // 端末にペアリング済デバイスがあるかないか
        if (!EvnoNixDevice.deviceName.equals("")) {
            if (EvnoNixState.connected) {
                DebugLog.writeDebug("evnonix", "refresh ui デバイス名：" + EvnoNixDevice.deviceName);
                DebugLog.writeDebug("evnonix", "refresh ui アドレス名：" + EvnoNixDevice.deviceAddress);
                updateUiMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "", 520);
                DebugLog.writeDebug("evnonix", "PXP_REFRESH_MSG");
            } else {
                DebugLog.writeDebug("evnonix", "refresh ui デバイス名：" + EvnoNixDevice.deviceName);
                DebugLog.writeDebug("evnonix", "refresh ui アドレス名：" + EvnoNixDevice.deviceAddress);
                updateUiMessage(EvnoNixDevice.deviceName, EvnoNixDevice.deviceAddress, "", 515);

                DebugLog.writeDebug("evnonix", "onResume_onConnectDevice");

                onConnectDevice(EvnoNixDevice.deviceAddress);

                // Marks discovery as wanted and records the stored address, so discovery restarts
                // on stop and does not post this device again.
                mLeDiscovery = true;
                mPairingDevice.add(EvnoNixDevice.deviceAddress);
            }
        } else {
            DebugLog.writeDebug("evnonix", "No Paired Device");
            EvnoNixState.firstPaired = true; // 端末にペアリング済デバイスがない
        }

        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {

            // Bluetoothの状態監視をアプリで監視する
            mBtsReceiver = new BluetoothStateReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mainActivity.registerReceiver(mBtsReceiver, filter);

            // リモコン接続スイッチがオンの時
            if (mEvnonixSwitchItem != null) {
                if (mEvnonixSwitchItem.isOn()) {
                    // bluetoothasdapterとbluetoothmanagerを取得する
                    if (mBtManager == null) {
                        mBtManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
                    }
                    if (mBtAdapter == null) {
                        mBtAdapter = mBtManager.getAdapter();
                    }
                    // bluetooth切り替え視点で端末の状態が
                    // 「オフ」の時
                    if (mBtAdapter != null) {
                        if (!mBtAdapter.isEnabled()) {
                            // 「OFF」のダイアログを表示し、
                            showBTOffDialog();
                            // スイッチを「OFF」、リモコン接続自体を「OFF」にする
                            changeSwitchOff();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onServiceIsReady() {
        DebugLog.writeDebug("evnonix", "onServiceIsReady");

        mFinderManager.setMainHandler(mHandler);
        DebugLog.writeDebug("jdoe","Global.isFirstPaired = " + EvnoNixState.firstPaired);

        onStopBLeDiscovery();
        onStartLeDiscovery(false);
        autoReconnect();
    }

    @Override
    public void onStart(){
        super.onStart();
        DebugLog.writeDebug("evnonix", "onStart()");
    }

    /**
     * Rebuilding the adapter is the way rows are cleared; failures are printed and ignored.
     */
    public void removeAllDeviceItemRows() {
        try {
            initFinderBuildList();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not remove the row: it replaces an existing remocon row for the address with an
     * UNCONNECTED one and reattaches the adapter. Addresses not in the remocon block are left
     * alone.
     */
    public void removeDeviceItemRow(String name, String address) {

        if (getMainActivity() == null) {
            return;
        }

        try {
            EvnoNixConnectDeviceItem item = new EvnoNixConnectDeviceItem(getMainActivity(), name, address, EvnoNixConnectDeviceItem.ConnectStatus.UNCONNECTED);

            int position = getRemoconPosition(address);
            if (position > 0) {
                //Item(EvnoNixConnectDeviceItem)が登録されてる場合
                mAdapter.setItemAt(position, item);
                mListView.setAdapter(mAdapter);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every remocon row in the block to UNCONNECTED by replacing it with a new item. Names
     * are matched with contains here but with equals in addDeviceItemRow, and rows outside the
     * block are not changed.
     */
    public void resetAllDeviceConnectStatus() {
        Iterator<ConfigItem> iterator = mAdapter.getItems().iterator();
        while (iterator.hasNext()) {
            ConfigItem value = iterator.next();
            if (value instanceof EvnoNixConnectDeviceItem) {
                EvnoNixConnectDeviceItem item = (EvnoNixConnectDeviceItem)value;
                if (item.getDeviceName().contains("SB-Car-Remocon")) {
                    int position = getRemoconPosition(item.getAddress());
                    if (position > 0) {
                        //Item(EvnoNixConnectDeviceItem)が登録されてる場合
                        //既存の要素(EvnoNixConnectDeviceItem)を全部置き換える
                        EvnoNixConnectDeviceItem newItem = new EvnoNixConnectDeviceItem(getMainActivity(), item.getDeviceName(), item.getAddress(), EvnoNixConnectDeviceItem.ConnectStatus.UNCONNECTED);
                        mAdapter.setItemAt(position, newItem);
                    }
                }
            }
        }
    }

    /**
     * Row at index 1 that turns the remocon connection on or off. Its state is saved through the
     * setup flag, and its listener starts or stops search.
     */
    public class EvnonixSwitchItem extends ValueConfigItem<Boolean> {

        private String label = null;
        private Switch switchView = null;
        private final StateDispatcher<Boolean, ?>[] dispatchers = null;

        //コンストラクタ
        public EvnonixSwitchItem( String label, boolean value ) {
            this.label = label;
            setValue( value );
        }

        @Override

        public FragmentSpec execute( ConfigItemAdapter adapter ) {
            return null;
        }

        /**
         * Reads the switch widget; returns false before createView has built it.
         */
        public boolean isOn() {
            if (switchView != null) {
                return switchView.isChecked();
            }
            return false;
        }

        /**
         * Uses performClick so turning off fires the same listener as a user tap; it does nothing
         * when already off.
         */
        public void turnOff() {
            if (switchView != null && switchView.isChecked()) {
                switchView.performClick();
            }
        }

        /**
         * The initial state comes from the saved setup flag, not from the constructor value.
         */
        @Override
        public View createView( LayoutInflater inflater, ViewGroup parent ) {
            // False when there is no activity.
            final boolean isActive = getMainActivity() != null ? NaviController.instance.isEvnoNixSetup() : false;

            View view = inflater.inflate( 2131492956, parent, false );
            TextView text = (TextView)view.findViewById(R.id.text);
            text.setText(label);
            View chevron = view.findViewById(R.id.chevron);
            chevron.setVisibility(View.GONE);

            switchView = view.findViewById( R.id.toggle_switch );
            switchView.setChecked(isActive);
            if (switchView != null) {
                switchView.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Reruns the permission and Bluetooth checks on each flip; the switch
                        // stays on only if those checks finished during this call. If the result
                        // differs from checked, setChecked fires this listener again with the new
                        // state.
                        initBluetooth();
                        mIsSwitchOn = checked && mIsSuccessInitBluetooth;
                        switchView.setChecked(mIsSwitchOn);

                        saveEvnoNixConnectSetupFlag(mIsSwitchOn);
                        if (mIsSwitchOn) {
                            setManager();
                            startSearch();
                            // Turning on rebuilds the list after the search starts; turning off
                            // rebuilds it before ending the search and resetting the stored
                            // device.
                            initFinderBuildList();
                        } else {
                            initFinderBuildList();
                            endSearch();
                            onRemoveDevice();
                        }
                    }
                });
            }

            return view;
        }

        @Override
        public void setValue( Boolean value ) {
            super.setValue( value );
            if( switchView != null ) {
                switchView.setChecked( value );
            }
            if( dispatchers != null ) {
                for( StateDispatcher<Boolean, ?> dispatcher : dispatchers ) {
                    dispatcher.dispatch( value );
                }
            }
        }
    }

    /**
     * Runs on the Timer's thread, 60 s after the last connect start. It acts only when still not
     * connected: it stops discovery and the attempt, clears every state flag, the stored device
     * and the reported addresses, then asks the Handler to show the retry dialog.
     */
    private class ConnectTimeOutTask extends TimerTask{

        @Override
        public void run() {
            try {
                if( !EvnoNixState.connected ){
                    DebugLog.writeDebug("evnonix", "ConnectTimeOut");

                    onStopBLeDiscovery();

                    mFinderManager.cancelConnectDevice();

                    EvnoNixState.connecting = false;
                    EvnoNixState.connected = false;
                    EvnoNixState.pairing = false;
                    EvnoNixState.discovering = false;
                    EvnoNixState.ready = false;

                    EvnoNixDevice.saveDevice("", "");

                    mPairingDevice.clear();

                    // The dialog is shown from the Handler rather than from this Timer thread, one
                    // second later.
                    mHandler.sendEmptyMessageDelayed(8888, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the Timer's thread 120 s after the latest scan start and ends the discovery restart
     * loop.
     */
    private class ScanTimeOutTask extends TimerTask{

        @Override
        public void run() {
            try {
                onStopBLeDiscovery();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    

    /**
     * Shown when the switch is on but Bluetooth is off. One button opens the system Bluetooth
     * settings, the other only closes the dialog, and it cannot be dismissed any other way.
     */
    public void showBTOffDialog() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);

        //
        // alert setting
        //
        alertDialogBuilder.setTitle(2131756045);
        alertDialogBuilder.setMessage(2131756042);

        //
        // YES ( Setup ) button
        //
        alertDialogBuilder.setNegativeButton(2131756044, new DialogInterface.OnClickListener() {

            @Override
            public void onClick (DialogInterface dialog, int which){
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS); //Bluetoothの設定画面を開く
                startActivity(intent);
            }
        });

        //
        // NG ( no ) button
        //
        alertDialogBuilder.setPositiveButton(2131756043, null);

        alertDialogBuilder.setCancelable(false);

        //
        // show Dialog
        //
        alertDialogBuilder.show();
    }

}
