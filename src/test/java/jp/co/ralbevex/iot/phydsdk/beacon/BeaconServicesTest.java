package jp.co.ralbevex.iot.phydsdk.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconServicesTest {

    @Test
    public void scanServiceReportsNoBeaconWhenItEndsWithoutOne() {
        Application app = RuntimeEnvironment.getApplication();
        BeaconSDKManagerTest.Recorder recorder = new BeaconSDKManagerTest.Recorder();
        BeaconScanService.start(app, recorder);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconScanService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(BeaconScanService.class, started).create().startCommand(0, 1).destroy();
        assertEquals(Collections.singletonList("connected none"), recorder.events);
    }

    @Test
    public void dfuServiceNotificationOpensNotificationActivity() {
        DfuService service = Robolectric.buildService(DfuService.class).create().get();
        assertEquals(NotificationActivity.class, service.getNotificationTarget());
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
