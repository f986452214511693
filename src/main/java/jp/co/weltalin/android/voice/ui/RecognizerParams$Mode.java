/*
 * Recognition modes; the controller enables continuous mode only for CONTINUOUS.
 */
package jp.co.weltalin.android.voice.ui;

public enum RecognizerParams$Mode {
    PHRASE,
    CONTINUOUS
}
