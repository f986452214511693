package jp.co.garmeno.pasrhsrvr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PASearchResultInfoTest {

    @Test
    public void readsAnAroundSearchLineWithTokyoDatumShiftAndHexCode() {
        PASearchResultInfo info = new PASearchResultInfo();

        info.initSearchResultWithLine("3\t1A\t13\tStation\tSTATION\tChiyoda\t03-0000\t35,40,48\t139,45,36\t250");

        assertEquals(3, info.index);
        assertEquals(0x1A, info.infCode);
        assertEquals(13, info.prefCode);
        assertEquals("Chiyoda", info.infAddress);
        assertEquals(250, info.infDistance);
        double lat = 35 + 40 / 60.0 + 48 / 3600.0;
        double lon = 139 + 45 / 60.0 + 36 / 3600.0;
        assertEquals(lat - 0.00010695 * lat + 0.000017464 * lon + 0.0046017, info.infLatitude, 1e-9);
        assertEquals(lon - 0.000046038 * lat - 0.000083043 * lon + 0.010041, info.infLongitude, 1e-9);
    }
}
