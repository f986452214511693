package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.telvevel.TrackingTask;
import stubs.server.LoopbackLogServer;

/** The CSC tracker sending an event to a tracker on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerTest {
    private LoopbackLogServer server;

    @After
    public void tearDown() {
        System.clearProperty(TrackingTask.URL_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void eventIsSentUnthrottledAndReported() throws Exception {
        server = new LoopbackLogServer();
        System.setProperty(TrackingTask.URL_PROPERTY, server.baseUrl() + "/csc");
        final List<String> events = new ArrayList<>();
        Tracker tracker = Tracker.getInstance();
        tracker.setEventCallback((event, size) -> events.add(event));

        tracker.trackEvent(RuntimeEnvironment.getApplication(), "route_search", false);
        shadowOf(Looper.getMainLooper()).idle();

        LoopbackLogServer.Request request = server.takeRequest(20);
        assertNotNull(request);
        assertEquals("/csc", request.path);
        for (int i = 0; i < 600 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("route_search", events.get(0));
    }

    @Test
    public void missingTrackerAddressIsReported() throws Exception {
        final List<TrackingError> errors = new ArrayList<>();
        Tracker tracker = Tracker.getInstance();
        tracker.setListener(new TrackerListener() {
            @Override public void requestStart() { }
            @Override public void requestSuccess() { }
            @Override public void requestFailed(TrackingError error) { errors.add(error); }
        });
        tracker.trackEvent(RuntimeEnvironment.getApplication(), "route_search", false);
        for (int i = 0; i < 1500 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        tracker.setListener(null);
        assertEquals(TrackingError.CSC_URL_NOT_EXIST_ERROR, errors.get(0).getErrorCode());
    }

    @Test
    public void throttledPageViewsGoOutOncePerFiveSeconds() throws Exception {
        server = new LoopbackLogServer();
        System.setProperty(TrackingTask.URL_PROPERTY, server.baseUrl() + "/csc");
        Tracker tracker = Tracker.getInstance();
        tracker.trackPageView(RuntimeEnvironment.getApplication(), "top", null, true, false);
        tracker.trackPageView(RuntimeEnvironment.getApplication(), "search", null, true, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(server.takeRequest(20));
        assertEquals(null, server.takeRequest(2));
    }
}
