package jp.co.garmeno.patrfsrvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PATrafficConnectionTest {

    @Test
    public void startedTrafficReportsAFinishedDownloadOnTheMainThread() {
        List<Integer> finished = new ArrayList<>();
        PATrafficConnection connection = new PATrafficConnection(RuntimeEnvironment.getApplication());
        connection.listener = new PATrafficConnectionListener() {
            @Override public void onDownloadFinish(int result) { finished.add(result); }
            @Override public void onDownloadPointFinish() { }
            @Override public void onDeleteData() { }
            @Override public void onDeletePointData() { }
        };
        assertTrue(connection.start(new PATRF_REQUEST()));

        // libpatrfsrvr reports the end of a download so.
        ReflectionHelpers.callInstanceMethod(connection, "finishDownload",
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(0), finished);
        connection.destruct();
    }
}
