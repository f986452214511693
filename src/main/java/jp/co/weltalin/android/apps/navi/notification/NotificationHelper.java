/*
 * Builds and posts push-message notifications on the GENERAL channel and logs a remind event. Each
 * notification opens MainActivity with extras marking the launch as coming from a notification.
 * The two show methods build the same notification. They differ in the extra that names the target
 * (an id or a scheme URL), in their PendingIntent request code, and in the scheme method's prefix
 * check. Both post under notification id 1, so a new one replaces whichever was shown before.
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

import app.notification.NotificationBuilderFactory;
import app.navi.history.SettingsBase;
import app.navi.history.NaviController;
import beacon2.LogHelper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public class NotificationHelper {
    /**
     * Posts a GENERAL-channel notification that opens MainActivity with id, scenario and
     * remind flag as extras.
     */
    static void showNotificationById(Context context, String title, String text, String id, String scenario, String remindPush) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("send", "notification");
        intent.putExtra("id", id);
        intent.putExtra("scenario", scenario);
        // Both show methods set the same fixed "remote_push" value. Only remind_push varies with
        // the caller.
        intent.putExtra("remote_push", "remopu");
        intent.putExtra("remind_push", remindPush);
        // Request code 10001 keeps this PendingIntent apart from the scheme variant's 10002. With
        // FLAG_UPDATE_CURRENT, a later id notification rewrites the extras of the earlier pending
        // intent instead of creating a second one.
        PendingIntent activity = PendingIntent.getActivity(context, 10001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder = new NotificationBuilderFactory(context).createBuilder(NaviNotificationChannel.GENERAL);
        builder.setContentIntent(activity);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // "notification" is the NOTIFICATION_SERVICE name. If no manager is returned, the
        // notification is built but never posted.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Notification notification = builder.build();
        if (notificationManager != null) {
            // Id 1 is shared with showNotificationByScheme, so the newest notification of either
            // kind replaces the shown one.
            notificationManager.notify(1, notification);
        }
    }

    static void showNotificationByScheme(Context context, String title, String text, String scheme, String scenario, String remindPush) {
        if (scheme != null) {
            if (scheme.startsWith("yjcarnavi://") || scheme.startsWith("http://") || scheme.startsWith("https://")) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("send", "notification");
                intent.putExtra("scheme", scheme);
                intent.putExtra("scenario", scenario);
                intent.putExtra("remote_push", "remopu");
                intent.putExtra("remind_push", remindPush);
                // The separate request code 10002 stops scheme notifications from overwriting the
                // extras of id notifications.
                PendingIntent activity = PendingIntent.getActivity(context, 10002, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                NotificationCompat.Builder builder = new NotificationBuilderFactory(context).createBuilder(NaviNotificationChannel.GENERAL);
                builder.setContentIntent(activity);
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setLargeIcon(largeIcon);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                Notification notification = builder.build();
                if (notificationManager != null) {
                    notificationManager.notify(1, notification);
                }
            }
        }
    }

    /**
     * Logs a "remindpu"/"set" event carrying the value of getZoomLevel(), but only when that value
     * is above zero. A value of 0 or below logs nothing.
     */
    public static void reportRemindCount(Context context) {
        SettingsBase settingsVar = new NaviController(context);
        if (settingsVar.getZoomLevel() > 0) {
            LogHelper.logTopEventParams(context, "remindpu", "set", String.valueOf(settingsVar.getZoomLevel()));
        }
    }
}
