package beacon2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.PageViewLogger;
import analytics.tracker.AnalyticsTracker;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.customlog.CustomLogger;
import stubs.server.LoopbackLogServer;

/**
 * The app's logging, started by NaviApplication: a top-page event reaches the log server with the page
 * keys and the app's common data; a screen's page view reaches the analytics with its screen name.
 */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void aTopEventReachesTheLogServer() throws Exception {
        try (LoopbackLogServer server = new LoopbackLogServer()) {
            System.setProperty("customlog.endpoint", server.baseUrl() + "/customlog");
            Application app = RuntimeEnvironment.getApplication();

            LogHelper.logTopEventParams(app, "localpu", "id", "pkauto");
            assertTrue(CustomLogger.getInstance().flush());

            JSONObject page = new JSONObject(server.takeRequest(20).body).getJSONArray("logs").getJSONObject(0)
                    .getJSONObject(CustomLogger.KEY_PAGEDATA);
            assertEquals("localpu", page.getString("_cl_action"));
            assertEquals("top", page.getString("pagetype"));
            assertEquals("pkauto", page.getString("id"));
            assertEquals("apps.navi", page.getString("service"));
        } finally {
            System.clearProperty("customlog.endpoint");
        }
    }

    @Test
    public void aPageViewReachesTheAnalyticsWithItsScreenName() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        PageViewLogger.logPageView(activity, "2080335752");

        List<Map<String, Object>> sent = AnalyticsTracker.getSent();
        Map<String, Object> view = sent.get(sent.size() - 1);
        assertEquals("configuration-app", view.get("screen_name"));
        assertEquals("carnavi", view.get("service"));
    }
}
