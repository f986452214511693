package jp.co.weltalin.android.apps.navi.abtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.experiment.ExperimentManager;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.mfn.ExperimentResult;
import jp.co.weltalin.android.mfn.MFN;
import jp.co.weltalin.android.mfn.stub.ExperimentServerStub;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start asks the experiment server for its A/B buckets (setting mfn.url). */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsAtStartTest {

    @Test
    public void theStartGetsTheBucketsThatTheServerAssignsToTheUser() throws Exception {
        try (ExperimentServerStub server = new ExperimentServerStub()) {
            server.experiment(DriveModeExperiment.instance.getId(), "bucket_big", "bucket_small");
            System.setProperty("mfn.url", server.url());
            try {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
                String userId = ExperimentManager.instance.getUserId(activity);
                String assigned = server.bucketOf(userId, DriveModeExperiment.instance.getId());
                ExperimentResult result = null;
                for (int i = 0; i < 600 && result == null; i++) {
                    Thread.sleep(50);
                    result = MFN.experiment(activity, DriveModeExperiment.instance.getId()).get();
                }

                assertEquals(userId, server.userIds().get(0));
                assertEquals(assigned, result.getBucketId());
                assertEquals(DriveModeExperiment.DriveModeBucket.valueOf(assigned),
                        ExperimentManager.instance.resolveExperiment(DriveModeExperiment.instance));
            } finally {
                System.clearProperty("mfn.url");
            }
        }
    }

    @Test
    public void theRequestTellsTheServerTheAppsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "7.1.0";
        try (ExperimentServerStub server = new ExperimentServerStub()) {
            server.experiment(DriveModeExperiment.instance.getId(), "bucket_big");
            System.setProperty("mfn.url", server.url());
            try {
                for (int i = 0; i < 600 && MFN.experiment(app, DriveModeExperiment.instance.getId()).get() == null; i++) {
                    Thread.sleep(50);
                }

                List<String> versions = server.clientVersions();
                assertEquals("7.1.0", versions.get(versions.size() - 1));
            } finally {
                System.clearProperty("mfn.url");
            }
        }
    }
}
