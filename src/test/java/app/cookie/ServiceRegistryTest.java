package app.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import acookie.InitInput;
import app.acookie.update.UpdateInteractor;
import app.cookie.registry.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class ServiceRegistryTest {

    @Test
    public void storedAcookieIsReadAndReplacedAndAFailedStoreRollsBack() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("YJACOOKIELIBRARY", Context.MODE_PRIVATE).edit()
                .putString("ACOOKIE_NAME", "A").putString("ACOOKIE_VALUE", "xyz").commit();

        ServiceRegistry.firstService.initailize(new InitInput(app, false, false));

        assertEquals("xyz", ServiceRegistry.fourthService.getValue().getValue());
        assertEquals("A=xyz", ServiceRegistry.fifthService.getCookie().getValue());

        UpdateInteractor update = (UpdateInteractor) ServiceRegistry.secondService;
        update.saveCookies(app, "B", "v2",
                Collections.singletonList("B=v2; Domain=.weltalin.co.jp; Path=/"), null);
        assertEquals("B=v2", ServiceRegistry.fifthService.getCookie().getValue());
        assertTrue(CookieManager.getInstance().getCookie("https://www.weltalin.co.jp/").contains("B=v2"));

        update.saveCookies(app, "C", "v3", Collections.<String>emptyList(), null);
        assertNull(ServiceRegistry.fifthService.getCookie().getValue());
    }
}
