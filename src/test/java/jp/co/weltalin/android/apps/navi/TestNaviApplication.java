package jp.co.weltalin.android.apps.navi;

import java.lang.reflect.Field;

import app.domain.DomainRegistry;

/**
 * NaviApplication for the tests (robolectric.properties names it): Robolectric makes a new application
 * for every test in one process, while DomainRegistry, set once a process, throws on a second
 * initialize. This clears it before the app's own onCreate runs. MainActivity loads the emergency
 * information, the app settings and app_info, and the A-cookie library looks up its cookie: unless a test
 * points emg.url, appsettings.url, appinfo.url or acookie.url at its own server, they go to a closed
 * loopback port.
 */
public class TestNaviApplication extends NaviApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = DomainRegistry.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty("emg.url") == null) System.setProperty("emg.url", "http://127.0.0.1:9/emg");
        if (System.getProperty("appsettings.url") == null) System.setProperty("appsettings.url", "http://127.0.0.1:9/appsettings_v1.json");
        if (System.getProperty("appinfo.url") == null) System.setProperty("appinfo.url", "http://127.0.0.1:9/sdk/v3/appInfo");
        if (System.getProperty("acookie.url") == null) System.setProperty("acookie.url", "http://127.0.0.1:9");
        super.onCreate();
    }
}
