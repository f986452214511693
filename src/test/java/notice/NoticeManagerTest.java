package notice;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;

/** The app settings' road pricing notices: only those whose period holds now are shown. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    @Test
    public void onlyANoticeWithinItsPeriodIsActive() {
        AppSettingsData settings = new Gson().fromJson("{\"route_event\":{\"road_pricing\":{\"count\":1,\"items\":["
                + "{\"open\":\"202001010000\",\"close\":\"209912312359\",\"text\":\"Toll change\",\"link\":\"https://toll.example/\"},"
                + "{\"open\":\"201901010000\",\"close\":\"201912312359\",\"text\":\"Old toll\",\"link\":\"\"}]}}}", AppSettingsData.class);
        new AppSettings().apply(settings);

        List<NoticeManager.SnackBarProperties> active = NoticeManager.INSTANCE.getActiveSnackBars();
        assertEquals(1, active.size());
        assertEquals("Toll change", active.get(0).getText());
    }
}
