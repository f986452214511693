/*
 * Builds a source log entry from the given arguments plus the muid pairs. The login flag is
 * encoded as ordinal text, "1" or "0".
 */
package jp.co.weltalin.approach.data;

import java.util.Map;

public class ApproachSrcLogNormalInfo extends ApproachLogInfo {
    private static final String AP_TYPE = String.valueOf(AP_TYPES.SRC.ordinal());

    public ApproachSrcLogNormalInfo(String dlid,
                                     String id,
                                     String direction,
                                     String mapId,
                                     boolean isLogin,
                                     String code,
                                     String opt,
                                     Map<String, String> muid) {

        this.put(KEY_AP_VER, AP_VER);
        this.put(KEY_AP_TYPE, AP_TYPE);
        this.put(KEY_AP_DLID, dlid);
        this.put(KEY_AP_LOGIN, String.valueOf(
                (isLogin ? AP_LOGIN.ENABLE : AP_LOGIN.DISABLE).ordinal()));
        this.put(KEY_AP_ID, id);
        this.put(KEY_AP_CODE, code);
        this.put(KEY_AP_MAP, mapId);
        this.put(KEY_AP_OPT, opt);
        // The direction argument goes under ap_to, whereas the destination variant stores its
        // direction under ap_dfrd.
        this.put(KEY_AP_TO, direction);
        // muid is copied last, so any key it shares with the fields above replaces that field's
        // value. A null muid makes HashMap.putAll throw NullPointerException.
        this.putAll(muid);
    }
}
