package jp.co.weltalin.android.apps.navi.map;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GuidePointTest {

    @Test
    public void createTakesTheFirstCarGuidePointOrFallsBackToTheLocation() throws Exception {
        LatLng shop = new LatLng(35.0, 139.0);
        JSONObject json = new JSONObject("{\"guidePoint\":{\"CarGuidePoint\":["
                + "{\"Type\":\"line\",\"Coordinates\":[1,2]},"
                + "{\"Type\":\"point\",\"Coordinates\":[139.7,35.6]}]}}");
        GuidePoint parking = GuidePoint.FACTORY.create(json, shop, "駐車場");
        // Coordinates are [lng, lat]; the road type comes from the name when the entry has none.
        assertEquals(35.6, parking.getLocation().latitude, 0.0);
        assertEquals(139.7, parking.getLocation().longitude, 0.0);
        assertEquals(2, parking.getRoadType());
        assertEquals(1, parking.getResolved());

        GuidePoint none = GuidePoint.FACTORY.create(new JSONObject(), shop, "○○パーキングエリア");
        assertEquals(shop, none.getLocation());
        assertEquals(1, none.getRoadType());
        assertEquals(0, none.getResolved());
    }

    @Test
    public void createSkipsAPointEntryWithoutCoordinates() throws Exception {
        JSONObject json = new JSONObject("{\"guidePoint\":{\"CarGuidePoint\":["
                + "{\"Type\":\"point\"},"
                + "{\"Type\":\"point\",\"Coordinates\":[139.7,35.6]}]}}");
        GuidePoint parking = GuidePoint.FACTORY.create(json, new LatLng(35.0, 139.0), "駐車場");
        assertEquals(35.6, parking.getLocation().latitude, 0.0);
        assertEquals(139.7, parking.getLocation().longitude, 0.0);
    }
}
