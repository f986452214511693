/*
 * Shows a one-time parking promotion as notification id 5 with a toast at the top, gated by a
 * stored counter compared with the limit given at construction. isAvailable both checks the gate
 * and posts the notification, then raises the counter to the limit so later calls return false.
 * init removes any notification with id 5 that is still showing.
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

import app.domain.DomainRegistry;
import app.plugin.AdModule;
import storage.PromoCounterStore;
import beacon2.LogHelper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

/**
 * 駐車場プロモーション通知の実施を担当するクラス。
 */
public class ParkingPromoNotifier implements AdModule {
    /**
     * Upper bound for the stored promotion count; with 0, no promotion is posted while the count
     * is 0 or more.
     */
    private int promoLimit = 0;
    public ParkingPromoNotifier(int promoLimit) {
        this.promoLimit = promoLimit;
    }

    @Override
    public void init(Context context) {
        NotificationManager mgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(5);
    }

    @Override
    public boolean isAvailable(Context context) {
        PromoCounterStore store =
                DomainRegistry.getInstance().getServiceLocator().getUserService();
        // Example: with limit 3, a stored count of 1 passes this check; after posting, the count
        // is set to 3, and the next call stops here because 3 >= 3.
        if (store.promoCount().get().intValue() >= promoLimit) {
            return false;
        }
        // 通知の発動先となるActivityを設定する
        Intent notificationIntent =
                new Intent(context, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        // The deep link carries id=5, matching the notification id, and request code 10004 keeps
        // this PendingIntent apart from PromoNotifier's.
        notificationIntent.setData(Uri.parse("yjcarnavi://parkingplace?from=notification&id=5"));
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10004, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // 通知アイコン
        Bitmap largeIcon = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.promotion_icon);

        NotificationCompat.Builder builder = new NotificationBuilderFactory(context)
                .createBuilder(NaviNotificationChannel.GENERAL);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(context.getString(R.string.parking_promotion));
        builder.setContentText(context.getString(R.string.free_parking_is_readyyet));
        builder.setSmallIcon(R.drawable.promotion_smallicon);
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(0);
        Notification notification = builder.build();
        NotificationManager mgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            // Reusing id 5 replaces an earlier promotion notification instead of stacking a new
            // one, and init cancels by the same id.
            mgr.notify(5, notification);

            // 通知と合わせてトーストを表示する
            Toast toast = Toast.makeText(context, R.string.parking_promotion_toast,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.toast_offset));
            toast.show();

            // 通知済みの値として上限値を記録する
            store.promoCount().set(promoLimit);
            // ローカルプッシュのログ記録を行う
            LogHelper.logTopEventParams(context, "localpu",
                    "id", "pkpromo",
                    "action", "send");
            // The stored count now equals the limit rather than being incremented, so further
            // promotions stay blocked until it drops below the limit.
            return true;
        }
        // Nothing is recorded when the system service is unavailable, so a later call may try
        // again.
        return false;
    }
}
