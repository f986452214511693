/*
 * Two plain constants separating normal mode from the guidance-in-progress mode.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum DriveMode {
    /**
     * 通常モード
     */
    NORMAL,
    /**
     * 案内中モード
     */
    NAVI
}
