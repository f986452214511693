package jp.co.weltalin.android.mfn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import jp.co.weltalin.android.apps.navi.abtest.DriveModeExperiment;

/** MFN, the A/B test SDK: a cached assignment is used without asking the server until it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class MfnCacheTest {

    @Test
    public void cachedAssignmentPicksTheBucketAndAnEndedOneIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000L;
        CacheStorage.put(app, ExperimentResult.fromJson(new JSONObject()
                .put("experiment_id", "mfn_6655").put("bucket_id", "bucket_big")
                .put("status", "200").put("retry_duration", 3600)), "user1", Env.Production);
        CacheStorage.put(app, ExperimentResult.fromJson(new JSONObject()
                .put("experiment_id", "mfn_31730").put("bucket_id", "screen_B")
                .put("status", "200").put("retry_duration", 3600).put("end_time", now - 10)), "user1", Env.Production);

        MFN.setUserId("user1");
        MFN.subscribe(app, Collections.singletonList("mfn_6655"), null); // cached: nothing to request

        ExperimentResult result = MFN.experiment(app, "mfn_6655").get();
        assertEquals(DriveModeExperiment.DriveModeBucket.bucket_big,
                DriveModeExperiment.instance.getBucket(result.getBucketId()));
        assertNull(CacheStorage.get(app, "mfn_31730", Env.Production)); // its end_time has passed
        assertEquals("mfn_6655=bucket_big", MFN.getMtestId(app, Arrays.asList("mfn_31730", "mfn_6655")));
    }
}
