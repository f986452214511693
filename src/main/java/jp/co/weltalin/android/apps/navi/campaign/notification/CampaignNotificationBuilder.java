package jp.co.weltalin.android.apps.navi.campaign.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.notification.NotificationBuilderFactory;
import app.settings2.AppSettingsData;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.CampaignInfo;
import jp.co.weltalin.android.apps.navi.notification.NaviNotificationChannel;

/**
 * Builds the campaign push of Drv1803CampaignPushService: a notification that opens the campaign's
 * page. It is valid only when the campaign names its page.
 */
public class CampaignNotificationBuilder {

    private final Context context;
    private final CampaignInfo campaignInfo;
    private Notification notification;

    public CampaignNotificationBuilder(Context context, CampaignInfo campaignInfo) {
        this.context = context;
        this.campaignInfo = campaignInfo;
    }

    public void prepare() {
        AppSettingsData.MyCarInfo.CampaignInfo campaign = campaignInfo.getCampaign();
        if (campaign == null || TextUtils.isEmpty(campaign.getCampaignUrl())) {
            return;
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getCampaignUrl()));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        notification = new NotificationBuilderFactory(context).createBuilder(NaviNotificationChannel.GENERAL)
                .setContentTitle(context.getString(R.string.campaign_push_title))
                .setSmallIcon(R.drawable.ic_sys_notice_white)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }

    public boolean isValid() {
        return notification != null;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The time of the push log. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(date);
    }
}
