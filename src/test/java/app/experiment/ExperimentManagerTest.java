package app.experiment;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment;

/** After the app's start the A/B tests have a kept user id, and an experiment not yet assigned gives its control bucket. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {

    @Test
    public void theUserIdIsKeptAndAnUnassignedExperimentGivesTheControl() {
        Application app = RuntimeEnvironment.getApplication();
        String id = ExperimentManager.instance.getUserId(app);
        assertEquals(32, id.length());
        assertEquals(id, ExperimentManager.instance.getUserId(app));
        assertEquals(DriveModeExperiment.DriveModeBucket.bucket_small,
                ExperimentManager.instance.resolveExperiment(DriveModeExperiment.instance));
    }
}
