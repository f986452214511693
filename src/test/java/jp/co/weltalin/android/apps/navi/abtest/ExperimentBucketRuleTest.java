package jp.co.weltalin.android.apps.navi.abtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The A/B tests' assignment rule: MFN's bucket name picks the bucket, anything else the control. */
public class ExperimentBucketRuleTest {

    @Test
    public void assignedBucketNameSelectsTheBucketAndOthersFallBackToTheControl() {
        DriveModeExperiment driveMode = DriveModeExperiment.instance;
        assertEquals("mfn_6655", driveMode.getId());
        assertEquals(DriveModeExperiment.DriveModeBucket.bucket_big, driveMode.getBucket("bucket_big"));
        assertEquals(DriveModeExperiment.DriveModeBucket.bucket_small, driveMode.getBucket(null));
        assertEquals(DriveModeExperiment.DriveModeBucket.bucket_small, driveMode.getBucket("BUCKET_BIG"));

        MyGarageUnregisteredScreenExperiment garage = MyGarageUnregisteredScreenExperiment.instance;
        assertEquals(MyGarageUnregisteredScreenExperiment.MyGarageBucket.screen_B, garage.getBucket("screen_B"));
        assertEquals(MyGarageUnregisteredScreenExperiment.MyGarageBucket.screen_A, garage.getBucket("screen_c"));
    }
}
