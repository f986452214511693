package navi.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume;
import org.junit.Test;

public class NaviSettingsTest {

    private static NaviSettings settings(NavigationVoiceVolume volume, SafetyDriveModeConfig safety) {
        return new NaviSettings(true, null, null, null, true, volume, true, false, true, true, true,
                true, safety);
    }

    @Test
    public void aDisabledSafetyDriveModeSwitchesEverySafetyFlagOff() {
        NaviSettings off = settings(NavigationVoiceVolume.MEDIUMVOLUME,
                new SafetyDriveModeConfig(false, true, true, true, true));
        assertFalse(off.isSafetyModeActive());
        assertFalse(off.isSafetyCameraEnabled());
        assertFalse(off.isSafetyVoiceEnabled());

        NaviSettings on = settings(NavigationVoiceVolume.MEDIUMVOLUME,
                new SafetyDriveModeConfig(true, true, false, true, true));
        assertTrue(on.isSafetyModeActive());
        // The camera flag follows the camera option (on), not the map option (off).
        assertTrue(on.isSafetyCameraEnabled());
        assertTrue(on.isSafetyVoiceEnabled());
    }

    @Test
    public void voiceGuidanceFollowsTheVolumeNotTheFlagPassedIn() {
        assertFalse(settings(NavigationVoiceVolume.NOVOLUME, SafetyDriveModeConfig.createDefault()).isVoiceEnabled());
        assertTrue(settings(NavigationVoiceVolume.SMALLVOLUME, SafetyDriveModeConfig.createDefault()).isVoiceEnabled());
    }
}
