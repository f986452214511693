package jp.co.weltalin.android.apps.navi.campaign.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;
import jp.co.weltalin.android.apps.navi.R;

/** The campaign push announces the campaign of the app settings and opens its page. */
@RunWith(RobolectricTestRunner.class)
public class Drv1803CampaignPushServiceTest {

    @Test
    public void postsTheCampaignOfTheAppSettings() {
        AppSettings.Companion.setCachedSettings(new Gson().fromJson(
                "{\"mycar_info\":{\"campaignInfo\":{\"campaignUrl\":\"https://campaign.example/drv\"}}}", AppSettingsData.class));
        Drv1803CampaignPushService service = Robolectric.buildService(Drv1803CampaignPushService.class).create().get();

        service.onHandleIntent(new Intent(service, Drv1803CampaignPushService.class));

        Notification posted = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(service.getString(R.string.campaign_push_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("https://campaign.example/drv", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
    }
}
