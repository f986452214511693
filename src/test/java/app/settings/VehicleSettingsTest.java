package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.navi.MainActivity;
import navi.settings2.MapDimensionSettings;
import navi.settings2.MapSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The vehicle and map settings of the running app: what a fresh install starts with (the
 * settings2 defaults) and what the ETC/vehicle dialog hands MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aFreshInstallsMapIsHeadingUpAndFlat() {
        launch();
        MapViewState state = NaviController.getMapViewState();
        assertEquals(MapSettings.azimuthMode, state.getAzimuthMode());
        assertEquals(MapDimensionSettings.dimensionMode, NaviController.instance.getMapDimensionMode());
    }

    @Test
    public void theVehicleDialogsChoiceReachesTheNavigationSettings() {
        MainActivity activity = launch();

        VehicleClassSetting before = NaviController.instance.buildVehicleSnapshot();
        try {
            // As EtcConfigDialogFragment hands over a light car without ETC.
            activity.applyVehicleSetting(new VehicleClassSetting(VehicleClassification.LIGHT, false));

            assertEquals(VehicleClassification.LIGHT,
                    NaviController.instance.buildVehicleParams().getVehicleClassification());
            assertFalse(NaviController.instance.buildVehicleSnapshot().getEnabled());
        } finally {
            // The settings outlive the test in the process's NaviController.
            activity.applyVehicleSetting(before);
        }
    }
}
