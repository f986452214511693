/*
 * Builds a destination log entry by storing each argument under its ApproachLogInfo key. Null or
 * empty arguments stay in the map until normalize() drops them, except direction and login, which
 * it turns into "0".
 */
package jp.co.weltalin.approach.data;

public class ApproachDestLogNormalInfo extends ApproachLogInfo {
    private static final String AP_TYPE = String.valueOf(AP_TYPES.DEST.ordinal());

    public ApproachDestLogNormalInfo(String dlid,
                                      boolean isLogin,
                                      String direction,
                                      String dlidi,
                                      String tsi,
                                      String dlido,
                                      String tso) {
        this.put(KEY_AP_VER, AP_VER);
        this.put(KEY_AP_TYPE, AP_TYPE);
        this.put(KEY_AP_DLID, dlid);
        // The login flag is stored as enum ordinal text: true picks ENABLE, ordinal 1, giving "1",
        // and false gives "0".
        this.put(KEY_AP_LOGIN, String.valueOf(
                (isLogin ? AP_LOGIN.ENABLE : AP_LOGIN.DISABLE).ordinal()));
        this.put(KEY_AP_DFRD, direction);
        this.put(KEY_AP_DLIDI, dlidi);
        this.put(KEY_AP_TSI, tsi);
        this.put(KEY_AP_DLIDO, dlido);
        this.put(KEY_AP_TSO, tso);
    }
}
