package jp.co.weltalin.android.apps.navi.insurance;

import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.await;
import static jp.co.weltalin.android.apps.navi.insurance.InsuranceJobsTest.startGuidanceAsLinkedUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.beacon4.DriveInsuranceManager;
import app.beacon4.stub.InsuranceServerStub;
import jp.co.weltalin.android.apps.navi.R;

/** A linked user whom the insurance server lists with no contract starts guidance. */
@RunWith(RobolectricTestRunner.class)
public class LinkedUserWithoutContractTest {

    @Test
    public void aLinkedUserWithNoContractGetsTheErrorAndTheDriveGoesOn() throws Exception {
        InsuranceServerStub server = new InsuranceServerStub().start();
        startGuidanceAsLinkedUser(server); // the server lists no contract of mdid-taro
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.insurance_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(CONTRACT_MODE.UN_CONTRACT, DriveInsuranceManager.INSTANCE.getContractMode());
        server.stop();
    }
}
