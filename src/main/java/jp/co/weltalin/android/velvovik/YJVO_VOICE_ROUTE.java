package jp.co.weltalin.android.velvovik;

/** Where the recognizer takes its voice from: the microphone or data the app feeds in. */
public enum YJVO_VOICE_ROUTE {
    ROUTE_MICROPHONE,
    ROUTE_DATA
}
