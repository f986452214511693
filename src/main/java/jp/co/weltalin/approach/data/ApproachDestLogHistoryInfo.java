/*
 * Builds a destination-history log entry that holds only the version, the DEST_HIST ordinal as
 * text, and the given dlid.
 */
package jp.co.weltalin.approach.data;

public class ApproachDestLogHistoryInfo extends ApproachLogInfo {
    private static final String AP_TYPE = String.valueOf(AP_TYPES.DEST_HIST.ordinal());

    public ApproachDestLogHistoryInfo(String dlid) {
        this.put(KEY_AP_VER, AP_VER);
        this.put(KEY_AP_TYPE, AP_TYPE);
        this.put(KEY_AP_DLID, dlid);
    }
}
