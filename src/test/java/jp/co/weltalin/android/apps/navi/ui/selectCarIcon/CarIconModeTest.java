package jp.co.weltalin.android.apps.navi.ui.selectCarIcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** How the car icon kept in the settings is read back. */
public class CarIconModeTest {

    @Test
    public void aKeptValueGivesItsIconAndAnUnknownOneTheStandardIcon() {
        assertEquals(CarIconMode.VELLFIRE_3D, CarIconMode.fromValue(CarIconMode.VELLFIRE_3D.getValue()));
        assertEquals(CarIconMode.STANDARD, CarIconMode.fromValue(9));
        assertEquals(CarIconMode.STANDARD, CarIconMode.fromValue(null));
        assertEquals(CarIconMode.SUPERMAN, CarIconMode.fromName("SUPERMAN"));
        assertNull(CarIconMode.fromName("unknown"));
    }
}
