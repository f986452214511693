/*
 * Two kinds of voice activity event: start-point and end-point detection.
 */
package jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.voicedata

internal enum class VoiceActivityEventType {
    START_POINT_DETECTION,
    END_POINT_DETECTION
}
