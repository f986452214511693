package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the POI detail sections read the supplements by. */

public class PoiSupplementReaderTest {

    private final PoiSupplementReader reader = PoiSupplementReader.INSTANCE;

    @Test
    public void privilegeFlagIsReadUnderJafAndGatesTheJafValues() throws Exception {
        JSONObject member = new JSONObject("{\"supplements\":{\"privilegeFlag\":true,"
                + "\"jaf\":{\"privilegeFlag\":true,\"privilegeName1\":\"10%\"}}}");
        assertTrue(reader.hasSupplement(member, "privilegeFlag"));
        assertEquals("10%", reader.getJafValue(member, "privilegeName1"));

        JSONObject notMember = new JSONObject("{\"supplements\":{\"privilegeFlag\":true,"
                + "\"jaf\":{\"privilegeName1\":\"10%\"}}}");
        assertFalse(reader.hasSupplement(notMember, "privilegeFlag"));
        assertEquals("", reader.getJafValue(notMember, "privilegeName1"));
    }

    @Test
    public void gasStationInfoTurnsNullIntoEmptyAndBreaksIntoNewLines() throws Exception {
        JSONObject poi = new JSONObject("{\"supplements\":{\"gasStationInfoList\":"
                + "{\"regular\":\"150</br>2024/03/01\",\"diesel\":\"null\"}}}");
        assertEquals("150\n2024/03/01", reader.getGasStationInfo(poi, "regular"));
        assertEquals("", reader.getGasStationInfo(poi, "diesel"));
        assertEquals("", reader.getGasStationInfo(poi, "premium"));
    }

    @Test
    public void parkingReservationWithOnlyThePcAddressGivesThePcAddress() throws Exception {
        JSONObject poi = new JSONObject("{\"supplements\":{\"parkingReservationUrl\":"
                + "{\"pc\":\"https://parking.example.jp/r/1\"}}}");
        assertEquals("https://parking.example.jp/r/1", reader.getSupplementValue(poi, "parkingReservationUrl"));
    }
}
