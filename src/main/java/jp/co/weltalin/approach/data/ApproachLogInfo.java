/*
 * Base string map for approach log entries. Subclasses fill it through their constructors, and
 * normalize() produces a filtered copy. Enum ordinals, not names, are written as values, so the
 * declaration order of AP_TYPES and AP_LOGIN is part of the stored format.
 */
package jp.co.weltalin.approach.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ApproachLogInfo extends HashMap<String, String> {
    protected static final String AP_VER = "2";

    /**
     * Subclasses store ordinal() as ap_type: SRC "0", DEST "1", CUSTOM "2", SRC_HIST "3",
     * DEST_HIST "4". Inserting or reordering constants changes these values.
     */
    public enum AP_TYPES {
        SRC,
        DEST,
        CUSTOM,
        SRC_HIST,
        DEST_HIST
    }

    public enum AP_LOGIN {
        DISABLE,
        ENABLE
    }

    /**
     * normalize() drops any key longer than this. Each KEY_AP_ constant below fits; for example,
     * ap_dlido is exactly 8 characters.
     */
    protected static final int KEY_MAX_LENGTH = 8;

    public static final String KEY_AP_VER = "ap_ver";
    public static final String KEY_AP_TYPE = "ap_type";
    public static final String KEY_AP_LOGIN = "ap_login";
    public static final String KEY_AP_TS = "ap_ts";
    public static final String KEY_AP_TO = "ap_to";
    public static final String KEY_AP_TSI = "ap_tsi";
    public static final String KEY_AP_TSO = "ap_tso";
    public static final String KEY_AP_HDIR = "ap_hdir";
    public static final String KEY_AP_DLID = "ap_dlid";
    public static final String KEY_AP_DFRD = "ap_dfrd";
    public static final String KEY_AP_DLIDI = "ap_dlidi";
    public static final String KEY_AP_DLIDO = "ap_dlido";
    public static final String KEY_AP_REF = "ap_ref";
    public static final String KEY_AP_EVENT = "ap_event";
    public static final String KEY_AP_PRICE = "ap_price";
    public static final String KEY_AP_CODE = "ap_code";
    public static final String KEY_AP_ID = "ap_id";
    public static final String KEY_AP_HDLID = "ap_hdlid";
    public static final String KEY_AP_MAP = "ap_map";
    public static final String KEY_AP_OPT = "ap_opt";
    public static final String KEY_AP_EXT = "ap_ext";

    /**
     * Returns a new map and leaves this one unchanged. The new map keeps only entries whose key is
     * non-null and at most KEY_MAX_LENGTH characters. A key such as "ap_custom1" (10 characters),
     * which could arrive through ApproachCustomLogInfo's putAll, is silently dropped.
     */
    public HashMap<String, String> normalize() {
        HashMap<String, String> newHashMap = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> iterator = this.entrySet().iterator();

        while(iterator.hasNext()){

            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();

            if (key != null && key.length() <= KEY_MAX_LENGTH) {
                // Null or zero-length values are skipped by the continue below unless the key has
                // a default. For example, a null ap_tsi is omitted, while a null ap_dfrd comes out
                // as "0".
                if (value == null || value.length() == 0) {
                    // if key is ap_dfrd or ap_login set the default value if it is empty.
                    if (key.equals(KEY_AP_DFRD) || key.equals(KEY_AP_LOGIN)) {
                        value = "0";
                    } else {
                        continue;
                    }
                }

                newHashMap.put(key, value);
            }
        }

        return newHashMap;
    }
}
