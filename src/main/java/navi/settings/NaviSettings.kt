/*
 * Builds a settings snapshot for navigation from constructor arguments, with no setters
 * afterwards. Vehicle values fall back to VehicleDefaults when null, voice enablement is derived
 * from the volume, and the three safety-drive flags come from a SafetyDriveModeConfig. Everything
 * is assigned once in init, with applySafetyDriveMode last, so changing a setting means
 * constructing a new instance.
 */
package navi.settings

import app.vehicle.VehicleDefaults
import jp.co.weltalin.android.apps.mic.navi.model.NavigationVoiceVolume
import jp.co.weltalin.android.apps.mic.navi.model.VehicleCategory
import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification
import jp.co.weltalin.android.apps.mic.navi.model.VehicleWeight

/**
 * Stores navigation engine settings.
 */
class NaviSettings(
    routeEnabled: Boolean,
    vehicleClassification: VehicleClassification?,
    vehicleWeight: VehicleWeight?,
    vehicleCategory: VehicleCategory?,
    tollEnabled: Boolean,
    voiceVolume: NavigationVoiceVolume,
    voiceEnabled: Boolean,
    highwayEnabled: Boolean,
    guidanceEnabled: Boolean,
    autoRouteEnabled: Boolean,
    safetyModeEnabled: Boolean,
    safetyModeActive: Boolean,
    safetyDriveModeConfigModel: SafetyDriveModeConfig
) {
    /**
     * These initial values never survive construction, because init or applySafetyDriveMode
     * assigns every one of them.
     */
    private var autoRouteEnabled = true
    private var guidanceEnabled = true
    private var highwayEnabled = false
    private var routeEnabled = true
    private var safetyModeActive = true
    private var safetyModeEnabled = true
    private var tollEnabled = true
    private var voiceEnabled = true

    private var safetyCameraEnabled = true
    private var safetyVoiceEnabled = true

    /**
     * These defaults apply only when the matching constructor argument is null, so the vehicle and
     * volume getters never return null.
     */
    private var vehicleCategory: VehicleCategory = VehicleDefaults.category
    private var vehicleClassification: VehicleClassification = VehicleDefaults.classification
    private var vehicleWeight: VehicleWeight = VehicleDefaults.weight
    private var voiceVolume: NavigationVoiceVolume = VehicleDefaults.voiceVolume

    /**
     * Worked example: a voiceVolume named NOVOLUME gives isVoiceEnabled false, and any other name
     * gives true, whatever voiceEnabled was passed.
     */
    init {
        this.routeEnabled = routeEnabled
        if (vehicleClassification != null) {
            this.vehicleClassification = vehicleClassification
        }
        if (vehicleWeight != null) {
            this.vehicleWeight = vehicleWeight
        }
        if (vehicleCategory != null) {
            this.vehicleCategory = vehicleCategory
        }
        this.tollEnabled = tollEnabled
        // The voiceEnabled and safetyModeActive arguments are not used; both are derived instead.
        this.voiceEnabled = voiceVolume.name != "NOVOLUME"
        this.voiceVolume = voiceVolume
        this.highwayEnabled = highwayEnabled
        this.guidanceEnabled = guidanceEnabled
        this.autoRouteEnabled = autoRouteEnabled
        this.safetyModeEnabled = safetyModeEnabled
        // This call must stay last, because it is the only place where safetyModeActive,
        // safetyCameraEnabled and safetyVoiceEnabled take their values from outside data.
        applySafetyDriveMode(safetyDriveModeConfigModel)
    }

    fun getAutoRouteEnabled(): Boolean {
        return autoRouteEnabled
    }

    fun getVoiceVolume(): NavigationVoiceVolume {
        return voiceVolume
    }

    fun getVehicleCategory(): VehicleCategory {
        return vehicleCategory
    }

    fun getVehicleClassification(): VehicleClassification {
        return vehicleClassification
    }

    fun getVehicleWeight(): VehicleWeight {
        return vehicleWeight
    }

    fun isTollEnabled(): Boolean {
        return tollEnabled
    }

    fun isRouteEnabled(): Boolean {
        return routeEnabled
    }

    fun isSafetyCameraEnabled(): Boolean {
        return safetyCameraEnabled
    }

    fun isHighwayEnabled(): Boolean {
        return highwayEnabled
    }

    fun isGuidanceEnabled(): Boolean {
        return guidanceEnabled
    }

    fun isSafetyVoiceEnabled(): Boolean {
        return safetyVoiceEnabled
    }

    fun isVoiceEnabled(): Boolean {
        return voiceEnabled
    }

    fun isSafetyModeEnabled(): Boolean {
        return safetyModeEnabled
    }

    /**
     * Reflects the config's lane flag, or false when the config is disabled, rather than the
     * safetyModeActive constructor argument.
     */
    fun isSafetyModeActive(): Boolean {
        return safetyModeActive
    }

    /**
     * With an enabled config, voice and camera are copied directly and safetyModeActive follows
     * isLaneEnabled, while isMapEnabled has no effect here. For example, enabled=true,
     * laneEnabled=false and cameraEnabled=true give active false and camera true.
     */
    private fun applySafetyDriveMode(safetyDriveModeConfigModel: SafetyDriveModeConfig) {
        if (safetyDriveModeConfigModel.isEnabled) {
            this.safetyVoiceEnabled = safetyDriveModeConfigModel.isVoiceEnabled
            val isCameraEnabled = safetyDriveModeConfigModel.isCameraEnabled
            this.safetyCameraEnabled = isCameraEnabled
            if (!safetyDriveModeConfigModel.isLaneEnabled) {
                this.safetyModeActive = false
            } else {
                this.safetyModeActive = true
            }
        } else {
            resetSafetyDriveMode()
        }
    }

    /**
     * Turns off all three safety-drive flags, but safetyModeEnabled keeps its constructor value,
     * so it can be true while isSafetyModeActive is false.
     */
    private fun resetSafetyDriveMode() {
        safetyModeActive = false
        safetyCameraEnabled = false
        safetyVoiceEnabled = false
    }
}
