package jp.co.weltalin.android.apps.navi.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.domain.DomainRegistry;
import jp.co.weltalin.android.apps.navi.preference.helper.NaviDriveConfigPreferenceHelper;
import storage.ApplicationConfig;

/** The notification jobs, each started as the app starts it, post what they are given. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private static Notification posted(int id) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void driveResultReceiverNamesThePlaceOfTheDrive() {
        Application app = RuntimeEnvironment.getApplication();
        new DriveResultReceiver().onReceive(app, new Intent(app, DriveResultReceiver.class).putExtra("location", "Kyoto"));
        String title = posted(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertTrue(title, title.contains("Kyoto"));
    }

    @Test
    public void localPushWorkerPostsTheScheduledNotice() {
        Application app = RuntimeEnvironment.getApplication();
        Data data = new Data.Builder().putString("id", "p1").putString("title", "Hello").putString("desc", "d").build();
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new LocalPushWorker(app, params).doWork());
        assertEquals("Hello", posted(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void updateServiceTurnsTheTrafficLayerBackOnWhenNeitherItNorTheSpeedometerIsShown() {
        ApplicationConfig config = DomainRegistry.getInstance().getServiceLocator().getCacheService();
        config.showTraffic().set(false);
        new NaviDriveConfigPreferenceHelper(RuntimeEnvironment.getApplication()).setEnableSkewer(false);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), UpdateService.class));
        assertTrue(config.showTraffic().get());
    }

    @Test
    public void promotionServiceRejectShowsThePromotion() {
        DomainRegistry.getInstance().getPromotionService().onReject();
        assertNotNull(posted(6));
    }
}
