/*
 * Runs as a WorkManager job that posts a local notification from its input data: id, title, desc
 * and notice. It skips posting while the drive mode is NAVI. Because it reports success even on
 * failure, WorkManager never retries it.
 */
package jp.co.weltalin.android.apps.navi.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.notification.NotificationBuilderFactory;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.DriveMode;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class LocalPushWorker extends Worker {
    public LocalPushWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            if (new NaviController(getApplicationContext()).getDriveMode() == DriveMode.NAVI) {
                // Result.success() is returned on every path, including this skip and caught exceptions.
                return ListenableWorker.Result.success();
            }
            Data data = getInputData();
            String id = data.getString("id");
            String title = data.getString("title");
            String description = data.getString("desc");
            showLocalNotification(getApplicationContext(), id, title, description, data.getString("notice"));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return ListenableWorker.Result.success();
    }

    /**
     * Tapping opens MainActivity with send=notification, the notice id, and both scenario and
     * local_push set to "localpu_" plus the push id. For example, push id "7" gives "localpu_7",
     * and a null id gives "localpu_null".
     */
    private void showLocalNotification(Context context, String pushId, String title, String description, String noticeId) {
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.putExtra("send", "notification");
        activityIntent.putExtra("id", noticeId);
        activityIntent.putExtra("scenario", "localpu_" + pushId);
        activityIntent.putExtra("local_push", "localpu_" + pushId);
        // Request code 10012 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
        // notification's extras replace those of an older one.
        PendingIntent pi = PendingIntent.getActivity(context, 10012, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.navi_service_notice_large_icon);
        NotificationCompat.Builder builder = new NotificationBuilderFactory(context).createBuilder(NaviNotificationChannel.GENERAL);
        builder.setContentIntent(pi);
        builder.setContentTitle(title);
        builder.setContentText(description);
        builder.setSmallIcon(R.drawable.ic_sys_notice_white);
        builder.setLargeIcon(image);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        // This priority applies before Android 8. From then on, the GENERAL channel's importance
        // decides instead.
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Notification notification = builder.build();
        if (notificationManager != null) {
            // Uses id 1, like DriveResultReceiver, so a new notification replaces whichever of the
            // two was shown last.
            notificationManager.notify(1, notification);
        }
    }
}
