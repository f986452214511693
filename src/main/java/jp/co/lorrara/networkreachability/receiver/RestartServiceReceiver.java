/*
 * Restarts scheduling after a device boot or an app update when the start-alarm preference is set.
 * On a standard or quick boot it reinitializes the SDK with the application context. On package
 * replacement it first migrates preferences when the pref_preference_shift flag is unset, then
 * reinitializes the SDK and restarts periodic logging.
 */
package jp.co.lorrara.networkreachability.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.lorrara.networkreachability.NetworkConnectivity;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

public class RestartServiceReceiver extends BroadcastReceiver {

  public static final String TAG = RestartServiceReceiver.class.getSimpleName();

  /**
   * run the sdk if receiving boot completed.
   *
   * @param context Context object
   * @param intent Intent object
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // TextUtils.isEmpty also covers a null action, so intents without one are ignored.
    if (TextUtils.isEmpty(action)) {
      return;
    }

    DebugLog.debug(TAG, "receive action:" + action);

    switch (action) {
      case Intent.ACTION_BOOT_COMPLETED:
      // Treated the same as the standard boot-completed broadcast.
      case "android.intent.action.QUICKBOOT_POWERON":
        if (AppPrefs.isStartAlarm(context)) {
          DebugLog.debug(TAG, "Reschedule the sdk if needed.");
          NetworkConnectivity.initializeSdk(context.getApplicationContext(), null);
        }
        break;

      case Intent.ACTION_MY_PACKAGE_REPLACED:
        PreferenceHelper pref = new PreferenceHelper(context);
        // The flag defaults to false, so migration runs whenever it has not been stored as true.
        if (!pref.preferences.getBoolean("pref_preference_shift", false)) {
          // Shift preferences
          DebugLog.debug(TAG, "Shift preferences when the package updated.");
          new PreferenceHelper(context).migratePreferences(context);
        }
        if (AppPrefs.isStartAlarm(context)) {
          // Reschedule the task if update the package.
          DebugLog.debug(TAG, "Reboot the sdk when the package updated.");
          NetworkConnectivity.initializeSdk(context.getApplicationContext(), null);
          // Periodic logging is stopped and then started again, in that order, after the SDK is
          // reinitialized.
          NetworkConnectivity.stopLogPeriodic();
          NetworkConnectivity.logPeriodic();
        }
        break;

      default:
      DebugLog.debug(TAG, "action not handled.");
        break;
    }

  }
}
