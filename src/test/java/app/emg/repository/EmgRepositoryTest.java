package app.emg.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import app.emg.model.EmergencyBundle;
import app.emg.stub.EmgServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmgRepositoryTest {
    private EmgServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new EmgServerStub();
        System.setProperty("emg.url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("emg.url");
        server.close();
    }

    private static List<EmergencyBundle> observe(LiveData<EmergencyBundle> data, int count, int seconds) throws InterruptedException {
        List<EmergencyBundle> seen = new ArrayList<>();
        data.observeForever(seen::add);
        for (int i = 0; i < seconds * 100 && seen.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return seen;
    }

    @Test
    public void loadsTheBulletinsFromTheServer() throws Exception {
        server.publish("EMG", "{\"ObservationTime\":\"2026-12-16T10:05:00+09:00\",\"Category\":1,\"MaxSeismicIntensity\":\"5弱\","
                + "\"EpicenterAreaName\":\"千葉県北西部\",\"UrlSmartphone\":\"https://example.invalid/eq\",\"Text\":\"津波の心配はありません\","
                + "\"Image\":[{\"Area\":\"1\",\"Url\":\"a.png\"},{\"Area\":\"99\",\"Url\":\"all.png\"}]}");
        server.publish("EMG3", "{\"ProdRefTime\":\"1765850000\",\"Title\":\"大雪\",\"Heading\":\"ニュース\",\"Article\":null,\"Url\":null}");
        EmgRepositoryProvider.INSTANCE.initialize(ApplicationProvider.getApplicationContext());

        List<EmergencyBundle> seen = observe(EmgRepositoryProvider.INSTANCE.getData(), 1, 30);

        assertEquals(1, seen.size());
        EmergencyBundle bundle = seen.get(0);
        assertEquals("5弱", bundle.getSeismicAlert().getMaxSeismicIntensity());
        assertEquals("all.png", bundle.getSeismicAlert().getImage().getUrl());
        assertNull(bundle.getEvacuationAlert());
        assertEquals(1765850000000L, bundle.getNewsAlert().getDate());
        assertEquals("", bundle.getNewsAlert().getArticle());
    }

    @Test
    public void unavailableSourcePostsNothing() throws Exception {
        EmgRepositoryProvider.INSTANCE.load(ApplicationProvider.getApplicationContext(), true);
        assertEquals(0, observe(EmgRepositoryProvider.INSTANCE.getData(), 1, 5).size());
        assertEquals(0, server.requestCount());
    }
}
