/*
 * Scans a RecognizeApiResult's voice activity events for start-point or end-point detection,
 * reporting each kind at most once per instance and tracking the two kinds separately.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

import java.util.List;

import jp.co.weltalin.android.velvovik2.internal.apicaller.velvovik2.voicedata.VoiceActivityEventType;
import recognition.RecognizeApiResult;
import recognition.VoiceActivityEvent;

/**
 * VoiceActivity の情報を持っているかを判定するクラス
 */
public final class VoiceActivityChecker {
    /**
     * Becomes true with the first result holding an end-point event; nothing in this class clears
     * it.
     */
    private boolean endPointDetected;
    private boolean startPointDetected;

    /**
     * Returns true only on the first call whose result holds an END_POINT_DETECTION event, and
     * later calls return false without looking. A null result or a null or empty event list counts
     * as no event and leaves the flag false.
     */
    public boolean containsEndPointDetection(RecognizeApiResult result) {
        if (endPointDetected) {
            return false;
        }

        boolean contains = false;
        if (result != null) {
            List<VoiceActivityEvent> voiceActivityEvents = result.getVoiceActivityEvents();

            if (voiceActivityEvents != null && !voiceActivityEvents.isEmpty()) {
                for (VoiceActivityEvent voiceActivityEvent : voiceActivityEvents) {
                    if (voiceActivityEvent.getEvent() == VoiceActivityEventType.END_POINT_DETECTION) {
                        contains = true;
                        break;
                    }
                }
            }
        }

        // 一度検出したら持ちまわる
        this.endPointDetected = contains;

        return contains;
    }

    /**
     * Works like the end-point check but for START_POINT_DETECTION with its own flag, so seeing
     * one kind never blocks the other.
     */
    public boolean containsStartPointDetection(RecognizeApiResult result) {
        if (startPointDetected) {
            return false;
        }

        boolean contains = false;
        if (result != null) {
            List<VoiceActivityEvent> voiceActivityEvents = result.getVoiceActivityEvents();

            if (voiceActivityEvents != null && !voiceActivityEvents.isEmpty()) {
                for (VoiceActivityEvent voiceActivityEvent : voiceActivityEvents) {
                    if (voiceActivityEvent.getEvent() == VoiceActivityEventType.START_POINT_DETECTION) {
                        contains = true;
                        break;
                    }
                }
            }
        }

        // 一度検出したら持ちまわる
        this.startPointDetected = contains;

        return contains;
    }

}
