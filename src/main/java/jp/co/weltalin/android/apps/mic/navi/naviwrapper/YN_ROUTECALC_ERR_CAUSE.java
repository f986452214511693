/*
 * Four route calculation error causes: unknown, start too far, destination too far, or other.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public enum YN_ROUTECALC_ERR_CAUSE {
    /**
     * 種別なし.
     */
    UNKNOWN,
    /**
     * 出発地が遠い.
     */
    START_LINK,
    /**
     * 目的地が遠い.
     */
    END_LINK,
    /**
     * その他エラー.
     */
    OTHER
}
