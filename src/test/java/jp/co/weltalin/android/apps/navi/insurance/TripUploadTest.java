package jp.co.weltalin.android.apps.navi.insurance;

import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.await;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.beacon4.DriveInsuranceManager;
import app.beacon4.stub.InsuranceServerStub;

/** The upload of a contracted drive's trip when the insurance server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class TripUploadTest {

    @Test
    public void aTripWhoseUploadFailsOnTheNetworkLeavesTheUploadFree() throws Exception {
        InsuranceServerStub server = new InsuranceServerStub().start();
        new GoodDriveConnectTest().driveWithTheContractBeacon(server);
        // the phone has no connection as the car comes to rest: the trip's upload fails and the error shows
        server.stop();
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return DriveInsuranceManager.INSTANCE.getDriveRecord() != null && ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // the upload goes on past the failed trip instead of waiting for an answer that never comes
        await(() -> Thread.getAllStackTraces().values().stream().map(stack -> List.of(stack).toString())
                .noneMatch(stack -> stack.contains("DriveInsuranceManager$startDrivingIdUpload") && stack.contains("CountDownLatch.await")));
    }
}
