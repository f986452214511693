package app.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A launch is reported (the beacon job enqueued) only while an activity of the app is resumed. */
@RunWith(RobolectricTestRunner.class)
public class LaunchReporterTest {

    @Test
    public void reportsOnlyWhileAnActivityIsResumed() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        LaunchReporter reporter = new LaunchReporter(app, false);

        reporter.reportLaunch();
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        Robolectric.buildActivity(Activity.class).setup();
        reporter.reportLaunch();
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(job -> job.getId() == 518340));
    }
}
