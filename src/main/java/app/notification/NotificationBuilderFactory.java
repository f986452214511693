/*
 * Creates NotificationCompat builders and passes the channel id only on Android O and later, where
 * channels exist.
 */
package app.notification;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

/**
 * 通知ビルダーを生成するファクトリークラス。OSバージョンによって適切な生成処理に振り分ける。
 */
public class NotificationBuilderFactory {
    private Context context;

    public NotificationBuilderFactory(Context context) {
        this.context = context;
    }

    public NotificationCompat.Builder createBuilder(NaviNotificationChannel channel) {
        // Below O the channel argument is ignored and the channel-less constructor is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(context);
        } else {
            String channelId = channel.getChannelId();
            return new NotificationCompat.Builder(context, channelId);
        }
    }
}
