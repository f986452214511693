/*
 * String map pre-filled with empty-string values under ap_to and ap_id and "0" under ap_hist. It
 * also declares three numeric-string DIRECTION_ codes.
 */
package jp.co.weltalin.approach.data;

import java.util.HashMap;

public class LogInfo extends HashMap<String, String> {

    public static final String KEY_DIRECTION_TO = "ap_to";
    public static final String KEY_HISTRY_FLAG = "ap_hist";
    public static final String KEY_IDENTIFER = "ap_id";

    /**
     * Numeric codes kept as strings, because the map stores only String values.
     */
    public static final String DIRECTION_WEB = "3";
    public static final String DIRECTION_STORE = "2";
    public static final String DIRECTION_APP = "1";

    public LogInfo() {
        super();
        put(KEY_DIRECTION_TO, "");
        put(KEY_HISTRY_FLAG, "0");
        put(KEY_IDENTIFER, "");
    }

}
