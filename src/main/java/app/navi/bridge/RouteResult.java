/*
 * Turns a route receive-info record into a status and, for one status, a list of error causes.
 * fromRecvInfo maps the raw status to an enum. Only when that raw status is 2 does it unpack the
 * error word into three RouteError entries.
 */
package app.navi.bridge;

import java.util.ArrayList;

import jp.co.garmeno.pagidctrl.PARouteRecvInfo;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_ROUTECALC_STATUS;

public class RouteResult {

    /**
     * colors and shifts pair up by index: each mask picks one byte of the error word, and its
     * shift moves that byte down to the range 0 to 255.
     */
    private static int[] colors = {0xff0000, 0x00ff00, 0x0000ff};

    private static int[] shifts = {16, 8, 0};

    public ArrayList<RouteError> errors = null;
    /**
     * 保存路由计算的状态
     */
    public YN_ROUTECALC_STATUS status;

    private static YN_ROUTECALC_STATUS toStatus(int status) {
        switch (status) {
            case 0:
                return YN_ROUTECALC_STATUS.OK;
            case 1:
                return YN_ROUTECALC_STATUS.NODATA;
            case 4:
                return YN_ROUTECALC_STATUS.SERVER_BUSY;
            case 2:
                return YN_ROUTECALC_STATUS.SERVER_ERR;
            case 5:
                return YN_ROUTECALC_STATUS.NETWORK_TIMEOUT;
            case 6:
                return YN_ROUTECALC_STATUS.NETWORK_ERR;
            case 3:
                return YN_ROUTECALC_STATUS.PARAM_ERR;
            case 98:
            default:
                return YN_ROUTECALC_STATUS.OTHER_ERR;

        }
    }

    /**
     * Always yields three entries, high byte first; for example, info 0x010200 gives START_LINK,
     * END_LINK and UNKNOWN.
     */
    private static ArrayList<RouteError> buildErrors(int section, int info) {
        ArrayList<RouteError> res = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            RouteError err = new RouteError();
            err.cause = RouteError.toErrorCause((colors[i] & info) >> shifts[i]);
            res.add(err);
        }
        return res;
    }

    public static RouteResult fromRecvInfo(PARouteRecvInfo inputRecvInfo) {
        RouteResult result = new RouteResult();
        // A null record gives OTHER_ERR and leaves errors null instead of throwing.
        if (inputRecvInfo == null) {
            result.status = YN_ROUTECALC_STATUS.OTHER_ERR;
            return result;
        }

        result.status = toStatus(inputRecvInfo.rteCalcStatus);
        if (inputRecvInfo.rteCalcStatus == 2) {
            result.errors = buildErrors(inputRecvInfo.rteErrorSection,
                    inputRecvInfo.rteErrorInfomation);
        }
        return result;
    }
}
