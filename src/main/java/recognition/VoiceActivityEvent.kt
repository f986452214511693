/*
 * Pairs an event time with its VoiceActivityEventType; when parsed, both fields are required.
 */
package recognition

import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.voicedata.VoiceActivityEventType

internal data class VoiceActivityEvent(
  val time: Double,
  val event: VoiceActivityEventType
)
