/*
 * When the broadcast arrives and the settings snapshot's getTiltEnabled is true, posts a
 * notification whose title includes the "location" extra. Tapping it opens MainActivity with
 * send=start_drive_record, and posting it logs a "drlog_push" view event.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import beacon2.LogHelper;
import app.notification.NotificationBuilderFactory;
import app.navi.history.NaviController;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class DriveResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (new NaviController(context).buildSettingsSnapshot().getTiltEnabled()) {
            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.putExtra("send", "start_drive_record");
            // Request code 10015 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
            // its extras. FLAG_IMMUTABLE is required from Android 12.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 10015, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            NotificationCompat.Builder notificationBuilder = new NotificationBuilderFactory(context).createBuilder(NaviNotificationChannel.GENERAL);
            String location = intent.getStringExtra("location");
            String title = context.getResources().getString(R.string.DRIVE_PUSH_TITLE, location);
            String description = context.getResources().getString(R.string.DRIVE_PUSH_DESCRIPTION);
            notificationBuilder.setContentTitle(title).setContentText(description).setSmallIcon(R.drawable.ic_sys_notice_white).setContentIntent(contentIntent).setAutoCancel(true);
            if (notificationManager != null) {
                // Notification id 1 replaces any earlier one with that id, including the one
                // posted by LocalPushWorker. The log event is sent only when the manager is
                // available.
                notificationManager.notify(1, notificationBuilder.build());
                LogHelper.logTopEventParams(context, "drlog_push", "push", "view");
            }
        }
    }
}
