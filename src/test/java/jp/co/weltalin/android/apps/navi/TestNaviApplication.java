package jp.co.weltalin.android.apps.navi;

import java.lang.reflect.Field;

import app.domain.DomainRegistry;

/**
 * NaviApplication for the tests (robolectric.properties names it): Robolectric makes a new application
 * for every test in one process, while DomainRegistry, set once a process, throws on a second
 * initialize. This clears it before the app's own onCreate runs.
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
        super.onCreate();
    }
}
