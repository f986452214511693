/*
 * Builds a source-history log entry holding the version, the SRC_HIST ordinal, the given dlid, id,
 * target and hdlid, and a fixed history direction, each under its ApproachLogInfo key.
 */
package jp.co.weltalin.approach.data;

public class ApproachSrcLogHistoryInfo extends ApproachLogInfo {

    /**
     * Every entry of this type is written with this ap_hdir value.
     */
    private static final String AP_HDIR = "0";
    private static final String AP_TYPE = String.valueOf(AP_TYPES.SRC_HIST.ordinal());

    public ApproachSrcLogHistoryInfo(String dlid,
                                      String id,
                                      String hdlid,
                                      String to) {

        this.put(KEY_AP_VER, AP_VER);
        this.put(KEY_AP_TYPE, AP_TYPE);
        this.put(KEY_AP_DLID, dlid);
        this.put(KEY_AP_ID, id);
        this.put(KEY_AP_TO, to);
        this.put(KEY_AP_HDIR, AP_HDIR);
        this.put(KEY_AP_HDLID, hdlid);
    }
}
