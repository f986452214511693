package jp.co.weltalin.android.apps.navi.voiceoperation;

/**
 * Callback through which the caution and agreement dialogs report acceptance as true and refusal
 * or cancel as false.
 */
interface VoiceOperationDialogCallback {
    void onClick(boolean checked);
}
