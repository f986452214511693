/*
 * Holds one route calculation error cause and maps raw numeric codes to causes.
 */
package app.navi.bridge;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_ROUTECALC_ERR_CAUSE;

public class RouteError {
    /**
     * 错误的原因
     */
    public YN_ROUTECALC_ERR_CAUSE cause;

    /**
     * Codes 1 and 2 give the start and end link causes and 153 gives OTHER; 0 or any unlisted code
     * gives UNKNOWN.
     */
    public static YN_ROUTECALC_ERR_CAUSE toErrorCause(int code) {
        switch (code) {
            case 1:
                return YN_ROUTECALC_ERR_CAUSE.START_LINK;
            case 2:
                return YN_ROUTECALC_ERR_CAUSE.END_LINK;
            case 153:
                return YN_ROUTECALC_ERR_CAUSE.OTHER;
            case 0:
            default:
                return YN_ROUTECALC_ERR_CAUSE.UNKNOWN;
        }
    }
}
