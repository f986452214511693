package app.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.cookie.stub.AcookieLookupServerStub;
import jp.co.weltalin.android.ads.acookie.YJACookieLibrary;

/**
 * The A-cookie lookup as the app starts it (NaviApplication.onCreate -> YJACookieLibrary.init). Its own
 * class: ServiceRegistry's stores are kept once a process and bind to the first application's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AcookieLookupTest {

    private static AcookieLookupServerStub server;

    @BeforeClass
    public static void startLookupServer() throws IOException {
        server = new AcookieLookupServerStub();
        System.setProperty("acookie.url", server.url());
    }

    @AfterClass
    public static void stopLookupServer() {
        System.clearProperty("acookie.url");
        server.close();
    }

    @Test
    public void theAppsStartLooksUpTheAcookieAndSetsItForTheWebViews() throws Exception {
        CookieManager cookies = CookieManager.getInstance();
        for (int i = 0; i < 1500 && cookies.getCookie("https://www.weltalin.co.jp/") == null; i++) Thread.sleep(20);

        String value = YJACookieLibrary.getValue();
        assertEquals(server.issued().get(0), value);
        assertEquals("A=" + value, YJACookieLibrary.getValueWithName());
        assertTrue(cookies.getCookie("https://www.weltalin.co.jp/").contains("A=" + value));
    }
}
