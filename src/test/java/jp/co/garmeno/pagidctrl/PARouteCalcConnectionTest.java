package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // NaviApplication is not in the build yet
public class PARouteCalcConnectionTest {

    @Test
    public void keepsTheRouteServerAndRefusesAnAddressOver512Characters() {
        PARouteCalcConnection connection = new PARouteCalcConnection(RuntimeEnvironment.getApplication());

        assertTrue(connection.setRouteRequestUrl("http://127.0.0.1:8080/route", "appid=test"));
        assertEquals("http://127.0.0.1:8080/route", connection.getRouteRequestUrl());
        assertEquals("appid=test", connection.getRouteRequestQueryString());

        char[] longQuery = new char[512 - "http://other/".length()];
        Arrays.fill(longQuery, 'q');
        assertFalse(connection.setRouteRequestUrl("http://other/", new String(longQuery)));
        assertEquals("http://127.0.0.1:8080/route", connection.getRouteRequestUrl());
        connection.close();
    }
}
