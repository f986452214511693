/*
 * Three plain constants: day, night and automatic colour scheme choice.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum ColorScheme {
    /**
     * 昼モード
     */
    DAYTIME,
    /**
     * 夜モード
     */
    NIGHT,
    /**
     * 自動
     */
    AUTOMATIC
}
