/*
 * Posts the general parking notification as id 6 with a toast at the top and a log event. No limit
 * or counter applies, so each isAvailable call shows it again, and init cancels notification id 6.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.plugin.AdModule;
import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

/**
 * 駐車場関連の通知を生成するクラス。
 */
public class PromoNotifier implements AdModule {
    @Override
    public void init(Context context) {
        NotificationManager mgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only id 6; ParkingPromoNotifier's id 5 is left alone.
        mgr.cancel(6);
    }

    @Override
    public boolean isAvailable(Context context) {
        // 通知の発動先となるActivityを設定する
        Intent notificationIntent =
                new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        // The deep link's id=6 matches the notification id, and request code 10013 differs from
        // ParkingPromoNotifier's 10004.
        notificationIntent.setData(Uri.parse("yjcarnavi://parkingplace?from=notification&id=6"));
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10013, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // 通知アイコン
        Bitmap largeIcon = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.promotion_icon);

        // The builder uses the GENERAL channel on O and later; below O no channel is used.
        NotificationCompat.Builder builder = new NotificationBuilderFactory(context)
                .createBuilder(NaviNotificationChannel.GENERAL);
        builder.setContentIntent(contentIntent);
        // Only the text is set; the notification has no title.
        builder.setContentText(context.getString(R.string.prompo_notification_text));
        builder.setSmallIcon(R.drawable.promotion_smallicon);
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(0);
        Notification notification = builder.build();
        NotificationManager mgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // When the NotificationManager is null, nothing is shown or logged and false is returned.
        if (mgr != null) {
            // Reusing id 6 replaces a notification that is still showing rather than adding a
            // second one.
            mgr.notify(6, notification);

            // 通知と合わせてトーストを表示する
            Toast toast = Toast.makeText(context, R.string.prompo_notification_toast,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.toast_offset));
            toast.show();

            // ローカルプッシュのログ記録を行う
            LogHelper.logTopEventParams(context, "localpu",
                    "id", "pkauto",
                    "action", "send");
            return true;
        }
        return false;
    }
}
