package app.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraUtilsTest {

    @Test
    public void clampZoomCapsTheZoomByNightModeAndSpeed() {
        // Night: 15 from 100/3 m/s (120 km/h) up, 16 from 50/3 m/s, 17 below.
        assertEquals(15.0, CameraUtils.clampZoom(18, 100.0 / 3.0, true), 0.0);
        assertEquals(16.0, CameraUtils.clampZoom(18, 20, true), 0.0);
        assertEquals(17.0, CameraUtils.clampZoom(18, 10, true), 0.0);
        // Day: 16 from 25 m/s up, 17 below; a lower zoom is kept.
        assertEquals(16.0, CameraUtils.clampZoom(18, 25, false), 0.0);
        assertEquals(14.0, CameraUtils.clampZoom(14, 10, false), 0.0);
    }
}
