package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.pushpf.util.PushException;

/**
 * Stand-in for the push framework's (Push-PF) notifier, which the sources do not hold. It
 * builds a notification on a channel named after the push type, opening the activity intent when
 * tapped, and posts it through NotificationManager.
 */
public class PushNotifier {

    private final Context context;

    private Intent activityIntent;

    private Intent serviceIntent;

    public PushNotifier(Context context) {
        this.context = context;
    }

    public void setActivityIntent(Intent activityIntent) {
        this.activityIntent = activityIntent;
    }

    public void setServiceIntent(Intent serviceIntent) {
        this.serviceIntent = serviceIntent;
    }

    public Notification.Builder createBuilder(String pushType) {
        String channelId = (pushType == null || pushType.isEmpty()) ? "push" : pushType;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = new Notification.Builder(context, channelId);
        if (activityIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    public void show(int notificationId, int requestCode, Notification.Builder builder) throws PushException {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            throw new PushException("no notification service");
        }
        if (serviceIntent != null && serviceIntent.getComponent() != null) {
            builder.setDeleteIntent(PendingIntent.getService(context, requestCode, serviceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notificationId, builder.build());
    }
}
