/*
 * Bundles five read-only safety-drive flags behind is-prefixed properties. NaviSettings reads all
 * of them except isMapEnabled, and it consults the others only when isEnabled is true.
 */
package navi.settings

/**
 * Defines safety driving mode configuration options.
 */
class SafetyDriveModeConfig(
    private val enabled: Boolean,
    private val voiceEnabled: Boolean,
    private val mapEnabled: Boolean,
    private val cameraEnabled: Boolean,
    private val laneEnabled: Boolean
) {
    val isMapEnabled: Boolean get() = mapEnabled

    val isEnabled: Boolean get() = enabled
    val isVoiceEnabled: Boolean get() = voiceEnabled
    val isCameraEnabled: Boolean get() = cameraEnabled
    val isLaneEnabled: Boolean get() = laneEnabled
    
    companion object {
        /**
         * Sets every flag to true, so NaviSettings ends up with safety mode active and both camera
         * and voice on.
         */
        @JvmStatic
        fun createDefault(): SafetyDriveModeConfig {
            return SafetyDriveModeConfig(
                enabled = true,
                voiceEnabled = true,
                mapEnabled = true,
                cameraEnabled = true,
                laneEnabled = true
            )
        }
    }
}
