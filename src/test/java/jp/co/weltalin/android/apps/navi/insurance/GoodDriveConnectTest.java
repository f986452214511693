package jp.co.weltalin.android.apps.navi.insurance;

import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.await;
import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.startGuidanceAsLinkedUser;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.beacon4.stub.InsuranceServerStub;
import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;

/** A contracted user taps the drive measurement notification. */
@RunWith(RobolectricTestRunner.class)
public class GoodDriveConnectTest {

    @Test
    public void theDriveNotificationsTapOpensGoodDriveConnect() throws Exception {
        InsuranceServerStub server = new InsuranceServerStub().start();
        server.addContract("mdid-taro", "p1", 1, "0001000a");
        startGuidanceAsLinkedUser(server);
        await(() -> NaviController.instance.parseRouteJson() != null);

        // the notification that a contracted drive's start and stop post (ContractController.showNotification)
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("send", "start_drive_connect");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.headline, R.id.state_bluetooth_text, R.id.state_beacon_text, R.id.tips_header, R.id.tips_bluetooth_text, R.id.gdc_footer}) {
            Taps.assertOnScreen(main.findViewById(id));
        }
        server.stop();
    }
}
