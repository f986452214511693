/*
 * Outcome of setting a voice: Succeeded or one of six error kinds.
 */
package jp.co.weltalin.android.apps.mic.navi.voice;

public enum YN_RV_SETVOICE_RESULT {
	Succeeded,
	ErrVoiceID,
	ErrFilePath,
	ErrNoFile,
	ErrNoData,
	ErrNotInit,
	ErrOther
}
