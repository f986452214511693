/*
 * Value holder for the wake-word detector's optional detection threshold.
 */
package jp.co.weltalin.android.velvovik2.wakeup

data class WakeUpConfig(val wakeUpThreshold: Float? = null) {

  override fun toString(): String {
    return "VoiceWakeUpConfig(wakeUpThreshold=$wakeUpThreshold)"
  }
}
