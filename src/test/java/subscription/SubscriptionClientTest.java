package subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import androidx.test.core.app.ApplicationProvider;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.pushpf.PushConfig;
import jp.co.weltalin.pushpf.util.PushException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import push.stub.PushServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionClientTest {
    private PushServerStub server;
    private SubscriptionClient client;

    @Before
    public void setUp() throws Exception {
        server = new PushServerStub();
        System.setProperty("pushpf.endpoint", server.endpoint());
        PushConfig config = new PushConfig();
        config.consumerUri = "navi-push";
        config.appKey = "client";
        config.appSecret = "prod2";
        config.authType = PushConfig.AuthType.NO_AUTH;
        client = SubscriptionClientFactory.create(ApplicationProvider.<Application>getApplicationContext(), config);
        client.setConsumerUri("fcm-token-1");
    }

    @After
    public void tearDown() {
        System.clearProperty("pushpf.endpoint");
        server.close();
    }

    @Test
    public void topicsAreReadAndUpdatedOnTheServer() throws Exception {
        server.subscribe("fcm-token-1", "fav-1", true);
        server.subscribe("fcm-token-1", "fav-2", false);
        assertEquals(Map.of("fav-1", true, "fav-2", false), client.getSubscriptions());

        client.updateTopicFlag(true, null, "fav-1,fav-2", "fav-3");
        assertEquals(Map.of("fav-3", true), client.getSubscriptions());
    }

    @Test
    public void unknownOldTokenComesBackAsNoRecord() {
        try {
            client.updateConsumerUri("fcm-token-2", "fcm-token-0");
            fail();
        } catch (PushException e) {
            assertNotNull(e.response);
            assertEquals(-1009, e.response.code);
            assertEquals(404, e.response.statusCode);
        }
    }

    @Test
    public void serverErrorWithoutContentTypeComesBackWithItsStatus() throws Exception {
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        System.setProperty("pushpf.endpoint", "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            client.getSubscriptions();
            fail();
        } catch (PushException e) {
            assertEquals(503, e.response.statusCode);
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void authHeadersCarryTheBearerTokenThatTheDebugLogLeavesOut() {
        common.Logger.setLogEnabled(true);
        common.Logger.setLogLevel(common.Logger.DEBUG);
        try {
            AuthSubscriptionClient auth = new AuthSubscriptionClient(ApplicationProvider.<Application>getApplicationContext());
            auth.accessToken = "token-1";
            assertEquals("Bearer token-1", auth.buildHeaders().get("Authorization"));
            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("headers: ");
            assertEquals(1, logged.size());
            assertFalse(logged.get(0).msg.contains("token-1"));
        } finally {
            common.Logger.setLogEnabled(false);
            common.Logger.setLogLevel(common.Logger.INFO);
        }
    }
}
