/*
 * Builds a custom-type log entry by copying the caller's map first, so the version, type and id
 * written afterwards replace any same-named keys from target.
 */
package jp.co.weltalin.approach.data;

import java.util.HashMap;

public class ApproachCustomLogInfo extends ApproachLogInfo {
    private static final String AP_TYPE = String.valueOf(AP_TYPES.CUSTOM.ordinal());

    public ApproachCustomLogInfo(HashMap<String, String> target, String apId) {
        this.putAll(target);
        this.put(KEY_AP_VER, AP_VER);
        this.put(KEY_AP_TYPE, AP_TYPE);
        this.put(KEY_AP_ID, apId);
    }
}
