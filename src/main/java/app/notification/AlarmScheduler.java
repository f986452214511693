/*
 * Cancels the alarm aimed at AlarmReceiver by rebuilding an equivalent PendingIntent, then
 * cancelling it in AlarmManager and cancelling the PendingIntent itself.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.apps.navi.notification.AlarmReceiver;
import jp.co.weltalin.android.apps.navi.utility.FlagCompat;

/**
 * アラーム通知の取り消しを担うクラス。
 */
public class AlarmScheduler {
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The AlarmReceiver target and request code 1 must match the PendingIntent used when the
        // alarm was set, or AlarmManager.cancel finds nothing to remove.
        return PendingIntent.getService(
                context,
                1,
                intent,
                FlagCompat.addTranslucentNavFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    /**
     * アラーム状態のキャンセルを行う。
     * @param context コンテクスト
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = createAlarmIntent(context);
        if (intent != null) {
            alarmManager.cancel(intent);
            intent.cancel();
        }
    }
}
