package jp.co.weltalin.android.apps.navi.insurance;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.beacon4.DriveInsuranceManager;
import app.beacon4.GuidanceStatus;
import jp.co.weltalin.android.apps.navi.MainActivity;

/** The drive insurance jobs: the boot receiver and the SDK's manager that MainActivity attaches. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceJobsTest {

    @Test
    public void bootReceiverWaitsForTheAppSettingsThenTakesTheirStopFlag() {
        Application app = RuntimeEnvironment.getApplication();
        GuidanceStatus.ChangeNotifier notifier = GuidanceStatus.ChangeNotifier.INSTANCE.getInstance();
        new InsuranceBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, notifier.countObservers());

        // the app settings' reply (none here) ends the wait
        new InsuranceBootReceiver.AppSettingsCallback().onCallbackAjax(null, null, null);
        assertEquals(0, notifier.countObservers());
        assertEquals(GuidanceStatus.INSTANCE.isContractantEnabled(), DriveInsuranceManager.INSTANCE.getStopRequested());
    }

    @Test
    public void anUncontractedDriverIsMeasuredWithoutAContract() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        DriveInsuranceManager manager = DriveInsuranceManager.INSTANCE;
        manager.initSdk();

        manager.requestContractMode(CONTRACT_MODE.UN_CONTRACT);
        ShadowLooper.idleMainLooper();

        assertEquals(CONTRACT_MODE.UN_CONTRACT, manager.getContractMode());
    }
}
