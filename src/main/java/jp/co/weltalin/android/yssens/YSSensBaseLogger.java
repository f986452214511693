package jp.co.weltalin.android.yssens;

import java.util.List;
import java.util.Map;

/**
 * Wrapper that catches every Throwable from BaseLoggerImpl, logs it and reports false.
 */
public class YSSensBaseLogger {

    private BaseLoggerImpl mImpl;

    public YSSensBaseLogger() {
        mImpl = new BaseLoggerImpl();
    }

    /**
     * ULTビーコン
     *
     * @param lp
     * @return true: success, false: fail
     */
    public boolean logUlt(List<Map<String, String>> lp) {
        // The missing part is passed as null to the two-argument form.
        return logUlt(null, lp);
    }

    /**
     * ULTビーコン
     *
     * @param pp
     * @return true: success, false: fail
     */
    public boolean logUlt(Map<String, String> pp) {
        return logUlt(pp, null);
    }

    /**
     * ULTビーコン
     *
     * @param pp
     * @param lp
     * @return true: success, false: fail
     */
    public boolean logUlt(Map<String, String> pp, List<Map<String, String>> lp) {
        try {
            return mImpl.logUlt(pp, lp);
        } catch (Throwable e) {
            SensorUtil.log("YSSensSimpleLogger.logUlt(pp, lp)", e);
            return false;
        }
    }

    /**
     * ハンドラの設定
     *
     * @param eid
     * @return true: success, false: fail
     */
    public boolean setHandler(String eid) {
        try {
            return mImpl.setHandler(eid);
        } catch (Throwable e) {
            SensorUtil.log("YSSensSimpleLogger.setHandler", e);
            return false;
        }
    }
}
