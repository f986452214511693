/*
 * Masking levels; the controller enables masking for any value except NONE.
 */
package jp.co.weltalin.android.voice.ui;

public enum RecognizerParams$NgMaskedMode {
    NONE,
    SCREEN,
    SCREEN_AND_RESULT
}
