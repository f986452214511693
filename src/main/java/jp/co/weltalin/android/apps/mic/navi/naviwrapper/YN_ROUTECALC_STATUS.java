/*
 * Route calculation outcome: OK on success, otherwise one of seven failure kinds covering no
 * route, server, parameter, busy, timeout, no network and other causes.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public enum YN_ROUTECALC_STATUS {
    /**
     * 経路検索OK.
     */
    OK,
    /**
     * ルートなし.
     */
    NODATA,
    /**
     * サーバーエラー.
     */
    SERVER_ERR,
    /**
     * パラメータエラー.
     */
    PARAM_ERR,
    /**
     * ネットワークBUSY.
     */
    SERVER_BUSY,
    /** TimeOut. */
    NETWORK_TIMEOUT,
    /*
     * ネットワークがない.
     */
    NETWORK_ERR,
    /**
     * その他の理由で失敗.
     */
    OTHER_ERR;
}
