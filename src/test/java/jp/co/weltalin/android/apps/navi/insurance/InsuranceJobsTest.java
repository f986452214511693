package jp.co.weltalin.android.apps.navi.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import app.beacon4.DriveInsuranceManager;
import app.beacon4.GuidanceStatus;
import app.beacon4.InsuranceServerManager;
import app.beacon4.stub.InsuranceServerStub;
import app.navi.history.NaviController;
import app.storage.SecureStorage;
import app.token.AccessToken;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.OnNaviService;

/** The drive insurance jobs: the boot receiver, and the drive SDK that the app's start initializes and guidance starts. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceJobsTest {

    @Test
    public void bootReceiverWaitsForTheAppSettingsThenTakesTheirStopFlag() {
        Application app = RuntimeEnvironment.getApplication();
        GuidanceStatus.ChangeNotifier notifier = GuidanceStatus.ChangeNotifier.INSTANCE.getInstance();
        new InsuranceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, notifier.countObservers());

        // the app settings' reply (none: appsettings.url is a closed loopback port) ends the wait
        await(() -> notifier.countObservers() == 0);
        assertEquals(GuidanceStatus.INSTANCE.isContractantEnabled(), DriveInsuranceManager.INSTANCE.getStopRequested());
    }

    @Test
    public void aGuidedDriveIsMeasuredAndItsStopGivesAScore() {
        crypto.FakeAndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // a device with 4 MB free where the SDK keeps its drives; drive records turned on
        ShadowStatFs.registerStats(app.getFilesDir() + "/TmpInsuranceDir", 1000, 1000, 1000);
        ShadowStatFs.registerStats(app.getFilesDir() + "/SharedInsuranceDir", 1000, 1000, 1000);
        DriveInsuranceManager manager = DriveInsuranceManager.INSTANCE;
        manager.getApplicationConfig().enableDriveRecord().set(true);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        ServiceController<OnNaviService> navi = Robolectric.buildService(OnNaviService.class).create();
        navi.withIntent(new Intent(app, OnNaviService.class).putExtra("send", "start_navi")).startCommand(0, 1);
        await(manager::isConnected);
        assertEquals(CONTRACT_MODE.UN_CONTRACT, manager.getContractMode());

        navi.withIntent(new Intent(app, OnNaviService.class).putExtra("send", "stop_navi")).startCommand(0, 2);
        await(() -> manager.getDriveRecord() != null);
        assertEquals(100, (int) manager.getApplicationConfig().driveInsuranceScore().get());
    }

    /** A signed-in user linked as mdid-taro starts guidance, with the insurance server at the stand-in. */
    static void startGuidanceAsLinkedUser(InsuranceServerStub server) {
        Application app = RuntimeEnvironment.getApplication();
        InsuranceServerManager.INSTANCE.setBaseUrl(server.baseUrl());
        SecureStorage.getInstance().saveAccessToken(app, "taro", new AccessToken("token-taro", System.currentTimeMillis() / 1000 + 3600, "rt"));
        SecureStorage.getInstance().addLoginYid(app, "taro");
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        NaviController.instance.setSonpoToken("mdid-taro");
        Robolectric.buildService(OnNaviService.class).create()
                .withIntent(new Intent(app, OnNaviService.class).putExtra("send", "start_navi")).startCommand(0, 1);
    }

    /** Runs the main looper until the SDK's threads have brought the condition about. */
    static void await(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
