/*
 * Registers the app's four notification channels with the system on Android O and later;
 * createAllChannels is the entry point and calls createChannel once for each channel.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

/**
 * 通知チャンネルを登録するクラス。NaviNotificationChannelの各チャンネルを登録する。
 */
public class NotificationChannelRegistrar {
    private Context context;

    public NotificationChannelRegistrar(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(NaviNotificationChannel channelInfo) {
        // Every channel is created at low importance, with its name obtained through the context.
        NotificationChannel channel = new NotificationChannel(
                channelInfo.getChannelId(),
                channelInfo.getChannelName(context),
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists does not change its importance, so
        // createAllChannels may be called again on later starts.
        manager.createNotificationChannel(channel);
    }

    public void createAllChannels() {
        // NotificationChannel does not exist before O, so the method does nothing there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        createChannel(NaviNotificationChannel.GENERAL);
        createChannel(NaviNotificationChannel.NAVI);
        createChannel(NaviNotificationChannel.DEVICE);
        createChannel(NaviNotificationChannel.DRIVE_MEASURE);
    }
}
