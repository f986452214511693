/*
 * Background intent service that builds a campaign notification from the shared CampaignInfo
 * instance and posts it for each intent it handles. onHandleIntent passes the application context
 * and CampaignInfo to showCampaignNotification. That method prepares the builder and stops quietly
 * if the builder reports invalid. Otherwise it sends a push log and then posts the notification.
 */
package jp.co.weltalin.android.apps.navi.campaign.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import jp.co.weltalin.android.apps.navi.ad.request.AdRequestFactory;
import jp.co.weltalin.android.apps.navi.domain.CampaignInfo;

/**
 * Campaign Driving Push
 */
public class Drv1803CampaignPushService extends IntentService {

    public Drv1803CampaignPushService() {
        super("CampaignPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        showCampaignNotification(getApplicationContext(), CampaignInfo.getInstance());
    }

    void showCampaignNotification(Context context, CampaignInfo campaignInfo) {
        CampaignNotificationBuilder builder = new CampaignNotificationBuilder(context, campaignInfo);
        // prepare runs before isValid and getNotification read the builder's result.
        builder.prepare();

        if (builder.isValid() == false) {
            // 不正
            return;
        }
        Notification notification = builder.getNotification();
        NotificationManager notificationManageer = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManageer != null) {
            // The log goes out only when a notification manager was obtained, just before posting.
            sendPushLog();
            // The fixed id 1 means a later post replaces an earlier campaign notification that is
            // still shown.
            notificationManageer.notify(1, notification);
        }
    }

    void sendPushLog() {
        // The current time, formatted by the builder's formatDate, is sent as the log's last
        // argument.
        AdRequestFactory.sendLog(getApplicationContext(), "", "", CampaignNotificationBuilder.formatDate(new Date()));
    }
}
