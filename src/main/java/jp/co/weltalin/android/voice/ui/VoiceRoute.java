/*
 * Maps each voice input route to its YJVO_VOICE_ROUTE value; any constant without its own case
 * falls back to the microphone route.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.velvovik.YJVO_VOICE_ROUTE;

/**
 * 音声入力経路
 */
public enum VoiceRoute {

    MICROPHONE,
    DATA;

    YJVO_VOICE_ROUTE toYjvoValue() {
        switch (this) {
            case DATA:
                return YJVO_VOICE_ROUTE.ROUTE_DATA;
            case MICROPHONE:
            default:
                return YJVO_VOICE_ROUTE.ROUTE_MICROPHONE;
        }
    }
}
