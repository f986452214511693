/*
 * Holds one recognition result: its index, finished flag, n-best size, transcript, and optional
 * real-time factor and voice events.
 */
package recognition

internal data class RecognizeApiResult(
  val index: Int,
  val isFinished: Boolean,
  val nBestSize: Int,
  val realTimeFactor: Double?,
  val transcript: Transcript,
  val voiceActivityEvents: List<VoiceActivityEvent>?
)
