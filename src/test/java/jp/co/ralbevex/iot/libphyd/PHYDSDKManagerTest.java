package jp.co.ralbevex.iot.libphyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PHYDSDKManagerTest {

    /** Records what the SDK reports, in order. */
    static class Recorder implements PHYDSDKManager.BeaconDetector {
        final List<String> events = new ArrayList<>();
        UUID drive;
        int score = -1;

        public void onDrivingScore(int rank, int score, UUID uuid, long duration) { this.score = score; events.add("score"); }
        public void onDriveLogCreated() { events.add("logCreated"); }
        public void onTimeout() { events.add("timeout"); }
        public void onDriveStarted() { events.add("second"); }
        public void onDriveDetected() { events.add("first"); }
        public void onStats(PHYDSDKManager.LibErrorCode e, UUID uuid, String stats) { events.add("stats " + e); }
        public void onPostProcessFinished(PHYDSDKManager.LibErrorCode e, UUID uuid) { events.add("postProcessed " + e); }
        public void onMeasurementCanceled(PHYDSDKManager.LibErrorCode e, UUID uuid) { events.add("canceled " + e); }
        public void onMeasurementStarted(PHYDSDKManager.LibErrorCode e, UUID uuid) { drive = uuid; events.add("started " + e); }
        public void onProcessRemainDataFinished(PHYDSDKManager.LibErrorCode e) { events.add("remainDone " + e); }
        public void onBehaviorError(PHYDSDKManager.LibErrorCode e, UUID uuid) { events.add("error " + e); }
        public void onMeasurementStopped(PHYDSDKManager.LibErrorCode e, UUID uuid) { events.add("stopped " + e); }
    }

    private PHYDSDKManager initialized(Recorder recorder) {
        crypto.FakeAndroidKeyStore.install();
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getFilesDir();
        // a device with 4 MB free on both folders
        ShadowStatFs.registerStats(dir + "/TmpInsuranceDir", 1000, 1000, 1000);
        ShadowStatFs.registerStats(dir + "/SharedInsuranceDir", 1000, 1000, 1000);
        PHYDSDKManager sdk = new PHYDSDKManager();
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.initialize(300, dir + "/TmpInsuranceDir",
                dir + "/SharedInsuranceDir", PHYDSDKManager.EnvironmentCode.PROD, context));
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.setCallback(recorder));
        return sdk;
    }

    @Test
    public void measuresADriveAndScoresItAfterThePostProcess() {
        Recorder recorder = new Recorder();
        PHYDSDKManager sdk = initialized(recorder);
        boolean[] remain = new boolean[1];
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.checkRemainData(remain));

        String device = "{\"os\":\"Android\",\"osVersion\":\"15\",\"model\":\"robolectric\",\"appVersion\":\"1.0\"}";
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.startMeasurement(
                PHYDSDKManager.ContractMode.YAHOO_UNCONTRACT, "{}", device, false, new byte[0], new byte[0]));
        ShadowLooper.idleMainLooper();
        assertEquals("started NO_ERROR", recorder.events.get(0));
        assertNotNull(recorder.drive);

        // stop: the core drains the native results on the main looper, writes them on its backup
        // thread and reports the stop back on the main looper
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.stopMeasurement());
        awaitEvent(recorder, "stopped NO_ERROR");

        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.startPostProcess(recorder.drive));
        awaitEvent(recorder, "postProcessed NO_ERROR");
        assertEquals(100, recorder.score);
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.terminate());
    }

    @Test
    public void harshAccelerationsLowerTheScore() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        Recorder recorder = new Recorder();
        PHYDSDKManager sdk = initialized(recorder);
        sdk.checkRemainData(new boolean[1]);
        String device = "{\"os\":\"Android\",\"osVersion\":\"15\",\"model\":\"robolectric\",\"appVersion\":\"1.0\"}";
        sdk.startMeasurement(PHYDSDKManager.ContractMode.YAHOO_UNCONTRACT, "{}", device, false, new byte[0], new byte[0]);
        ShadowLooper.idleMainLooper();

        // gravity, two jolts of 15 m/s2 with gravity between them: two harsh accelerations
        float[] magnitudes = {9.8f, 15f, 9.8f, 15f, 9.8f};
        for (int i = 0; i < magnitudes.length; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {0f, 0f, magnitudes[i]}).setTimestamp(i * 20_000_000L).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        // the processor hands its batches to the core at its ticks, on its own threads, and keeps the rows
        // that the core gives back: the clock runs on while the threads catch up
        long end = System.currentTimeMillis() + 30_000;
        while (!sensorRowsKept(app) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            sleep(20);
        }

        sdk.stopMeasurement();
        awaitEvent(recorder, "stopped NO_ERROR");
        sdk.startPostProcess(recorder.drive);
        awaitEvent(recorder, "postProcessed NO_ERROR");
        assertEquals(90, recorder.score);
        sdk.terminate();
    }

    @Test
    public void refusesToMeasureBeforeTheLeftoverDrivesAreChecked() {
        PHYDSDKManager sdk = initialized(new Recorder());
        assertEquals(PHYDSDKManager.LibErrorCode.API_SEQUENCE_ERROR, sdk.startMeasurement(
                PHYDSDKManager.ContractMode.YAHOO_CONTRACT, "{}", "{}", false, new byte[0], new byte[0]));
        assertEquals(PHYDSDKManager.LibErrorCode.NO_ERROR, sdk.terminate());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean sensorRowsKept(Context context) {
        try (Stream<Path> files = Files.walk(context.getFilesDir().toPath())) {
            return files.anyMatch(f -> f.getFileName().toString().startsWith("series_sensor.bin"));
        } catch (IOException | UncheckedIOException e) {
            return false; // a file the SDK removed while it was listed
        }
    }

    private static void awaitEvent(Recorder recorder, String event) {
        long end = System.currentTimeMillis() + 30_000;
        while (!recorder.events.contains(event) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        assertTrue(recorder.events + " lacks " + event, recorder.events.contains(event));
    }
}
