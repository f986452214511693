/*
 * Writes the device's battery-optimization exemption, screen state and power-saving states into
 * the shared attributes map. On Android 6.0 and later it also registers a receiver that rewrites
 * those entries whenever idle, power-save or screen state changes. When the excluded-cleansing
 * preference is set and the device is dozing or saving power, reportPowerState calls
 * cleanseAndStop on the listener instead of recording the state. releaseResource unregisters the
 * receiver that run registered.
 */
package jp.co.lorrara.networkreachability.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.lorrara.networkreachability.listener.TestStateListener;
import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.ReflectUtil;

/**
 * A Task used to obtain system power state
 */

public class PowerStateTask extends StoppableTask {
    public static final String TAG = PowerStateTask.class.getSimpleName();

    /**
     * Shared map that run and the receiver update in place, so callers see the latest state.
     */
    public Map<String, Object> attributes;

    public Context context;
    /**
     * Null if the system service is unavailable; every report then falls back to 0 or leaves the
     * key out.
     */
    public PowerManager powerManager;
    public BroadcastReceiver stateReceiver;

    //used for stop callback
    public TestStateListener listener;


    /**
     * Check if device is in light device idle mode
     *
     * @return true if device is in light device idle mode, otherwise false.
     */
    public final boolean isLightDeviceIdle() {
        boolean idleMode = false;
        try {
            if (powerManager != null) {
                // ask the hidden power manager service through reflection
                Class psClazz = powerManager.getClass();
                Object psService;
                if (powerManager == null) {
                    psService = null;
                } else {
                    psService = ReflectUtil.getField(Object.class, psClazz,
                            "mService", powerManager);
                }
                if (psService != null) {
                    psClazz = psService.getClass();
                    idleMode = ReflectUtil.callMethod(Boolean.class, psClazz,
                            "isLightDeviceIdleMode", psService).booleanValue();
                }
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception:" + e.getMessage());
        }
        return idleMode;
    }

    /**
     * Report power state, the value of key dozeMode could be
     * {@code 0} Doze Mode disabled
     * {@code 1} Full Doze Mode
     * {@code 2} Light Doze Mode
     * null Can't get power manager or API < Android 6.0
     * <p>
     * the value of key powerSaveMode could be
     * {@code 0} powerSaveMode disabled
     * {@code 1} powerSaveMode enabled
     * null Can't get power manager or API < Android 5.0 (lower than API level 21)
     */
    public final void reportPowerState() {
        Integer dozeMode = null;
        Integer powerSaveMode = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null) {
            // Full doze is checked first, so a device reporting both full and light idle gets 1.
            if (powerManager.isDeviceIdleMode()) {
                dozeMode = 1;
            } else if (isLightDeviceIdle()) {
                dozeMode = 2;
            } else {
                dozeMode = 0;
            }
        }
        if (dozeMode != null) {
            // Returning here also skips powerSaveMode, so after cleanseAndStop neither power key
            // is written by this call.
            if(AppPrefs.isCleansingLogsExcluded(context) && (dozeMode == 1 || dozeMode == 2)){
                ((NetworkTestController) listener).cleanseAndStop();
                return;
            }else{
                attributes.put("dozeMode",dozeMode);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager != null) {
            powerSaveMode = powerManager.isPowerSaveMode() ? 1 : 0;
        }
        if (powerSaveMode != null ) {
            // Reached only when the doze check did not stop the task; powerSaveMode 1 with the
            // preference on stops it too.
            if(AppPrefs.isCleansingLogsExcluded(context) && powerSaveMode == 1){
                ((NetworkTestController) listener).cleanseAndStop();
                return;
            }else {
                attributes.put("powerSaveMode", powerSaveMode);
            }
        }
    }

    /**
     * Report device screen state, the value could be
     * {@code 0} The display isn't able to display video
     * {@code 1} The display is able to display video
     */
    public final void reportScreenState() {
        // Stored as 1 when the screen is on and as 0 when it is off or powerManager is null.
        attributes.put("screenState", powerManager != null
                && powerManager.isScreenOn() ? 1 : 0);
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        DebugLog.debug(TAG, "run");
        // Stays 0 below Android 6.0 or without a PowerManager, so the key is always written.
        int whiteListMode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null) {
                String packageName = context.getPackageName();
                whiteListMode = powerManager.isIgnoringBatteryOptimizations(packageName) ? 1 : 0;
            }
        attributes.put("whiteListMode",whiteListMode);
        // The screen state is written before the power check, so it and whiteListMode are recorded
        // even if cleanseAndStop is triggered.
        reportScreenState();
        reportPowerState();

        // The receiver is registered only on Android 6.0 and later, where the idle-mode actions
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        final Set<String> idleActions = new HashSet<>();
        idleActions.add(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        idleActions.add(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);

        //hidden action, looked up by reflection
        final String ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED = ReflectUtil.getField(
                String.class,
                PowerManager.class,
                "ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED",
                PowerManager.class);
        // The hidden light-idle action may be missing; changes in light idle are then not
        // observed.
        if (ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED != null) {
            idleActions.add(ACTION_LIGHT_DEVICE_IDLE_MODE_CHANGED);
        }

        final Set<String> screenActions = new HashSet<>();
        screenActions.add(Intent.ACTION_SCREEN_ON);
        screenActions.add(Intent.ACTION_SCREEN_OFF);

        IntentFilter filter = new IntentFilter();
        for (String a : idleActions) {
            filter.addAction(a);
        }
        for (String a : screenActions) {
            filter.addAction(a);
        }

        // The receiver only re-runs the same report methods, so a power-state change can trigger
        // cleanseAndStop later as well.
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (idleActions.contains(action)) {
                    DebugLog.debug(TAG, "Power mode changed");
                    reportPowerState();
                } else if (screenActions.contains(action)) {
                    DebugLog.debug(TAG, "Screen state changed");
                    reportScreenState();
                }
            }
        };
        // new Handler() binds to the current thread's looper, so run must be called on a looper
        // thread; onReceive runs on that thread.
        context.registerReceiver(stateReceiver, filter, null, new Handler());
    }


    public PowerStateTask(Context context, Map<String, Object> attributes, TestStateListener listener) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.attributes = attributes;
        this.listener = listener;
    }

    @Override
    public void releaseResource() {
        DebugLog.debug(TAG, "release resource");
        if (stateReceiver != null && context != null) {
            context.unregisterReceiver(stateReceiver);
            // Cleared after unregistering so that a second release does not unregister twice.
            stateReceiver = null;
        }
    }

}
