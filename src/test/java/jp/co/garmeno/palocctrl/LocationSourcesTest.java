package jp.co.garmeno.palocctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

/** What map matching starts: the location source, the motion sensors and the matching control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSourcesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void locationSourceListensToGpsWhileMatchingRuns() {
        // The LocationManager branch (the other one needs Google Play services' fused provider).
        ShadowBuild.setManufacturer("SHARP");
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        PAMapMatching matching = new PAMapMatching(app);

        assertTrue(matching.start());
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        matching.stop();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        matching.term();
    }

    @Test
    public void motionSensorsAreRegisteredWhenMatchingStarts() {
        ShadowBuild.setManufacturer("SHARP");
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PAMapMatching matching = new PAMapMatching(app);

        matching.start();

        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        matching.term();
    }

    @Test
    public void matchingUpdateReportsNoPositionWithoutMapData() {
        List<MATCHING_INFO> updates = new ArrayList<>();
        PAMapMatching matching = new PAMapMatching(app);
        matching.start(updates::add);

        matching.notifyMapMatchingUpdate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, updates.size());
        assertEquals(999999, updates.get(0).latitude, 0);
        matching.term();
    }
}
