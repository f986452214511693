package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LoopbackLogServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrokerJobTest {

    @Test
    public void jobPostsTheLaunchBeacon() throws Exception {
        try (LoopbackLogServer server = new LoopbackLogServer()) {
            BrokerJob job = Robolectric.buildService(BrokerJob.class).create().get();
            Settings.Secure.putString(job.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1d7e6b5a40");
            JobParams params = new JobParams(server.baseUrl() + "/beacon", "jp.co.weltalin.android.apps.navi", "debug", 1765850000000L);

            job.onHandleWork(params.toIntent(job));

            LoopbackLogServer.Request request = server.takeRequest(5);
            assertNotNull(request);
            assertEquals("POST", request.method);
            assertEquals("/beacon", request.path);
            JSONObject record = new JSONObject(request.body).getJSONArray("r").getJSONObject(0);
            assertEquals("mau", record.getString("d"));
            assertTrue(request.body, request.body.contains("jp.co.weltalin.android.apps.navi"));
        }
    }
}
