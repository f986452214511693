/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

public final class VoiceOperationConstants {
}
