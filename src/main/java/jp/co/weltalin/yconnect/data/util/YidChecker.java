package jp.co.weltalin.yconnect.data.util;

import java.util.List;

/**
 * Finds a YID in a list of YIDs; YIDs are compared ignoring case.
 */
public final class YidChecker {

    private YidChecker() {
    }

    /** The list's spelling of the YID, or null when the list doesn't hold it. */
    public static String find(List<String> yids, String yid) {
        if (yids == null || yid == null) {
            return null;
        }
        for (String candidate : yids) {
            if (yid.equalsIgnoreCase(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    public static boolean contains(List<String> yids, String yid) {
        return find(yids, yid) != null;
    }
}
