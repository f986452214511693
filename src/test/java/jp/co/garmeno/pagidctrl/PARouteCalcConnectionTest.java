package jp.co.garmeno.pagidctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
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

    @Test
    public void mapUpdateNoticeComesFromTheAppsOwnBroadcastOnlyBeforeApi33() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Context otherApp = app.createPackageContext("com.example.other", 0);
        // the receivers registered as on a device with API 32
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        PARouteCalcConnection connection;
        try {
            connection = new PARouteCalcConnection(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AtomicInteger notices = new AtomicInteger();
        connection.listener_ = new PARouteCalcConnection.PARouteCalcConnectionListener() {
            public void didRecvRouteData(int requestType) { }
            public void onFinishTrfDownload() { }
            public void onDeleteTrfData() { }
            public void didMapVersionUpdated() { notices.incrementAndGet(); }
        };

        otherApp.sendBroadcast(new Intent(PARouteCalcConnection.FORCE_MAP_UPDATE));
        ShadowLooper.idleMainLooper();
        assertEquals(0, notices.get());

        app.sendBroadcast(new Intent(PARouteCalcConnection.FORCE_MAP_UPDATE));
        ShadowLooper.idleMainLooper();
        assertEquals(1, notices.get());
        connection.close();
    }
}
