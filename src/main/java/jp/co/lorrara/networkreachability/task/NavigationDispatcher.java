/*
 * Collects mobile radio state from the Android telephony and connectivity services into the
 * caller's stateMap, under string keys such as "radioNetworkType", "nrState", "ecgi" or "pictBar".
 * run binds a listener, takes a first snapshot, reads the cell list and registers a local
 * broadcast receiver. The listener is a PhoneStateListener below API 31; from API 31 it is one of
 * four TelephonyCallback variants, picked by fine-location permission and target SDK. The
 * receiver's message makes the looper thread unbind, rebind and re-read everything. Cell-location,
 * service-state and signal events each pass through the static apply method for their data and
 * then through updateTelephonyState. The radioNetworkType field is shared by the cell pass, the
 * service-state and display-info handlers and getNetworkType.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthNr;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.lorrara.networkreachability.listener.TestStateListener;
import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ReflectUtil;
import jp.co.lorrara.networkreachability.utils.ServiceStateParser;
import jp.co.lorrara.networkreachability.utils.bandsTables.BandEntry;
import jp.co.lorrara.networkreachability.utils.bandsTables.LteBandTable;
import jp.co.lorrara.networkreachability.utils.bandsTables.NrBandTable;
import jp.co.lorrara.networkreachability.utils.bandsTables.UmtsBandTable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * run reads the inherited stopped flag only once, on entry; after that, registered listeners keep
 * writing into stateMap until releaseResource removes them.
 */
public class NavigationDispatcher extends StoppableTask {
    /**
     * The suffix is appended with no separator, giving
     * "jp.co.lorrara.networkreachability.task.NavigationDispatcherUPDATE_CELL_INFO_DATA".
     */
    public static final String CELL_INFO_ACTION = NavigationDispatcher.class.getCanonicalName() + "UPDATE_CELL_INFO_DATA";

    public static final String LOG_TAG = NavigationDispatcher.class.getSimpleName();

    /**
     * Shared output map. Nothing in this class removes a key, and most writes are skipped for
     * invalid readings, so a key keeps its last accepted value until a later reading replaces it.
     * Writers include the run or looper thread and whichever thread delivers telephony callbacks.
     */
    public final Map<String, Object> stateMap;
    /**
     * Looked up once in the constructor; updateCellInfo, bindTelephonyManager and
     * updateTelephonyState return without work when it is null.
     */
    public final TelephonyManager    telephonyManager;
    public final Context             context;
    /**
     * Only used through a cast to NetworkTestController, whose cleanseAndStop is called when the
     * active network is Wi-Fi and AppPrefs.isCleansingLogsExcluded returns true.
     */
    public final TestStateListener   networkListener;
    /**
     * Used below API 31. Created lazily by bindTelephonyManager and reused across rebinds; the
     * reset message only calls listen with LISTEN_NONE on it, while releaseResource also drops the
     * reference.
     */
    public LegacyPhoneStateListener   legacyListener;
    /**
     * Used from API 31. Set back to null whenever it is unregistered, so the next
     * bindTelephonyManager builds the variant that matches the permission held at that moment.
     */
    public TelephonyCallback          telephonyCallback; // Android12
    /**
     * Set by applyServiceState from the reflected radio technology; null means that value could
     * not be read. applySignalStrength uses it to choose the EVDO thresholds over the CDMA ones
     * when no level is available.
     */
    public Boolean                    evdoActive           = false;
    /**
     * Holds a TelephonyManager network type or the value 21. It starts at 0, which equals
     * NETWORK_TYPE_UNKNOWN, so the service-state and display-info handlers may fill it with the
     * first technology they see; after that only an NR report (21) or the cell list pass changes
     * it.
     */
    public int                        radioNetworkType     = 0;

    /**
     * Registered by run on API 17 and above; stays null otherwise, and releaseResource skips it
     * then.
     */
    public CellInfoUpdateReceiver mCellInfoReceiver;
    /**
     * Bound to the looper of the thread that ran run. Stays null when that thread has no looper,
     * and then reset broadcasts are ignored.
     */
    public Handler mHandler;
    /**
     * Created only when bindTelephonyManager runs on API 31+ on a thread without a looper; one
     * single-thread executor is reused across rebinds and shut down by releaseResource.
     */
    private ExecutorService callbackExecutor;

    /**
     * Flag indicating that we have detected secondary NR cell for EN-DC
     */
    public boolean nrSecondaryCellPresent = false;

    /**
     * Only stores references and fetches the TelephonyManager; no listener or receiver is
     * registered until run.
     */
    public NavigationDispatcher(Context context, Map<String, Object> stateMap, TestStateListener networkListener) {
        super();
        this.context = context;
        this.stateMap = stateMap;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.networkListener = networkListener;
    }

    @Override
    public void run() {
        // A task stopped before it starts registers nothing, so releaseResource later finds no
        // listener or receiver to remove.
        if (stopped) {
            return;
        }
        DebugLog.debug(LOG_TAG, "run");

        // Binding comes before the first snapshot. When this thread has a looper, API 31 callbacks
        // are posted to it, so they run only after run returns and the looper resumes, not in the
        // middle of the steps below.
        bindTelephonyManager();
        updateTelephonyState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 30+ this blocks the calling thread for up to five seconds while waiting for
            // the result of requestCellInfoUpdate.
            updateCellInfo();

            // Until mHandler is assigned below, onReceive finds it null and drops any reset
            // request; before API 17 no cell list is read and no receiver exists.
            mCellInfoReceiver = new CellInfoUpdateReceiver();
            IntentFilter filter = new IntentFilter(CELL_INFO_ACTION);
            LocalBroadcastManager.getInstance(context).registerReceiver(mCellInfoReceiver, filter);
        }

        // Looper.myLooper returns null on a thread without a prepared looper; run then ends
        // without a handler, and reset broadcasts have no effect.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            return;
        }
        // Messages sent to this handler are passed to the private handleMessage below; the handler
        // belongs to this thread's looper, so the rebind runs on that thread.
        mHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return NavigationDispatcher.this.handleMessage(msg);
            }
        });
    }

    /**
     * Only message 1001 does anything. Returning false tells Handler the message was not consumed,
     * so it also calls its own handleMessage, which a plain Handler leaves empty.
     */
    private boolean handleMessage(Message message) {
        // 1001: reset request sent by CellInfoUpdateReceiver
        if (message.what == 1001) {
            DebugLog.debug(LOG_TAG, "ResetTelephonyManager");
            // LISTEN_NONE stops events but keeps the listener object, which bindTelephonyManager
            // then reuses with a fresh event mask.
            if (telephonyManager != null && legacyListener != null) {
                telephonyManager.listen(legacyListener, PhoneStateListener.LISTEN_NONE);
            }
            // Unregistering and nulling the callback lets bindTelephonyManager choose the variant
            // again, so a location permission granted or revoked since the last bind changes which
            // events are received.
            if (telephonyManager != null && telephonyCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                telephonyCallback = null;
            }

            // Same three steps as run, in the same order, so the map is refreshed as if the task
            // had just started; the receiver and handler stay registered.
            bindTelephonyManager();
            updateTelephonyState();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                 updateCellInfo();
            }

        }
        return false;
    }


    /**
     * Turns the asynchronous requestCellInfoUpdate into a blocking call: onCellInfo runs on the
     * executor thread, stores the list and wakes the thread waiting on this object's monitor.
     */
    public static class CellInfoResultCallback extends TelephonyManager.CellInfoCallback {
        public List<CellInfo> cellInfos;

        @Override
        public synchronized void onCellInfo(List<CellInfo> cell_infos) {
            // Storing and notifying under the same monitor as the caller's null check means a
            // result that arrives before the caller starts waiting is seen by that check instead
            // of being missed.
            this.cellInfos = cell_infos;
            this.notifyAll();
        }
    }

    /**
     * Requires both coarse and fine location; without either it returns with stateMap untouched.
     * The list, from whichever API, goes to applyCellInfoList, which ignores null.
     */
    public final void updateCellInfo() {
        if (telephonyManager == null) {
            return;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            List<CellInfo> all = null;
            // Greater than Q means API 30 and above, where a new cell update is requested instead
            // of reading the last known list.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                CellInfoResultCallback callback = new CellInfoResultCallback();
                // A new single-thread executor per call delivers the callback; it is shut down
                // once the wait ends.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                telephonyManager.requestCellInfoUpdate(executor, callback);
                synchronized(callback) {
                    if (callback.cellInfos == null) {
                        // Waits at most 5000 ms. If no result has arrived, cellInfos is still null
                        // and applyCellInfoList returns without changes.
                        callback.wait(5000); // timeout
                    }
                }
                // shutdown lets an already queued delivery finish; a result that arrives after the
                // timeout is stored in the callback but no longer read.
                executor.shutdown();
                all = callback.cellInfos;
            } else {
                // Below API 30 the last known list is read synchronously.
                all = telephonyManager.getAllCellInfo();
            }
            applyCellInfoList(all);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives telephony events below API 31. Each handler writes its own data with the matching
     * static apply method, then refreshes the general keys through updateTelephonyState; a
     * SecurityException from either step is swallowed, leaving earlier map values.
     */
    public class LegacyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Only fine location lets a cell location event through; with coarse location alone
            // each event returns here.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            super.onCellLocationChanged(location);
            DebugLog.debug(LOG_TAG, "onCellLocationChanged");
            try {
                // applyCellLocation handles only GsmCellLocation; any other location type still
                // triggers updateTelephonyState.
                applyCellLocation(NavigationDispatcher.this, location);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            super.onServiceStateChanged(state);
            DebugLog.debug(LOG_TAG, "onServiceStateChanged");
            try {
                applyServiceState(NavigationDispatcher.this, state);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            DebugLog.debug(LOG_TAG, "onSignalStrengthsChanged");
            try {
                applySignalStrength(NavigationDispatcher.this, signalStrength);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Turns CELL_INFO_ACTION broadcasts into message 1001, so the unbind, rebind and cell refresh
     * run on the looper thread that owns mHandler rather than in the broadcast callback.
     */
    public class CellInfoUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent != null ? intent.getAction() : null;
            // A null intent gives a null action and is ignored like any other action.
            if (!CELL_INFO_ACTION.equals(act)) {
                return;
            }

            // mHandler is read once into a local so one value is both checked and used; before run
            // assigns it, the request is dropped.
            Handler localHandler = mHandler;
            if (localHandler != null) {
                // Repeated broadcasts queue several 1001 messages, and each one performs a full
                // rebind.
                localHandler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Chosen on API 31+ when fine location is granted and the app targets API 31 or later; it
     * receives service state, signal strength, cell location and display info. The first three
     * mirror LegacyPhoneStateListener.
     */
    public class Android12AllStateCallback extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener,
                       TelephonyCallback.CellLocationListener, TelephonyCallback.DisplayInfoListener
    {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            DebugLog.info(LOG_TAG, "Android12 onCellLocationChanged");
            try {
                applyCellLocation(NavigationDispatcher.this, location);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            DebugLog.info(LOG_TAG, "Android12 onServiceStateChanged");
            try {
                applyServiceState(NavigationDispatcher.this, state);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            DebugLog.info(LOG_TAG, "Android12 onSignalStrengthsChanged");
            try {
                applySignalStrength(NavigationDispatcher.this, signalStrength);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            // Unlike the other events, display info does not call updateTelephonyState; it writes
            // radioNetworkType and networkType itself.
            DebugLog.info(LOG_TAG, "Android12 onDisplayInfoChanged");
            DebugLog.debug(LOG_TAG, telephonyDisplayInfo.toString());

            // The override type is stored as reported, with no check.
            stateMap.put("overrideNetworkType", telephonyDisplayInfo.getOverrideNetworkType());
            int t = telephonyDisplayInfo.getNetworkType();
            // An NR display report always sets 21; any other type is taken only while
            // radioNetworkType is still unknown, so a value set earlier by the cell list pass or
            // by service state is kept. For example, an LTE report after the field holds 21
            // changes only overrideNetworkType.
            if (t == TelephonyManager.NETWORK_TYPE_NR) {
                // 21: NR in service (application-specific radio type)
                radioNetworkType = 21;
                stateMap.put("radioNetworkType", 21);
                // With connected Wi-Fi active, getNetworkTypeCode returns 1 whatever type is
                // passed, and ConnectivityManager.TYPE_WIFI is also 1, so the check below matches
                // when a connected Wi-Fi network is the active one.
                int networkType = getNetworkTypeCode(radioNetworkType);
                stateMap.put("networkType", networkType);
                if (AppPrefs.isCleansingLogsExcluded(context) && networkType == ConnectivityManager.TYPE_WIFI) {
                    ((NetworkTestController) networkListener).cleanseAndStop();
                }
            } else if (radioNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                // The first technology reported after an unknown state is adopted as is, e.g.
                // NETWORK_TYPE_LTE (13), which getNetworkTypeCode turns into 4 on a connected
                // mobile network.
                radioNetworkType = t;
                stateMap.put("radioNetworkType", t);
                int networkType = getNetworkTypeCode(radioNetworkType);
                stateMap.put("networkType", networkType);
                if (AppPrefs.isCleansingLogsExcluded(context) && networkType == ConnectivityManager.TYPE_WIFI) {
                    ((NetworkTestController) networkListener).cleanseAndStop();
                }
            }
        }
    }

    /**
     * Chosen on API 31+ when fine location is granted but the app targets below API 31; the same
     * handlers as Android12AllStateCallback, without display info.
     */
    public class Android12CellStateCallback extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener,
                       TelephonyCallback.CellLocationListener
    {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            DebugLog.info(LOG_TAG, "Android12 onCellLocationChanged");
            try {
                applyCellLocation(NavigationDispatcher.this, location);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            DebugLog.info(LOG_TAG, "Android12 onServiceStateChanged");
            try {
                applyServiceState(NavigationDispatcher.this, state);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            DebugLog.info(LOG_TAG, "Android12 onSignalStrengthsChanged");
            try {
                applySignalStrength(NavigationDispatcher.this, signalStrength);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Chosen on API 31+ without fine location and with a target below API 31. It handles only
     * service state and signal strength, so no cell location or display info reaches stateMap
     * through it.
     */
    public class Android12SignalCallback extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener
    {
        @Override
        public void onServiceStateChanged(ServiceState state) {
            DebugLog.info(LOG_TAG, "Android12 onServiceStateChanged");
            try {
                applyServiceState(NavigationDispatcher.this, state);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            DebugLog.info(LOG_TAG, "Android12 onSignalStrengthsChanged");
            try {
                applySignalStrength(NavigationDispatcher.this, signalStrength);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Chosen on API 31+ without fine location and with a target of API 31 or later: service state,
     * signal strength and display info, but no cell location.
     */
    public class Android12DisplayStateCallback extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener, TelephonyCallback.SignalStrengthsListener, TelephonyCallback.DisplayInfoListener
    {
        @Override
        public void onServiceStateChanged(ServiceState state) {
            DebugLog.info(LOG_TAG, "Android12 onServiceStateChanged");
            try {
                applyServiceState(NavigationDispatcher.this, state);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            DebugLog.info(LOG_TAG, "Android12 onSignalStrengthsChanged");
            try {
                applySignalStrength(NavigationDispatcher.this, signalStrength);
                updateTelephonyState();
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            DebugLog.info(LOG_TAG, "Android12 onDisplayInfoChanged");
            DebugLog.debug(LOG_TAG, telephonyDisplayInfo.toString());

            // Same logic as Android12AllStateCallback.onDisplayInfoChanged; a change to one needs
            // the same change in the other.
            stateMap.put("overrideNetworkType", telephonyDisplayInfo.getOverrideNetworkType());
            int t = telephonyDisplayInfo.getNetworkType();
            if (t == TelephonyManager.NETWORK_TYPE_NR) {
                // 21: NR in service (application-specific radio type)
                radioNetworkType = 21;
                stateMap.put("radioNetworkType", 21);
                int networkType = getNetworkTypeCode(radioNetworkType);
                stateMap.put("networkType", networkType);
                if (AppPrefs.isCleansingLogsExcluded(context) && networkType == ConnectivityManager.TYPE_WIFI) {
                    ((NetworkTestController) networkListener).cleanseAndStop();
                }
            } else if (radioNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                radioNetworkType = t;
                stateMap.put("radioNetworkType", t);
                int networkType = getNetworkTypeCode(radioNetworkType);
                stateMap.put("networkType", networkType);
                if (AppPrefs.isCleansingLogsExcluded(context) && networkType == ConnectivityManager.TYPE_WIFI) {
                    ((NetworkTestController) networkListener).cleanseAndStop();
                }
            }
        }
    }

    /**
     * Writes GSM-style location keys; any other CellLocation subclass is ignored. cid, lac and psc
     * are each written only when TaskUtils.isValidInt accepts them, and a valid cid is also split
     * into enbID and cellID.
     */
    public static void applyCellLocation(NavigationDispatcher dispatcher, CellLocation location) {
        if (location == null) {
            return;
        }

        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
            if (TaskUtils.isValidInt(gsmCellLocation.getCid())) {
                dispatcher.stateMap.put("cid", gsmCellLocation.getCid());
            }

            if (TaskUtils.isValidInt(gsmCellLocation.getLac())) {
                dispatcher.stateMap.put("lac", gsmCellLocation.getLac());
            }

            if (TaskUtils.isValidInt(gsmCellLocation.getPsc())) {
                dispatcher.stateMap.put("psc", gsmCellLocation.getPsc());
            }

            if (TaskUtils.isValidInt(gsmCellLocation.getCid())) {
                // Uses getNetworkType to choose how the cid is split: on API 30+ that is the
                // radioNetworkType field, below that the live TelephonyManager value.
                int radioNetworkType = dispatcher.getNetworkType();
                Integer[] cellId = dispatcher.splitCellId(gsmCellLocation.getCid(), radioNetworkType);

                // enbID and ecgi are written only for LTE or NR types; for other types only cellID
                // can be written.
                if (radioNetworkType == TelephonyManager.NETWORK_TYPE_LTE ||
                    radioNetworkType == TelephonyManager.NETWORK_TYPE_NR) {
                    Integer enbID = cellId[0];
                    if (enbID != null) {
                        dispatcher.stateMap.put("enbID", enbID);
                    }

                    // ecgi is the PLMN string followed by the hex cid; see buildEcgi. It
                    // overwrites any ecgi stored earlier, including one built from an NR cell id.
                    String ecgi = dispatcher.buildEcgi(radioNetworkType, gsmCellLocation.getCid(), dispatcher.getPlmn());
                    if (!TextUtils.isEmpty(ecgi)) {
                        dispatcher.stateMap.put("ecgi", ecgi);
                    }
                }

                // cellID is null when splitCellId cannot split the cid, for example a non-LTE cid
                // of 0, and then the key is left as it was.
                Integer cellID = cellId[1];
                if (cellID != null) {
                    dispatcher.stateMap.put("cellID", cellID);
                }
            }
        }
    }

    /**
     * Reads one cell list in three steps. A pass over registered cells picks the radio type, a
     * pass over unregistered NR cells treats them as secondary, and a pass over the collected
     * registered cells gathers identity and signal values. Values are written only when valid, so
     * an empty or all-unregistered list still updates radioNetworkType, networkType and cellType
     * but leaves the cell keys as before.
     */
    public final void applyCellInfoList(List<CellInfo> list) {
        if (list == null) {
            return;
        }

        DebugLog.debug(LOG_TAG, "CellList Updated.");

        // The loop stops at the first registered LTE cell, so registered cells after it are
        // neither collected nor used to pick the type.
        List<CellInfo> registeredCellList = new ArrayList<>();
        // 0 means no type found yet. Without an LTE cell, the last registered CDMA, WCDMA, GSM or
        // NR cell in list order decides: registered [Gsm, Nr] gives NETWORK_TYPE_NR, and [Nr, Gsm]
        // gives NETWORK_TYPE_GPRS.
        int detectedCellType = 0;
        for (CellInfo cellInfo : list) {
            if (!cellInfo.isRegistered()) {
                continue;
            }
            registeredCellList.add(cellInfo);

            long update = cellInfo.getTimeStamp();
            // getTimeStamp is in nanoseconds since boot, so "now" holds the cell's age in
            // milliseconds, not a time. An elapsed 10,000,000,000 ns minus a stamp of
            // 9,500,000,000 ns gives 500, and time is then the wall clock 500 ms ago, used only
            // for the log line.
            long now = (SystemClock.elapsedRealtimeNanos() - update) / (1000 * 1000);
            long time = System.currentTimeMillis() - now;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            DebugLog.debug(LOG_TAG, "cell update time:" + sdf.format(cal.getTime()));
            // An LTE cell ends the loop at once, so a registered NR cell listed after it is not
            // seen here and this pass does not set nrState to 3.
            if (cellInfo instanceof CellInfoLte) {
                detectedCellType = TelephonyManager.NETWORK_TYPE_LTE;
                break;
            }
            if (cellInfo instanceof CellInfoCdma) {
                detectedCellType = TelephonyManager.NETWORK_TYPE_CDMA;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (cellInfo instanceof CellInfoWcdma) {
                    // Any WCDMA cell is recorded as NETWORK_TYPE_HSDPA, which the switch below
                    // maps to "WCDMA".
                    detectedCellType = TelephonyManager.NETWORK_TYPE_HSDPA;
                }
            }
            if (cellInfo instanceof CellInfoGsm) {
                // GSM cells are recorded as NETWORK_TYPE_GPRS, which the switch below maps to
                // "GSM".
                detectedCellType = TelephonyManager.NETWORK_TYPE_GPRS;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // If CellInfoNr(PCell) is present, then set NRState connected
                if (cellInfo instanceof CellInfoNr) {
                    DebugLog.debug(LOG_TAG, "Primary NrCell existed.");
                    DebugLog.debug(LOG_TAG, "NRCell:Update to NR State connected By PrimaryNrCell");
                    // 3 is the value this class treats as NR connected; applyServiceState does not
                    // overwrite a stored 3.
                    stateMap.put("nrState", 3);
                    detectedCellType = TelephonyManager.NETWORK_TYPE_NR;
                }
            }
        }

        // Reset on each call so the flag describes only the latest list; applyServiceState reads
        // it to promote NR state 2 to 3.
        nrSecondaryCellPresent = false;
        // Unregistered NR cells are taken as the EN-DC secondary cell. Their values go straight
        // into stateMap; with several such cells, the last one in the list wins each key, and the
        // third pass below can overwrite them with values from a registered NR cell.
        for (CellInfo cellInfo : list) {
            if (!cellInfo.isRegistered()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (cellInfo instanceof CellInfoNr) {
                        nrSecondaryCellPresent = true;
                        DebugLog.debug(LOG_TAG, "Secondary NrCell existed.");
                        DebugLog.debug(LOG_TAG, "Update Secondary CellInfo.");
                        CellInfoNr cellinfoNr = (CellInfoNr) cellInfo;
                        DebugLog.info(LOG_TAG, "NRSecondaryCell:" + cellinfoNr.toString());
                        if (cellinfoNr.getCellSignalStrength() instanceof CellSignalStrengthNr) {
                            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellinfoNr.getCellSignalStrength();
                            Integer csi_rsrp = cellSignalStrengthNr.getCsiRsrp();
                            if (TaskUtils.isValidInt(csi_rsrp)) {
                                stateMap.put("csiRsrp", csi_rsrp);
                            }
                            Integer csi_rsrq = cellSignalStrengthNr.getCsiRsrq();
                            if (TaskUtils.isValidInt(csi_rsrq)) {
                                stateMap.put("csiRsrq", csi_rsrq);
                            }
                            Integer csi_sinr = cellSignalStrengthNr.getCsiSinr();
                            if (TaskUtils.isValidInt(csi_sinr)) {
                                stateMap.put("csiSinr", csi_sinr);
                            }
                            Integer ss_rsrp = cellSignalStrengthNr.getSsRsrp();
                            if (TaskUtils.isValidInt(ss_rsrp)) {
                                stateMap.put("ssRsrp", ss_rsrp);
                            }
                            Integer ss_rsrq = cellSignalStrengthNr.getSsRsrq();
                            if (TaskUtils.isValidInt(ss_rsrq)) {
                                stateMap.put("ssRsrq", ss_rsrq);
                            }
                            Integer ss_sinr = cellSignalStrengthNr.getSsSinr();
                            if (TaskUtils.isValidInt(ss_sinr)) {
                                stateMap.put("ssSinr", ss_sinr);
                            }
                            Integer nrlevel = cellSignalStrengthNr.getLevel();
                            if (TaskUtils.isValidInt(nrlevel)) {
                                stateMap.put("nrLevel", nrlevel);
                            }
                        }

                        if (cellinfoNr.getCellIdentity() instanceof CellIdentityNr) {
                            CellIdentityNr cellIdentityNr = (CellIdentityNr) cellinfoNr.getCellIdentity();
                            // nrCi is written only when isValidLong accepts it and it is not
                            // CellInfo.UNAVAILABLE.
                            if (TaskUtils.isValidLong(cellIdentityNr.getNci())) {
                                Long nrCi = cellIdentityNr.getNci();
                                if (nrCi != null && nrCi != CellInfo.UNAVAILABLE) {
                                    stateMap.put("nrCi", cellIdentityNr.getNci());
                                }
                            }
                            if (TaskUtils.isValidInt(cellIdentityNr.getPci())) {
                                stateMap.put("nrPci", cellIdentityNr.getPci());
                            }
                            if (TaskUtils.isValidInt(cellIdentityNr.getTac())) {
                                stateMap.put("nrTac", cellIdentityNr.getTac());
                            }
                            if (TaskUtils.isValidInt(cellIdentityNr.getNrarfcn())) {
                                stateMap.put("nrArfcn", cellIdentityNr.getNrarfcn());
                                // NR Band
                                int[] bands = new int[0];
                                // getBands exists from API 30; below that an empty array is passed
                                // to NrBandTable.findBand.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    bands = cellIdentityNr.getBands();
                                }
                                // The band name is written only when findBand returns an entry;
                                // otherwise any earlier "nrBands" value stays.
                                BandEntry machedBand = new NrBandTable().findBand(cellIdentityNr.getNrarfcn(), getPlmn(), bands);
                                if (machedBand != null) {
                                    stateMap.put("nrBands", machedBand.name());
                                    DebugLog.debug(LOG_TAG, "NrBands:" + machedBand.name());
                                }
                            }

                        }
                    }
                }
            }
        }

        // A secondary NR cell while NR is not restricted means NR is connected
        if (nrSecondaryCellPresent
                && stateMap.get("nrState") != null
                && stateMap.get("nrState") instanceof Integer
                && ((Integer) stateMap.get("nrState")) == 2) { // NrState=NOT_RESTRICTED, value=2
            // Runs after both passes, so a secondary cell seen in this list can upgrade a state 2
            // stored by an earlier applyServiceState call.
            DebugLog.debug(LOG_TAG, "NRCell:Update to NR State connected By SecondaryNrCell");
            stateMap.put("nrState", 3);
        }

        // 21: NR in service (application-specific radio type)
        if (radioNetworkType != 21) {
            // A type found in the list wins. Otherwise getNetworkType is used: on API 30+ it
            // returns this field, leaving it unchanged, and below API 30 it returns the live
            // TelephonyManager type or the active network's subtype.
            if (detectedCellType != 0) {
                radioNetworkType = detectedCellType;
                DebugLog.debug(LOG_TAG, "Set mRadioNetworkType(Cell):" + String.valueOf(detectedCellType));
            } else {
                radioNetworkType = getNetworkType();
                DebugLog.debug(LOG_TAG, "Set mRadioNetworkType(Radio):" + String.valueOf(radioNetworkType));
            }
        }
        // Written on every pass that gets this far, even when the value is unchanged.
        stateMap.put("radioNetworkType", radioNetworkType);

        // getNetworkTypeCode yields 1 for connected Wi-Fi, 4, 5 or 6 for a connected mobile
        // network and 0 otherwise; see that method for the mapping.
        int networkType = getNetworkTypeCode(radioNetworkType);
        stateMap.put("networkType", networkType);

        String cellType;
        // Translates the type into a family name that also gates the third pass: only cells whose
        // class matches the family contribute identity and signal values, NR cells aside.
        switch (radioNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                cellType = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                cellType = "WCDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                cellType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 19: // LTE with carrier aggregation
                cellType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
            case 21:
                cellType = "NR";
                break;
            default:
                cellType = "UNKNOWN";
                break;
        }

        // Every switch branch, default included, assigns a non-empty word, so cellType is stored
        // on each pass, and "UNKNOWN" can replace an earlier family.
        if (!TextUtils.isEmpty(cellType)) {
            stateMap.put("cellType", cellType);
        }

        // Per-call values from registered cells, each copied to stateMap at the end only when
        // valid. When several registered cells of the matching family are present, the last one's
        // values remain.
        Integer cid = null;
        Integer lac = null;
        Integer psc = null;
        Integer lteTac = null;
        Integer lteCi = null;
        Integer ltePci = null;
        Integer signalStrengthDbm = null;
        Integer arfcn = null;
        String bands = null;
        Long nrCi = null;            // 36bit
        Integer nrPci = null;
        Integer nrTac = null;
        Integer nrArfcn = null;
        Integer asuLevel = null;
        Integer lteRssi = null;
        Integer signalStrengthLevel = null;
        Integer lteRsrpv2 = null;
        Integer lteRsrqv2 = null;
        Integer lteRssnrv2 = null;
        Integer nrLevel = null;
        Integer csiRsrp = null;
        Integer csiRsrq = null;
        Integer csiSinr = null;
        Integer ssRsrp = null;
        Integer ssRsrq = null;
        Integer ssSinr = null;

        String registedCellType = null;

        // Add NR Band
        String nrBands = null;

        // registedCellType joins the class names with "CellInfo" removed, in list order. Because
        // the first loop stops at LTE, registered [CellInfoNr, CellInfoLte] gives "NrLte".
        if (registeredCellList.isEmpty()) {
            registedCellType = null;
        } else {
            StringBuilder cellTypes = new StringBuilder("");
            for (CellInfo cellInfo : registeredCellList) {
                cellTypes.append(cellInfo.getClass().getSimpleName().replace("CellInfo", ""));
                // Each branch requires the cell class to match cellType, so with cellType "LTE" a
                // registered GSM cell adds its name to registedCellType but none of its values.
                if (cellInfo instanceof CellInfoCdma && cellType.equals("CDMA")) {
                    CellInfoCdma c = (CellInfoCdma) cellInfo;
                    signalStrengthDbm = c.getCellSignalStrength().getDbm();
                    asuLevel = c.getCellSignalStrength().getAsuLevel();
                    signalStrengthLevel = c.getCellSignalStrength().getLevel();
                } else if (cellInfo instanceof CellInfoLte && cellType.equals("LTE")) {
                    CellInfoLte c = (CellInfoLte) cellInfo;
                    // The LTE ci is kept both as lteCi and as cid, so it also goes through
                    // splitCellId and buildEcgi below.
                    lteCi = c.getCellIdentity().getCi();
                    cid = c.getCellIdentity().getCi();
                    ltePci = c.getCellIdentity().getPci();
                    lteTac = c.getCellIdentity().getTac();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // getEarfcn exists from API 24; bands stays null below that.
                        arfcn = c.getCellIdentity().getEarfcn();
                        if (arfcn != null) {
                            BandEntry machedBand = null;
                            // The first table entry whose inclusive [channelStart, channelEnd] range
                            // holds the EARFCN wins. No match leaves bands null.
                            for (BandEntry entry : new LteBandTable().bands) {
                                if (entry.channelStart <= arfcn && entry.channelEnd >= arfcn) {
                                    machedBand = entry;
                                    break;
                                }
                            }
                            if (machedBand != null) {
                                bands = machedBand.name();
                            }
                        }
                    }
                    signalStrengthDbm = c.getCellSignalStrength().getDbm();
                    signalStrengthLevel = c.getCellSignalStrength().getLevel();
                    asuLevel = c.getCellSignalStrength().getAsuLevel();
                    // Public RSRP, RSRQ and RSSNR getters exist from API 26; older versions read
                    // the fields mRsrp, mRsrq and mRssnr through ReflectUtil.getIntField.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API Level 26(8.0 or greater)
                        lteRsrpv2 = c.getCellSignalStrength().getRsrp();
                        lteRsrqv2 = c.getCellSignalStrength().getRsrq();
                        lteRssnrv2 = c.getCellSignalStrength().getRssnr();
                    } else {
                        lteRsrpv2 = ReflectUtil.getIntField(c.getCellSignalStrength().getClass(),
                                "mRsrp", c.getCellSignalStrength());
                        lteRsrqv2 = ReflectUtil.getIntField(c.getCellSignalStrength().getClass(),
                                "mRsrq", c.getCellSignalStrength());
                        lteRssnrv2 = ReflectUtil.getIntField(c.getCellSignalStrength().getClass(),
                                "mRssnr", c.getCellSignalStrength());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API Level 29(10 or greater)
                        // getRssi exists from API 29; lteRssi stays null on older versions.
                        lteRssi = c.getCellSignalStrength().getRssi();
                    }
                } else if (cellInfo instanceof CellInfoGsm && cellType.equals("GSM")) {
                    CellInfoGsm c = (CellInfoGsm) cellInfo;
                    // GSM cells fill cid and lac; getArfcn exists from API 24.
                    cid = c.getCellIdentity().getCid();
                    lac = c.getCellIdentity().getLac();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        arfcn = c.getCellIdentity().getArfcn();
                    }
                    signalStrengthDbm = c.getCellSignalStrength().getDbm();
                    signalStrengthLevel = c.getCellSignalStrength().getLevel();
                    asuLevel = c.getCellSignalStrength().getAsuLevel();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (cellInfo instanceof CellInfoWcdma && cellType.equals("WCDMA")) {
                        CellInfoWcdma c = (CellInfoWcdma) cellInfo;
                        cid = c.getCellIdentity().getCid();
                        psc = c.getCellIdentity().getPsc();
                        lac = c.getCellIdentity().getLac();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // getUarfcn exists from API 24. The band is the first UmtsBandTable
                            // entry whose inclusive channel range holds the value, and no match
                            // leaves bands null.
                            arfcn = c.getCellIdentity().getUarfcn();
                            if (arfcn != null) {
                                BandEntry machedBand = null;
                                for (BandEntry entry : new UmtsBandTable().bands) {
                                    if (entry.channelStart <= arfcn && entry.channelEnd >= arfcn) {
                                        machedBand = entry;
                                        break;
                                    }
                                }
                                if (machedBand != null) {
                                    bands = machedBand.name();
                                }
                            }
                        }
                        signalStrengthDbm = c.getCellSignalStrength().getDbm();
                        asuLevel = c.getCellSignalStrength().getAsuLevel();
                        signalStrengthLevel = c.getCellSignalStrength().getLevel();
                    }
                }

                // NR cells are read whatever cellType is, so a registered NR cell fills the NR
                // keys even when the family is LTE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (cellInfo instanceof CellInfoNr) {
                        CellInfoNr c = (CellInfoNr) cellInfo;
                        if (c.getCellIdentity() instanceof CellIdentityNr) {
                            CellIdentityNr cellIdentityNr = (CellIdentityNr)c.getCellIdentity();
                            // getNci returns a long of up to 36 bits, held in the Long nrCi.
                            nrCi = cellIdentityNr.getNci();
                            nrPci = cellIdentityNr.getPci();
                            nrTac = cellIdentityNr.getTac();
                            nrArfcn = cellIdentityNr.getNrarfcn();
                            if (nrArfcn != null) {
                                int[] bands1 = new int[0];
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    bands1 = cellIdentityNr.getBands();
                                }
                                // Same band lookup as for secondary NR cells; a result found here
                                // replaces any value they wrote.
                                BandEntry machedBand =  new NrBandTable().findBand(nrArfcn, getPlmn(), bands1);
                                if (machedBand != null) {
                                    nrBands = machedBand.name();
                                }
                            }
                        }
                        if (c.getCellSignalStrength() instanceof CellSignalStrengthNr) {
                            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr)c.getCellSignalStrength();
                            csiRsrp = cellSignalStrengthNr.getCsiRsrp();
                            csiRsrq = cellSignalStrengthNr.getCsiRsrq();
                            csiSinr = cellSignalStrengthNr.getCsiSinr();
                            ssRsrp = cellSignalStrengthNr.getSsRsrp();
                            ssRsrq = cellSignalStrengthNr.getSsRsrq();
                            ssSinr = cellSignalStrengthNr.getSsSinr();
                            nrLevel =cellSignalStrengthNr.getLevel();
                        }
                    }
                }
            }

            if (cellTypes.length() > 0) {
                registedCellType = cellTypes.toString();

            }
        }

        // The value is cut with CommonUtils.truncate to 10 before both the empty check and the
        // store.
        if (!TextUtils.isEmpty(CommonUtils.truncate(registedCellType, 10))) {
            stateMap.put("registedCellType", CommonUtils.truncate(registedCellType, 10));
            DebugLog.debug(LOG_TAG, "registedCellType:" + stateMap.get("registedCellType"));
        }

        if (TaskUtils.isValidInt(cid)) {
            stateMap.put("cid", cid);
        }
        if (TaskUtils.isValidInt(lac)) {
            stateMap.put("lac", lac);
        }
        if (TaskUtils.isValidInt(psc)) {
            stateMap.put("psc", psc);
        }
        if (TaskUtils.isValidInt(lteTac)) {
            stateMap.put("lteTac", lteTac);
        }
        if (TaskUtils.isValidInt(lteCi)) {
            stateMap.put("lteCi", lteCi);
        }
        if (TaskUtils.isValidInt(ltePci)) {
            stateMap.put("ltePci", ltePci);
        }
        if (TaskUtils.isValidInt(arfcn)) {
            stateMap.put("arfcn", arfcn);
        }
        if (!TextUtils.isEmpty(bands)) {
            stateMap.put("bands", bands);
            DebugLog.debug(LOG_TAG, "bands:" + stateMap.get("bands"));
        }

        // The split uses the radioNetworkType field, whereas applyCellLocation uses
        // getNetworkType; the two agree on API 30+.
        if (TaskUtils.isValidInt(cid)) {
            int radioNetworkType = this.radioNetworkType;
            Integer[] cellId = splitCellId(cid, radioNetworkType);
            if (radioNetworkType == TelephonyManager.NETWORK_TYPE_LTE ||
                    radioNetworkType == TelephonyManager.NETWORK_TYPE_NR) {
                Integer enbID = cellId[0];
                if (enbID != null) {
                    stateMap.put("enbID", enbID);
                }

                // An LTE ecgi written here is replaced below when a registered NR cell supplies a
                // valid nrCi.
                String ecgi = buildEcgi(this.radioNetworkType, cid, getPlmn());
                if (!TextUtils.isEmpty(ecgi)) {
                    stateMap.put("ecgi", ecgi);
                }
            }
            Integer cellID = cellId[1];
            if (cellID != null) {
                stateMap.put("cellID", cellID);
            }
        }


        // The NR ecgi is the PLMN followed by the hex NCI. A full 36-bit NCI is up to nine hex
        // digits, so it can be longer than an LTE ecgi from a 32-bit cid; NCI 0x123456789 gives
        // "123456789" after the PLMN.
        if (TaskUtils.isValidLong(nrCi)) {
            if (nrCi != null && nrCi != CellInfo.UNAVAILABLE) {
                stateMap.put("nrCi", nrCi);
                String ecgi = null;
                String plmn = getPlmn();
                if (nrCi != null) {
                    try {
                        // nrCi : 36bit
                        ecgi = String.format("%s%s", plmn, CommonUtils.padLeft(Long.toHexString(nrCi)
                                .toUpperCase(), "0", 7));
                    } catch (Exception e) {

                    }
                }
                // When formatting fails, ecgi stays null and the earlier ecgi is kept.
                if (!TextUtils.isEmpty(ecgi)) {
                    stateMap.put("ecgi", ecgi);
                }
            }
        }
        if (TaskUtils.isValidInt(nrPci)) {
            stateMap.put("nrPci", nrPci);
        }
        if (TaskUtils.isValidInt(nrTac)) {
            stateMap.put("nrTac", nrTac);
        }
        if (TaskUtils.isValidInt(nrArfcn)) {
            stateMap.put("nrArfcn", nrArfcn);
        }
        if (!TextUtils.isEmpty(nrBands)) {
            stateMap.put("nrBands", nrBands);
            DebugLog.debug(LOG_TAG, "nrBands:" + stateMap.get("nrBands"));
        }

        // From here each signal value is written only when TaskUtils.isValidInt accepts it; a
        // missing value leaves the previous key in place.
        if (TaskUtils.isValidInt(asuLevel)) {
            stateMap.put("asuLevel", asuLevel);
        }

        if (TaskUtils.isValidInt(lteRssi)) {
            stateMap.put("lteRssi", lteRssi);
        }

        if (TaskUtils.isValidInt(signalStrengthLevel)) {
            stateMap.put("signalStrengthLevel", signalStrengthLevel);
        }

        if (TaskUtils.isValidInt(signalStrengthDbm)) {
            stateMap.put("signalStrengthDbm", signalStrengthDbm);
        }

        if (TaskUtils.isValidInt(lteRsrpv2)) {
            stateMap.put("lteRsrpV2", lteRsrpv2);
        }

        if (TaskUtils.isValidInt(lteRsrqv2)) {
            stateMap.put("lteRsrqV2", lteRsrqv2);
        }

        if (TaskUtils.isValidInt(lteRssnrv2)) {
            stateMap.put("lteRssnrV2", lteRssnrv2);
        }

        if (TaskUtils.isValidInt(nrLevel)) {
            stateMap.put("nrLevel", nrLevel);
        }

        // The csi and ss keys are also written by applySignalStrength and by the secondary-cell
        // pass, so whichever call runs last decides the stored values.
        if (TaskUtils.isValidInt(csiRsrp)) {
            stateMap.put("csiRsrp", csiRsrp);
        }

        if (TaskUtils.isValidInt(csiRsrq)) {
            stateMap.put("csiRsrq", csiRsrq);
        }

        if (TaskUtils.isValidInt(csiSinr)) {
            stateMap.put("csiSinr", csiSinr);
        }

        if (TaskUtils.isValidInt(ssRsrp)) {
            stateMap.put("ssRsrp", ssRsrp);
        }

        if (TaskUtils.isValidInt(ssRsrq)) {
            stateMap.put("ssRsrq", ssRsrq);
        }

        if (TaskUtils.isValidInt(ssSinr)) {
            stateMap.put("ssSinr", ssSinr);
        }
    }

    /**
     * Reads registration, radio technology, roaming, carrier aggregation and NR status from a
     * ServiceState. It may set radioNetworkType and networkType from the registration list, and it
     * returns before the remaining keys when the active network is Wi-Fi and cleansing logs are
     * excluded.
     */
    public static void applyServiceState(NavigationDispatcher dispatcher, ServiceState state) {
        if (state == null) {
            return;
        }

        // Only registered WWAN entries in the PS or CS_PS domain count. An NR entry sets 21
        // whatever came before, and any other technology is taken only while the field is unknown.
        // Starting from unknown, entries [LTE, NR] end as 21 and [NR, LTE] also end as 21.
        if (Build.VERSION.SDK_INT >= 30) { // API30
            List<NetworkRegistrationInfo> nris = state.getNetworkRegistrationInfoList();
            for (NetworkRegistrationInfo nri : nris) {
                if (nri.isRegistered()) {
                    if (nri.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {
                        if ((nri.getDomain() == NetworkRegistrationInfo.DOMAIN_PS) ||
                             nri.getDomain() == NetworkRegistrationInfo.DOMAIN_CS_PS) {
                            // Set NR
                            if (nri.getAccessNetworkTechnology() == TelephonyManager.NETWORK_TYPE_NR) {
                                // 21: NR in service (application-specific radio type)
                                dispatcher.radioNetworkType = 21;
                                dispatcher.stateMap.put("radioNetworkType", 21);
                                int networkType = dispatcher.getNetworkTypeCode(dispatcher.radioNetworkType);
                                dispatcher.stateMap.put("networkType", networkType);
                                if (AppPrefs.isCleansingLogsExcluded(dispatcher.context) && networkType == ConnectivityManager.TYPE_WIFI) {
                                    ((NetworkTestController) dispatcher.networkListener).cleanseAndStop();
                                    // Returning here skips evdoActive, serviceState and all NR
                                    // status keys for this event.
                                    return;
                                }
                            } else if (dispatcher.radioNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                                int t = nri.getAccessNetworkTechnology();
                                dispatcher.radioNetworkType = t;
                                dispatcher.stateMap.put("radioNetworkType", t);
                                int networkType = dispatcher.getNetworkTypeCode(dispatcher.radioNetworkType);
                                dispatcher.stateMap.put("networkType", networkType);
                                if (AppPrefs.isCleansingLogsExcluded(dispatcher.context) && networkType == ConnectivityManager.TYPE_WIFI) {
                                    ((NetworkTestController) dispatcher.networkListener).cleanseAndStop();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Current Radio Technology
        Integer rs = ReflectUtil.callIntMethod(state.getClass(), "getRadioTechnology", state);
        // Radio technologies 7, 8 and 12 are EVDO rev.0, rev.A and rev.B
        dispatcher.evdoActive = (rs == null) ? null :
                rs == 7 ||
                rs == 8 ||
                rs == 12;

        // The registration state is stored as reported.
        dispatcher.stateMap.put("serviceState", state.getState());

        // mIsUsingCarrierAggregation and mIsDataRoamingFromRegistration are private ServiceState
        // fields read by reflection; a null result leaves the usingCaFlag or roaming key
        // unchanged, and a read value is stored as 1 or 0.
        Boolean isUsingCarrierAggregation = ReflectUtil.getField(Boolean.class,
                ServiceState.class, "mIsUsingCarrierAggregation", state);
        if (isUsingCarrierAggregation != null) {
            dispatcher.stateMap.put("usingCaFlag", isUsingCarrierAggregation ? 1 : 0);
        }
        Boolean isDataRoamingFromRegistration = ReflectUtil.getField(Boolean.class,
                ServiceState.class, "mIsDataRoamingFromRegistration", state);
        if (isDataRoamingFromRegistration != null) {
            dispatcher.stateMap.put("roaming", isDataRoamingFromRegistration ? 1 : 0);
        }

        // The rest needs API 28 for getCellBandwidths, getChannelNumber and getDuplexMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Bandwidths go through CommonUtils.join with "," and are then cut to 36 characters;
            // an empty or null array leaves the key unchanged.
            int[] cellBandwidth = state.getCellBandwidths();
            if (cellBandwidth != null && cellBandwidth.length > 0) {
                String cellBandwidthString = CommonUtils.join(cellBandwidth, ",");
                cellBandwidthString = CommonUtils.truncate(cellBandwidthString, 36);
                dispatcher.stateMap.put("cellBandwidths", cellBandwidthString);
            }
            int channelNumber = state.getChannelNumber();
            // A channel number of -1 is skipped, as is DUPLEX_MODE_UNKNOWN below.
            if (channelNumber != -1) {
                dispatcher.stateMap.put("channelNumber", channelNumber);
            }
            int duplexmode = state.getDuplexMode();
            if (duplexmode != ServiceState.DUPLEX_MODE_UNKNOWN) {
                dispatcher.stateMap.put("duplexMode", duplexmode);
            }

            // NR status is found by substring search in the parser's stateText, trying CONNECTED,
            // NOT_RESTRICTED, RESTRICTED and NONE in that order and mapping them to 3, 2, 1 and
            // -1. "NRSTATE=NOT_RESTRICTED" does not contain "NRSTATE=RESTRICTED", so the two
            // restricted checks cannot match the same text.
            ServiceStateParser parser = new ServiceStateParser(state);
            Integer nrState = null;
            if (parser.stateText.contains("NRSTATUS=CONNECTED") ||
                    parser.stateText.contains("NRSTATE=CONNECTED")) {
                nrState = 3;
            } else if (parser.stateText.contains("NRSTATUS=NOT_RESTRICTED") ||
                    parser.stateText.contains("NRSTATE=NOT_RESTRICTED")) {
                nrState = 2;
            } else if (parser.stateText.contains("NRSTATUS=RESTRICTED") ||
                    parser.stateText.contains("NRSTATE=RESTRICTED")) {
                nrState = 1;
            } else if (parser.stateText.contains("NRSTATUS=NONE") ||
                    parser.stateText.contains("NRSTATE=NONE")) {
                nrState = -1;
            } else {
                // No NR state in the text: derive it from the NR flags
                Integer allocated = parser.nrAvailable();
                Integer endc = parser.endcAvailable();
                if (allocated != null && endc != null) {
                    // The restriction flag is consulted only when both nrAvailable and
                    // endcAvailable are 1: a flag of 1 gives 1, any other value gives 2. Any other
                    // combination, or a null flag, leaves nrState null and the key untouched.
                    if (allocated == 1 && endc == 1) {
                        Integer restricted = parser.dcnrRestricted();
                        if (restricted != null) {
                            if (restricted == 1) { // RESTRICTED
                                nrState = 1;
                            } else { // != 1, NOT_RESTRICTED
                                nrState = 2;
                            }
                        }
                    }
                }
            }
            if (nrState != null) {
                DebugLog.debug(LOG_TAG, "NRState" + nrState.toString());
                // A stored 3 is kept. Nothing in this class writes a lower value over 3, so once a
                // connected state is recorded it stays until something outside this class changes
                // the key.
                if (!(dispatcher.stateMap.get("nrState") != null && dispatcher.stateMap.get("nrState") instanceof Integer &&
                        (Integer) dispatcher.stateMap.get("nrState") == 3)) {
                    dispatcher.stateMap.put("nrState", nrState);
                    DebugLog.debug(LOG_TAG, "Update NrState:" + nrState.toString());
                    // A NOT_RESTRICTED state becomes connected when the last cell pass found a
                    // secondary NR cell.
                    if (nrState == 2 && dispatcher.nrSecondaryCellPresent) {
                        DebugLog.debug(LOG_TAG, "ServiceState:Update to NR State connected By NrSecondaryCell");
                        dispatcher.stateMap.put("nrState", 3);
                    }
                } else {
                    DebugLog.debug(LOG_TAG, "Don't update NRState");
                }
            }

            Integer frequencyRange = null;
            // Ranges are tried from 4 down to 1, and both -1 and 0 map to -1; text with none of
            // them leaves frequencyRange unchanged.
            if (parser.stateText.contains("NRFREQUENCYRANGE=4")) {
                frequencyRange = 4;
            } else if (parser.stateText.contains("NRFREQUENCYRANGE=3")) {
                frequencyRange = 3;
            } else if (parser.stateText.contains("NRFREQUENCYRANGE=2")) {
                frequencyRange = 2;
            } else if (parser.stateText.contains("NRFREQUENCYRANGE=1")) {
                frequencyRange = 1;
            } else if (parser.stateText.contains("NRFREQUENCYRANGE=-1") ||
                       parser.stateText.contains("NRFREQUENCYRANGE=0")
            ) {
                frequencyRange = -1;
            }

            if (frequencyRange != null) {
                dispatcher.stateMap.put("frequencyRange", frequencyRange);
            }

            // The three raw parser flags are stored as returned, each only when not null.
            Integer nrAllocatedFlag = parser.nrAvailable();
            if (nrAllocatedFlag != null) {
                dispatcher.stateMap.put("nrAllocatedFlag", nrAllocatedFlag);
            }
            Integer endcAvailableFlag = parser.endcAvailable();
            if (endcAvailableFlag != null) {
                dispatcher.stateMap.put("endcAvailableFlag", endcAvailableFlag);
            }
            Integer dcnrRestrictedFlag = parser.dcnrRestricted();
            if (dcnrRestrictedFlag != null) {
                dispatcher.stateMap.put("dcnrRestrictedFlag", dcnrRestrictedFlag);
            }


        }
    }

    /**
     * Derives a signal bar level ("pictBar"), the raw GSM strength, LTE values from a bundle, an
     * RSCP for UMTS-family types, a CDMA call flag and NR CSI/SS values from one SignalStrength.
     */
    public static void applySignalStrength(NavigationDispatcher dispatcher, SignalStrength signalStrength) {
        if (signalStrength == null) {
            return;
        }
        Integer signalPictBar;
        // Without a connected network the bar is 99, the same value used for an unknown GSM
        // signal.
        if (CommonUtils.isNetworkConnected(dispatcher.context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getLevel is public from API 23; older versions call it through reflection.
                signalPictBar = signalStrength.getLevel();
            } else {
                // The same level calculation of api level 23
                signalPictBar = ReflectUtil.callIntMethod(signalStrength.getClass(), "getLevel", signalStrength);
            }
            // On API 23+ getLevel returns an int, so this fallback runs only below API 23, when
            // the reflected call yields null.
            if (signalPictBar == null) {
                // Level unavailable: calculate it from the raw values
                if (!signalStrength.isGsm()) {
                    // The EVDO thresholds apply only when the last service state set evdoActive to
                    // true; a null flag falls through to the CDMA thresholds.
                    if (dispatcher.evdoActive != null && dispatcher.evdoActive) {
                        int evdoDbm = signalStrength.getEvdoDbm();
                        int evdoSnr = signalStrength.getEvdoSnr();
                        int levelEvdoDbm;
                        int levelEvdoSnr;
                        // The dBm level and the SNR level are computed separately and the lower
                        // one wins. For example, -80 dBm gives MODERATE (2) and an SNR of 6 gives
                        // 3, so the bar is 2.
                        if (evdoDbm >= -65) {
                            levelEvdoDbm = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                        } else if (evdoDbm >= -75) {
                            levelEvdoDbm = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                        } else if (evdoDbm >= -90) {
                            levelEvdoDbm = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                        } else if (evdoDbm >= -105) {
                            levelEvdoDbm = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                        } else {
                            levelEvdoDbm = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                        }

                        int levelEvdoSnrCutoff;
                        if (evdoSnr >= 7) {
                            levelEvdoSnrCutoff = 4;
                        } else if (evdoSnr >= 5) {
                            levelEvdoSnrCutoff = 3;
                        } else if (evdoSnr >= 3) {
                            levelEvdoSnrCutoff = 2;
                        } else if (evdoSnr >= 1) {
                            levelEvdoSnrCutoff = 1;
                        } else {
                            levelEvdoSnrCutoff = 0;
                        }

                        levelEvdoSnr = (levelEvdoDbm < levelEvdoSnrCutoff) ? levelEvdoDbm : levelEvdoSnrCutoff;
                        signalPictBar = levelEvdoSnr;
                    } else {
                        int cdmaDbm = signalStrength.getCdmaDbm();
                        int cdmaEcio = signalStrength.getCdmaEcio();
                        int levelDbm;
                        int levelEcio;
                        // CDMA uses the same lower-of-two rule: -90 dBm gives MODERATE (2) and an
                        // Ec/Io of -100 gives 3, so the bar is 2.
                        if (cdmaDbm >= -75) {
                            levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                        } else if (cdmaDbm >= -85) {
                            levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                        } else if (cdmaDbm >= -95) {
                            levelDbm = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                        } else if (cdmaDbm >= -100) {
                            levelDbm = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                        } else {
                            levelDbm = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                        }

                        // Ec/Io are in dB*10
                        if (cdmaEcio >= -90) {
                            levelEcio = 4;
                        } else if (cdmaEcio >= -110) {
                            levelEcio = 3;
                        } else if (cdmaEcio >= -130) {
                            levelEcio = 2;
                        } else if (cdmaEcio >= -150) {
                            levelEcio = 1;
                        } else {
                            levelEcio = 0;
                        }
                        signalPictBar = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                    }
                } else { // isGsm
                    // The GSM ASU runs from 0 to 31 with 99 for unknown. 99 is passed through, 0-2
                    // give none, 3-4 poor, 5-7 moderate, 8-11 good and 12 or more great; for
                    // example 10 gives GOOD (3).
                    int rssi = signalStrength.getGsmSignalStrength();
                    if (rssi == 99) {
                        signalPictBar = 99;
                    } else if (rssi <= 2) {
                        signalPictBar = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                    } else if (rssi >= 12) {
                        signalPictBar = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                    } else if (rssi >= 8) {
                        signalPictBar = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                    } else if (rssi >= 5) {
                        signalPictBar = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                    } else {
                        signalPictBar = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                    }
                }
            }
        } else {
            signalPictBar = 99;
        }

        if (TaskUtils.isValidInt(signalPictBar)) {
            dispatcher.stateMap.put("pictBar", signalPictBar);
        }

        // The raw GSM value is stored as "signalStrength" whatever the radio type.
        int signalStrengthASU = signalStrength.getGsmSignalStrength();
        if (TaskUtils.isValidInt(signalStrengthASU)) {
            dispatcher.stateMap.put("signalStrength", signalStrength.getGsmSignalStrength());
        }
        Integer lteSignalStrength = null;
        Integer lteRsrp = null;
        Integer lteRsrq = null;
        Integer lteRssnr = null;
        Integer lteChCqi = null;
        // Call hidden method fillInNotifierBundle to obtain LteSignalStrength fields
        Bundle bundle = new Bundle();
        // When the call does not fill the bundle, every containsKey check below fails and none of
        // the LTE keys is written.
        ReflectUtil.callMethod(Void.class, signalStrength.getClass(), "fillInNotifierBundle", signalStrength, bundle);

        lteSignalStrength = bundle.containsKey("LteSignalStrength") ?
                bundle.getInt("LteSignalStrength") : null;
        if (TaskUtils.isValidInt(lteSignalStrength)) {
            dispatcher.stateMap.put("lteSignalStrength", lteSignalStrength);
        }

        lteRsrp = bundle.containsKey("LteRsrp") ?
                bundle.getInt("LteRsrp") : null;
        if (TaskUtils.isValidInt(lteRsrp)) {
            dispatcher.stateMap.put("lteRsrp", lteRsrp);
        }

        lteRsrq = bundle.containsKey("LteRsrq") ?
                bundle.getInt("LteRsrq") : null;
        if (TaskUtils.isValidInt(lteRsrq)) {
            dispatcher.stateMap.put("lteRsrq", lteRsrq);
        }

        lteRssnr = bundle.containsKey("LteRssnr") ?
                bundle.getInt("LteRssnr") : null;
        if (TaskUtils.isValidInt(lteRssnr)) {
            dispatcher.stateMap.put("lteRssnr", lteRssnr);
            DebugLog.debug(LOG_TAG, "lteRssnr:" + dispatcher.stateMap.get("lteRssnr"));
        }

        lteChCqi = bundle.containsKey("LteCqi") ?
                bundle.getInt("LteCqi") : null;
        if (TaskUtils.isValidInt(lteChCqi)) {
            dispatcher.stateMap.put("lteCqi", lteChCqi);
        }

        Integer lteRssi = bundle.containsKey("LteRssi") ?
                bundle.getInt("LteRssi") : null;
        if (TaskUtils.isValidInt(lteRssi)) {
            dispatcher.stateMap.put("lteRssi", lteRssi);
        }

        // Prefers the asuLevel stored by the last cell pass and falls back to the raw GSM value
        // from this event.
        int asuLevel = dispatcher.stateMap.get("asuLevel") != null ?
                (int) dispatcher.stateMap.get("asuLevel") : signalStrength.getGsmSignalStrength();
        int radioNetworkType = dispatcher.getNetworkType();
        int cdmaDbm = signalStrength.getCdmaDbm();
        Integer usableRssi = null;
        // Only UMTS-family types get an RSCP value; every other type leaves "rscp" unchanged.
        switch (radioNetworkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                // RSCP
                if (cdmaDbm > -120 && cdmaDbm <= -32) {
                    // A CDMA dBm between -119 and -32 inclusive is taken as the RSCP. Otherwise a
                    // known ASU is converted with ASU * 2 - 113, so ASU 20 gives -73; a negative
                    // ASU is used as is, and 99 gives nothing.
                    usableRssi = cdmaDbm;
                } else if (asuLevel != 99) {
                    usableRssi = (asuLevel >= 0) ? (asuLevel * 2 - 113) : asuLevel;
                }
                break;
            default:
                break;
        }

        if (usableRssi != null) {
            dispatcher.stateMap.put("rscp", usableRssi);
        }

        // Reset to false on each event and set to true only for a non-GSM signal when the active
        // network is not Wi-Fi and the call state is off-hook or ringing. Without a
        // TelephonyManager, Integer.MAX_VALUE is used, which matches neither state.
        dispatcher.stateMap.put("isCdmaCalling", false);
        if (!signalStrength.isGsm()) {
            boolean isWifiCall = false;
            ConnectivityManager connectivity = (ConnectivityManager) dispatcher.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    if (ConnectivityManager.TYPE_WIFI == mNetworkInfo.getType()) {
                        isWifiCall = true;
                    }
                }
            }

            if (!isWifiCall) {
                int callState = (dispatcher.telephonyManager == null) ? Integer.MAX_VALUE : dispatcher.telephonyManager.getCallState();
                if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
                    dispatcher.stateMap.put("isCdmaCalling", true);
                }
            }
        }

        // Each NR entry overwrites the same keys, so with several entries the last one's valid
        // values remain; the cell list pass writes these keys too, and the later call wins.
        if (Build.VERSION.SDK_INT >= 29) { // API Level 29
            List<CellSignalStrengthNr> css = signalStrength.getCellSignalStrengths(CellSignalStrengthNr.class);
            if (css.size() > 0) {
                DebugLog.debug(LOG_TAG, "NRCell SignalStrength update");
            }
            for (CellSignalStrengthNr cs : css) {
                Integer csi_rsrp = cs.getCsiRsrp();
                if (TaskUtils.isValidInt(csi_rsrp)) {
                    dispatcher.stateMap.put("csiRsrp", csi_rsrp);
                }
                Integer csi_rsrq = cs.getCsiRsrq();
                if (TaskUtils.isValidInt(csi_rsrq)) {
                    dispatcher.stateMap.put("csiRsrq", csi_rsrq);
                }
                Integer csi_sinr = cs.getCsiSinr();
                if (TaskUtils.isValidInt(csi_sinr)) {
                    dispatcher.stateMap.put("csiSinr", csi_sinr);
                }
                Integer ss_rsrp = cs.getSsRsrp();
                if (TaskUtils.isValidInt(ss_rsrp)) {
                    dispatcher.stateMap.put("ssRsrp", ss_rsrp);
                }
                Integer ss_rsrq = cs.getSsRsrq();
                if (TaskUtils.isValidInt(ss_rsrq)) {
                    dispatcher.stateMap.put("ssRsrq", ss_rsrq);
                }
                Integer ss_sinr = cs.getSsSinr();
                if (TaskUtils.isValidInt(ss_sinr)) {
                    dispatcher.stateMap.put("ssSinr", ss_sinr);
                }
                Integer nrlevel = cs.getLevel();
                if (TaskUtils.isValidInt(nrlevel)) {
                    dispatcher.stateMap.put("nrLevel", nrlevel);
                }
            }
        }
    }

    /**
     * On API 30+ this only returns the field set by the listeners and the cell pass. Below that it
     * asks TelephonyManager and, for an unknown type, falls back to the subtype of a connected
     * mobile network, returning 0 otherwise.
     */
    @SuppressWarnings("deprecation")
    public final int getNetworkType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // API Level 30
            return radioNetworkType;
        }
        int networkType = telephonyManager.getNetworkType();

        if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return networkType;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkType;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = info.getSubtype();
            }
        }

        return networkType;
    }

    /**
     * Subscribes to telephony events. A failure is caught and, when DebugLog is enabled, logged;
     * the task is then left without events.
     */
    public final void bindTelephonyManager() {
        DebugLog.debug(LOG_TAG, "bindTelephonyManager");
        Integer events = 0;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        DebugLog.debug(LOG_TAG, "targetSdkVersion:" + String.valueOf(targetSdkVersion));
        if (telephonyManager != null) {
            try {
                // From API 31 the callback variant depends on fine location and target SDK. With
                // fine location it is All (target 31+) or Cell; without it, Display (target 31+)
                // or Signal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // An existing callback is reused; a new one is built only after an
                        // unregister has set the field to null.
                        if (telephonyCallback == null) {
                            if (targetSdkVersion >= Build.VERSION_CODES.S) {
                                telephonyCallback = new Android12AllStateCallback();
                            } else {
                                telephonyCallback = new Android12CellStateCallback();
                            }
                        }
                    } else {
                        if (telephonyCallback == null) {
                            if (targetSdkVersion >= Build.VERSION_CODES.S) {
                                telephonyCallback = new Android12DisplayStateCallback();
                            } else {
                                telephonyCallback = new Android12SignalCallback();
                            }
                        }
                    }
                    // Callback methods are posted to the looper thread used by run, so they do not
                    // run alongside cell list processing. Without a looper a shared single-thread
                    // executor is used.
                    Looper callbackLooper = Looper.myLooper();
                    if (callbackLooper != null) {
                        Handler callbackHandler = new Handler(callbackLooper);
                        // callbackHandler::post acts as the Executor, posting each callback
                        // Runnable to this thread's message queue.
                        telephonyManager.registerTelephonyCallback(callbackHandler::post, telephonyCallback);
                    } else {
                        // The executor is created once and kept for later rebinds on threads
                        // without a looper.
                        if (callbackExecutor == null) {
                            callbackExecutor = Executors.newSingleThreadExecutor();
                        }
                        telephonyManager.registerTelephonyCallback(callbackExecutor, telephonyCallback);
                    }
                } else {
                    // Below API 31, service state and signal strengths are always requested; cell
                    // location is added with either location permission.
                    events |= PhoneStateListener.LISTEN_SERVICE_STATE;
                    events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        events |= PhoneStateListener.LISTEN_CELL_LOCATION;
                    }

                    if (legacyListener == null) {
                        legacyListener = new LegacyPhoneStateListener();
                    }
                    // Calling listen again with the same listener replaces its previous event
                    // mask.
                    telephonyManager.listen(legacyListener, events);
                }
            } catch (Exception _ex) {
                Throwable tr = _ex;
                // The cause is logged instead of the wrapper when one exists.
                if (_ex.getCause() != null) {
                    tr = _ex.getCause();
                }
                if (DebugLog.INSTANCE.enabled) {
                    Log.e(LOG_TAG, Log.getStackTraceString(tr));
                }
            }
        }
    }

    /**
     * Refreshes the network type, operator, SIM and country keys. When Wi-Fi is active and
     * cleansing logs are excluded, it stops the controller and returns before writing networkType
     * or any later key; radioNetworkType has already been written by then.
     */
    public final void updateTelephonyState() {
        if (telephonyManager == null) {
            return;
        }
        int networkType = getNetworkType();
        stateMap.put("radioNetworkType", networkType);
        networkType = getNetworkTypeCode(networkType);

        if (AppPrefs.isCleansingLogsExcluded(context) && networkType == ConnectivityManager.TYPE_WIFI) {
            ((NetworkTestController) networkListener).cleanseAndStop();
            return;
        }

        stateMap.put("networkType", networkType);

        stateMap.put("radioPhoneType", telephonyManager.getPhoneType());
        String carrier = null;
        String plmn = null;
        // The SIM PLMN comes from the SIM when it is ready, otherwise from the "PLMNSIM"
        // preference. A value that passes TaskUtils.hasNumericPrefix is saved back; one that fails
        // is dropped, so no "simPlmn" is written.
        String plmnSim = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperator() : null;
        if (TextUtils.isEmpty(plmnSim)) {
            plmnSim = new PreferenceHelper(context).preferences.getString("PLMNSIM", null);
        }
        if (TaskUtils.hasNumericPrefix(plmnSim)) {
            new PreferenceHelper(context).putString("PLMNSIM", plmnSim);
        } else {
            plmnSim = null;
        }

        if (plmnSim != null) {
            stateMap.put("simPlmn", plmnSim);
        }

        // The same variable is reused for the SIM carrier name, cached in "CarrierNameSIM" without
        // the numeric check; an empty name from a ready SIM falls back to the cache.
        plmnSim = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? telephonyManager.getSimOperatorName() : null;
        if (TextUtils.isEmpty(plmnSim)) {
            plmnSim = new PreferenceHelper(context).preferences.getString("CarrierNameSIM", null);
        } else {
            new PreferenceHelper(context).putString("CarrierNameSIM", plmnSim);
        }

        if (plmnSim != null) {
            stateMap.put("simCarrier", plmnSim);
        }

        plmn = getPlmn();
        if (!TextUtils.isEmpty(plmn)) {
            stateMap.put("plmn", plmn);
        }

        // The network carrier name follows the same pattern with the "CarrierName" preference.
        carrier = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(carrier)) {
            carrier = new PreferenceHelper(context).preferences.getString("CarrierName", null);
        } else {
            new PreferenceHelper(context).putString("CarrierName", carrier);
        }

        if (!TextUtils.isEmpty(carrier)) {
            stateMap.put("carrier", carrier);
        }

        // Country codes are kept only when made of letters and digits, and are upper-cased with
        // Locale.US, so "jp" becomes "JP".
        String countryCode = telephonyManager.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCode) && countryCode.matches("^[a-zA-Z0-9]+$")) {
            countryCode = countryCode.toUpperCase(Locale.US);
        } else {
            countryCode = null;
        }
        if (countryCode != null) {
            stateMap.put("networkIsoCc", countryCode);
        }

        countryCode = telephonyManager.getSimCountryIso();
        if (!TextUtils.isEmpty(countryCode) && countryCode.matches("^[a-zA-Z0-9]+$")) {
            countryCode = countryCode.toUpperCase(Locale.US);
        } else {
            countryCode = null;
        }
        if (countryCode != null) {
            stateMap.put("simIsoCc", countryCode);
        }

        // Read only when MODIFY_PHONE_STATE is granted; otherwise networkTypeAllowed is null and
        // "networkMode" keeps its earlier value.
        Integer networkTypeAllowed = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ? null :
                ReflectUtil.callIntMethod(TelephonyManager.class, "getPreferredNetworkType",
                telephonyManager, Integer.MAX_VALUE);

        if (networkTypeAllowed != null) {
            stateMap.put("networkMode", networkTypeAllowed);
            DebugLog.debug(LOG_TAG, "networkMode: " + stateMap.get("networkMode"));
        }

        stateMap.put("simState", telephonyManager.getSimState());

        Integer dataState = null;
        // Any exception from getDataState leaves dataState null, so the key is not written.
        try {
            dataState = telephonyManager.getDataState();
        } catch (Exception _ex) {

        }
        if (TaskUtils.isValidInt(dataState)) {
            stateMap.put("dataState", dataState);
        }
    }

    /**
     * Prefers the live network operator, then the cached "PLMN" preference. A value that passes
     * TaskUtils.hasNumericPrefix is saved back to the cache on each call; otherwise null is
     * returned.
     */
    public final String getPlmn() {
        String plmn = telephonyManager.getNetworkOperator();
        if (TextUtils.isEmpty(plmn)) {
            plmn = new PreferenceHelper(context).preferences.getString("PLMN", null);
        }
        if (TaskUtils.hasNumericPrefix(plmn)) {
            new PreferenceHelper(context).putString("PLMN", plmn);
        } else {
            plmn = null;
        }

        return plmn;
    }

    /**
     * Returns 0 without ACCESS_NETWORK_STATE, without an active network, when that network is not
     * connected, or for a transport other than mobile or Wi-Fi. Wi-Fi gives 1. Mobile gives 5 for
     * 21, 4 for LTE, 19 or NR, 6 for other known types and 0 for NETWORK_TYPE_UNKNOWN; for example
     * NETWORK_TYPE_HSPA gives 6.
     */
    public final int getNetworkTypeCode(int networkType) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        int networkTypeCode = 0;
        if (info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 4: LTE/NR, 5: NR in service (21), 6: other mobile
                int mobileTypeCode = 6;
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE ||
                    networkType == 19
                    || networkType == TelephonyManager.NETWORK_TYPE_NR) {
                    mobileTypeCode = 4;
                }
                // 21 is not an LTE or NR constant, so it reaches this check with 6 and leaves with
                // 5.
                if (networkType == 21) {
                    mobileTypeCode = 5;
                }
                if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    networkTypeCode = mobileTypeCode;
                }
            } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                networkTypeCode = 1;
            }
        }

        return networkTypeCode;
    }

    /**
     * For LTE or NR, returns the PLMN followed by the cid in upper-case hex, passed through
     * CommonUtils.padLeft with "0" and 7. Other types, a null cid or any exception give null. For
     * example, cid 1715004 is "1A2B3C" before padding, and a negative cid gives eight hex digits.
     */
    public final String buildEcgi(int networkType, Integer cid, String plmn) {
        if (cid == null) {
            return null;
        }
        try {
            String hexCid = CommonUtils.padLeft(Integer.toHexString(cid)
                .toUpperCase(), "0", 7);
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE ||
                networkType == TelephonyManager.NETWORK_TYPE_NR) {
                return String.format("%s%s", plmn, hexCid);
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Gets the cell id.
     *
     * @param cid         the cid
     * @param networkType the network type
     * @return the cell id
     */
    public final Integer[] splitCellId(Integer cid, Integer networkType) {
        // LTE splits off an 8-bit cell id: 0x1A2B3C (1715004) gives enbID 6699 and cellID 60.
        // Other types, NR included, split a cid above 65535 into its upper bits and a 16-bit cell
        // id: 0x1A2B3C gives 26 and 11068. A smaller non-zero cid becomes cellID only.
        Integer enbID = null, cellID = null;
        // Split cid
        Integer[] cellId = new Integer[]{enbID, cellID};
        if (cid != null && networkType != null) {
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                enbID = cid >> 8;
                cellID = cid & 0xFF;
                cellId[0] = enbID;
                cellId[1] = cellID;
            } else if (cid > 65535) {
                enbID = cid >> 16;
                cellID = cid & 0xFFFF;
                cellId[0] = enbID;
                cellId[1] = cellID;
            } else if (cid != 0) {
                cellId[1] = cid;
                // Generate cellID without enbID
                cellId[0] = null;
            }
        }
        return cellId;
    }

    /**
     * Undoes run: unregisters the receiver, silences and drops the legacy listener, unregisters
     * the callback, shuts the executor and removes queued reset messages. Each step checks for
     * null first, so a second call, or a call before run, only removes messages.
     */
    @Override
    public void releaseResource() {
        DebugLog.debug(LOG_TAG, "releaseResource");

        if (mCellInfoReceiver != null) {
            if (context != null) {
                // Unregistering first stops new reset requests from queueing while the listeners
                // are taken down.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mCellInfoReceiver);
                mCellInfoReceiver = null;
            }
        }

        if (telephonyManager != null && legacyListener != null) {
            telephonyManager.listen(legacyListener, PhoneStateListener.LISTEN_NONE);
            legacyListener = null;
        }

        if (telephonyManager != null && telephonyCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            telephonyCallback = null;
        }

        if (callbackExecutor != null) {
            callbackExecutor.shutdown();
            callbackExecutor = null;
        }

        Handler handler = mHandler;
        if (handler != null) {
            // Removes reset requests still queued; each would otherwise rebind the listeners just
            // removed.
            handler.removeMessages(1001);
        }
    }
}
