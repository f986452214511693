package app.beacon4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidanceStatusTest {

    @Test
    public void appSettingsFlagsAreInvertedAndObserversTold() throws Exception {
        AtomicInteger told = new AtomicInteger();
        Observer observer = (o, arg) -> told.incrementAndGet();
        GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().addObserver(observer);
        try {
            // "contractant": false turns the contractant stop on; "guidance": true leaves guidance off
            GuidanceStatus.INSTANCE.updateFromJson(new JSONObject(
                    "{\"Android\":[{\"contractant\":false},{\"guidance\":true}]}"));
            assertTrue(GuidanceStatus.INSTANCE.isContractantEnabled());
            assertFalse(GuidanceStatus.INSTANCE.isGuidanceEnabled());

            // an unreadable entry changes neither flag and tells nobody
            GuidanceStatus.INSTANCE.updateFromJson(new JSONObject("{\"Android\":[{\"contractant\":true}]}"));
            assertTrue(GuidanceStatus.INSTANCE.isContractantEnabled());
            assertEquals(1, told.get());
        } finally {
            GuidanceStatus.ChangeNotifier.INSTANCE.getInstance().deleteObserver(observer);
            GuidanceStatus.INSTANCE.updateFromJson(new JSONObject(
                    "{\"Android\":[{\"contractant\":true},{\"guidance\":true}]}"));
        }
    }
}
